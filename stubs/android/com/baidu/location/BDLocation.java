// Device stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the members this app calls.
package com.baidu.location;

/**
 * A located address.
 */
public class BDLocation {
    private String district;
    private String street;
    private String buildingName;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBuildingName() {
        return buildingName;
    }
}
