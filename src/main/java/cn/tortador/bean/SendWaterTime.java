/*
 * Gson bean for one delivery time slot: an id and a label read from key remarks. SendWaterData
 * uses the label.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class SendWaterTime {
    @SerializedName("remarks")
    private String desc;
    @SerializedName("id")
    private int id;

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }
}
