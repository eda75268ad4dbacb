/*
 * Carries an order's prepay id and its payStatus; status 1 counts as finished, -1 as failed, and
 * any other value as neither.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class OrderResult {

    @SerializedName("prepayId")
    private String prepayId;

    @SerializedName("payStatus")
    public int status;


    public String getPrepayId() {
        return prepayId;
    }

    public boolean isFinished() {
        return status == 1;
    }

    public boolean isFaileed() {
        return status == -1;
    }
}
