/*
 * Carries one address id to the delete-shipping-address endpoint and types the reply as String.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class DeleteAddressRequest extends MyRequest {

    @SerializedName("addressId")
    private int addressId;

    public DeleteAddressRequest(int addressId, MyResponseListener<String> myResponseListener) {
        super("appAddress/deleteShippingAddress.action", String.class, myResponseListener);
        // The id can only be stored after super(...), because Java requires the superclass call to
        // come first.
        this.addressId = addressId;
    }
}
