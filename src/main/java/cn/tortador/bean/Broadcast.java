/*
 * Gson-mapped item that holds a single title, read from the JSON key title.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 首页滚动播报
 */
public class Broadcast {
    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
