/*
 * Holds a token for the user-account endpoint and types the reply as User.
 */
package cn.tortador.net.request;

import cn.tortador.bean.User;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class GetUserInfoRequest extends MyRequest {

    /**
     * Serialized under "token". The constructor stores whatever it is given, including null,
     * without any check.
     */
    @SerializedName("token")
    private String token;

    public GetUserInfoRequest(String token, MyResponseListener<User> myResponseListener) {
        super("appUser/getUserAccount.action", User.class, myResponseListener);
        this.token = token;
    }
}
