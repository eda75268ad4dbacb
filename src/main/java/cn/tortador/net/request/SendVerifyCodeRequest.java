/*
 * Carries a phone number to the get-random-code endpoint and types the reply as String.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class SendVerifyCodeRequest extends MyRequest {

    /**
     * Serialized under "phone". The number is stored as given, with no validation.
     */
    @SerializedName("phone")
    private String phone;

    public SendVerifyCodeRequest(String phone, MyResponseListener<String> myResponseListener) {
        super("appUser/getRandomCode.action", String.class, myResponseListener);
        this.phone = phone;
    }
}
