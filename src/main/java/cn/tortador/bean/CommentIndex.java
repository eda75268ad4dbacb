/*
 * Holds a review-list response: the review list, plus a ShowHead object that Gson reads from the
 * songRecordNum key.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentIndex {
    @SerializedName("songRecordNum")
    private ShowHead showHead;

    @SerializedName("goodsCommentList")
    private List<Comment> commentList;

    public List<Comment> getCommentList() {
        return commentList;
    }

    public ShowHead getShowHead() {
        return showHead;
    }
}
