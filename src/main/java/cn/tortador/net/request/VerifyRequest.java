/*
 * Holds a receiver phone, a code and a type for the captcha-verify endpoint, and types the reply
 * as String. The type starts at 0, and retrievePassword sets it to 1.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class VerifyRequest extends MyRequest {

    @SerializedName("code")
    private int code;
    /**
     * The phone is written under the JSON key "receiver", not "phone".
     */
    @SerializedName("receiver")
    private String phone;
    @SerializedName("type")
    private int type;

    public VerifyRequest(String phone, MyResponseListener<String> myResponseListener) {
        super("account/captcha/verify", String.class, myResponseListener);
        type = 0;
        // The code is fixed at 0 here, and nothing in this class changes it.
        code = 0;
        this.phone = phone;
    }

    /**
     * Returns nothing, so unlike the setters in AddAddressRequest it cannot be chained.
     */
    public void retrievePassword() {
        this.type = 1;
    }
}
