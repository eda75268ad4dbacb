/*
 * Sends an activity id and a sign-up status to the save-signup endpoint, and types the reply as
 * String. The status starts at 1, and cancelSignUp switches it to 0.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class RobActivitySignUpRequest extends MyRequest {

    /**
     * Serialized as "signupStatus". It keeps its value of 1 unless cancelSignUp runs.
     */
    @SerializedName("signupStatus")
    private int status = 1;

    @SerializedName("activityId")
    private int activityId;

    public RobActivitySignUpRequest(int activityId, MyResponseListener<String> myResponseListener) {
        super("appActivity/saveSignup.action", String.class, myResponseListener);
        this.activityId = activityId;
    }

    /**
     * Returns this so it can be chained after the constructor. Calling it more than once still
     * leaves the status at 0.
     */
    public RobActivitySignUpRequest cancelSignUp() {
        this.status = 0;
        return this;
    }
}
