/*
 * Gson bean for two header counts. commentCount is read from key songAmount.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class ShowHead {

    @SerializedName("songNum")
    private int songNum;
    @SerializedName("songAmount")
    private int commentCount;

    public int getCommentCount() {
        return commentCount;
    }

    public int getSongNum() {
        return songNum;
    }


}
