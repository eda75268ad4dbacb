/*
 * Gson bean holding only an image URL, read from key imgUrl into iconUrl.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class RobWaterTicket {
    @SerializedName("imgUrl")
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
