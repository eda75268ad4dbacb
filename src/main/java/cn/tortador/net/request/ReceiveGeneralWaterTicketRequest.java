/*
 * Sends one address id to the appPiao save-lingqu endpoint and types the reply as String.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class ReceiveGeneralWaterTicketRequest extends MyRequest{

    /**
     * Serialized under "addressId". The constructor always assigns it, so the int default of 0
     * only remains if 0 is passed in.
     */
    @SerializedName("addressId")
    private int addressId;

    public ReceiveGeneralWaterTicketRequest (int addressId, MyResponseListener<String> myResponseListener){
        super("appPiao/saveLingqu.action", String.class, myResponseListener);
        this.addressId = addressId;
    }


}
