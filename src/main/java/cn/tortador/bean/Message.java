/*
 * Describes one reply message: the replier's name, the reply text, and the comment read from the
 * content key. On the first call the replier name is passed through TextUtils.convertXingXing, and
 * the result is cached in a transient field that Gson ignores.
 */
package cn.tortador.bean;

import cn.tortador.util.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("replyUserName")
    private String replyUserName;

    @SerializedName("replyComment")
    private String replyCommentContent;

    @SerializedName("content")
    private String myCommentContent;

    private transient String replyUserNameFormatted;

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public String getMyCommentContent() {
        return myCommentContent;
    }

    public String getReplyUserNameFormatted() {
        if (replyUserNameFormatted == null) {
            replyUserNameFormatted = TextUtils.convertXingXing(replyUserName);
        }
        return replyUserNameFormatted;
    }
}
