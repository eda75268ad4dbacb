/*
 * Holds one shipping address parsed by Gson, with the @SerializedName keys matching the JSON field
 * names. Two display helpers join the province, city and place names and treat null parts as
 * empty, so no "null" text appears. getShowAddressByBuy also puts the recipient name and phone on
 * a first line. The checked flag is selection state kept only on the client.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class Address {

    @SerializedName("id")
    private int id;
    @SerializedName("city")
    private int cityId;
    @SerializedName("cityName")
    private String cityName;
    @SerializedName("placeName")
    private String placeName;
    @SerializedName("province")
    private int provinceId;
    @SerializedName("provinceName")
    private String provinceName;
    @SerializedName("sex")
    private int sex;
    @SerializedName("shipMobilePhone")
    private String shipMobilePhone;
    @SerializedName("shipName")
    private String shipName;
    @SerializedName("zipCode")
    private String zipCode;

    /**
     * transient keeps Gson from reading or writing this flag, so it starts false on every freshly
     * parsed address.
     */
    private transient boolean checked;

    public int getId() {
        return id;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPlaceName() {
        return placeName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getSex() {
        return sex;
    }

    public String getShipMobilePhone() {
        return shipMobilePhone;
    }

    public String getShipName() {
        return shipName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getShowAddress() {
        return safe(provinceName) + safe(cityName) + safe(placeName);
    }

    /**
     * Yields "name phone\nprovincecityplace"; with shipName null the result starts with " phone",
     * because only the missing value is dropped and the space stays.
     */
    public String getShowAddressByBuy(){
        return safe(shipName) + " " +
                safe(shipMobilePhone) + "\n" +
                safe(provinceName) +
                safe(cityName) +
                safe(placeName);
    }

    private String safe(String word) {
        return word == null ? "" : word;
    }

    public boolean isMan(){
        // Any sex value other than 1, including an absent field that Gson leaves at 0, counts as
        // not male.
        return sex == 1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
