/*
 * Carries one banner parsed by Gson: an image URL read from the imgUrl key, a title and an
 * activity URL.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("activityUrl")
    private String activityUrl;
    @SerializedName("imgUrl")
    private String imageUrl;
    @SerializedName("title")
    private String title;

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
