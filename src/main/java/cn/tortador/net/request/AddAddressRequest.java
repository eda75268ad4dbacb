/*
 * Builds the parameters for saving a shipping address. The constructor fixes the endpoint path and
 * a String response type. Each chained setter fills one Gson-named field and returns the same
 * instance, so calls can be strung together. Any int field left unset stays 0, and any String
 * field left unset stays null.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class AddAddressRequest extends MyRequest {

    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private int city;
    @SerializedName("placeName")
    private String placeName;
    @SerializedName("province")
    private int province;
    @SerializedName("sex")
    private int sex;
    @SerializedName("shipMobilePhone")
    private String shipMobilePhone;
    @SerializedName("shipName")
    private String shipName;
    @SerializedName("userId")
    private String userId;

    /**
     * Gson writes this field under the key "id", not "addressId", so anything reading the JSON
     * must use "id".
     */
    @SerializedName("id")
    private String addressId;

    /**
     * The listener's String type matches the String.class passed to the superclass, so the two
     * must be changed together.
     */
    public AddAddressRequest(MyResponseListener<String> myResponseListener) {
        super("appAddress/saveShippingAddress.action", String.class, myResponseListener);
    }

    public AddAddressRequest setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddAddressRequest setCity(int city) {
        this.city = city;
        return this;
    }

    public AddAddressRequest setPlaceName(String placeName) {
        this.placeName = placeName;
        return this;
    }

    public AddAddressRequest setProvince(int province) {
        this.province = province;
        return this;
    }

    public AddAddressRequest setSex(int sex) {
        this.sex = sex;
        return this;
    }

    public AddAddressRequest setShipMobilePhone(String shipMobilePhone) {
        this.shipMobilePhone = shipMobilePhone;
        return this;
    }

    public AddAddressRequest setShipName(String shipName) {
        this.shipName = shipName;
        return this;
    }

    public AddAddressRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public AddAddressRequest setAddressId(String addressId){
        this.addressId = addressId;
        return this;
    }
}
