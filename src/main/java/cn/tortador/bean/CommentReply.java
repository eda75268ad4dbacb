/*
 * Models one reply under a review, parsed by Gson, including the text it answers and the name of
 * the user it replies to. The name and time getters compute their display strings on the first
 * call and cache them in transient fields that Gson ignores.
 */
package cn.tortador.bean;

import cn.tortador.util.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentReply {
    @SerializedName("id")
    private int id;

    @SerializedName("isTop")
    private int isTop;

    @SerializedName("content")
    private String content;

    @SerializedName("replyComment")
    private String replyCommentContent;

    @SerializedName("replyUserName")
    private String replyUserName;

    @SerializedName("userName")
    private String userName;

    @SerializedName("createTime")
    private long createTime;

    private transient String userNameFormatted;

    private transient String replyUserNameFormatted;

    private transient String createTimeFormatted;

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public String getUserNameFormatted() {
        if (userNameFormatted == null) {
            userNameFormatted = TextUtils.convertXingXing(userName);
        }

        return userNameFormatted;
    }

    public String getCreateTimeFormatted() {
        if (createTimeFormatted == null) {
            // createTime is read as epoch milliseconds and formatted to the minute in the device's
            // default time zone.
            createTimeFormatted = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createTime));
        }
        return createTimeFormatted;
    }

    public String getReplyUserNameFormatted() {
        if (replyUserNameFormatted == null) {
            replyUserNameFormatted = TextUtils.convertXingXing(replyUserName);
        }
        return replyUserNameFormatted;
    }

    public boolean isReplyComment() {
        // Only an isTop value of 2 makes this true; every other value, including a missing field
        // read as 0, gives false.
        return isTop == 2;
    }
}
