/*
 * Parses the province and city lists and exposes only the first entry of each.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationVerifyResult {

    @SerializedName("cityList")
    private List<ServiceArea> cityList;

    @SerializedName("provinceList")
    private List<ServiceArea> provinceList;

    public ServiceArea getProvince() {
        // Returns null when the list is absent or empty, so callers must check the result before
        // use.
        return provinceList != null && provinceList.size() > 0 ? provinceList.get(0) : null;
    }

    public ServiceArea getCity(){
        return cityList != null && cityList.size() > 0 ? cityList.get(0) : null;
    }
}
