/*
 * Gson bean bundling three nested objects from one response: the RobWaterTicket from key piao, the
 * RobActivity, and the User from userAccount. Each is null if its key is missing.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class RobActivityPay {
    @SerializedName("piao")
    private RobWaterTicket waterTicket;
    @SerializedName("activity")
    private RobActivity activity;
    @SerializedName("userAccount")
    private User user;

    public RobActivity getActivity() {
        return activity;
    }

    public User getUser() {
        return user;
    }

    public RobWaterTicket getRobWaterTicket() {
        return waterTicket;
    }
}
