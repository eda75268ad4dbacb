/*
 * Holds a phone number and a verification code for the login endpoint, and types the reply as
 * String.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class LoginRequest extends MyRequest {

    /**
     * Gson keys differ from the field names here: the phone is written as "userName" and the code
     * as "randomCode".
     */
    @SerializedName("userName")
    private String phone;
    @SerializedName("randomCode")
    private String verifyCode;

    public LoginRequest(String phone, String verifyCode, MyResponseListener<String> myResponseListener) {
        super("appUser/userLogin.action", String.class, myResponseListener);
        this.phone = phone;
        this.verifyCode = verifyCode;
    }
}
