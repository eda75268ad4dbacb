/*
 * Groups one review (goodsComment key) with its list of replies (commentReplyList key) in a single
 * Gson-parsed response.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentDetail {
    @SerializedName("goodsComment")
    private Comment comment;

    @SerializedName("commentReplyList")
    private List<CommentReply> commentReplyList;

    public Comment getComment() {
        return comment;
    }

    public List<CommentReply> getCommentReplyList() {
        return commentReplyList;
    }
}
