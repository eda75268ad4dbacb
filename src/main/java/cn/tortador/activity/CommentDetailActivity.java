/*
 * Shows one comment with its replies under it. onCreate closes the screen when no comment id came
 * in; otherwise it wires the post button and calls loadData. loadData fetches the comment by id
 * and builds a list with the comment first and then its replies. It hands that list to an
 * AssemblyAdapter with two item factories. Failures put the hint view into an error state with a
 * retry that calls loadData again. The post button and each reply's reply button both open
 * ReplyActivity with one request code, and an OK result for that code reloads the whole list.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.itemfactory.CommentDetailItemFactory;
import cn.tortador.adapter.itemfactory.CommentReplyItemFactory;
import cn.tortador.bean.CommentDetail;
import cn.tortador.bean.CommentReply;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.widget.HintView;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyAdapter;

@InjectContentView(R.layout.activity_comment_detail)
@InjectParentMember
public class CommentDetailActivity extends MyActivity implements CommentReplyItemFactory.EventListener {
    /**
     * Extra key written by launch and read back into the injected commentId field.
     */
    private static final String PARAM_REQUIRED_INT_COMMENT_ID = "PARAM_REQUIRED_INT_COMMENT_ID";
    /**
     * Shared by both ReplyActivity launches, so onActivityResult needs only this one code to know
     * a reply screen returned.
     */
    private static final int REQUEST_CODE_REPLY = 101;

    @InjectView(R.id.hint_commentDetailActivity_hint)
    HintView hintView;

    @InjectView(R.id.list_commentDetailActivity_content)
    ListView listView;

    @InjectView(R.id.text_commentDetailActivity_post)
    View postView;

    /**
     * onCreate treats the value -1 as "no comment id" and finishes at once.
     */
    @InjectExtra(PARAM_REQUIRED_INT_COMMENT_ID)
    int commentId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (commentId == -1) {
            finish();
        } else {
            setTitle("晒单详情");

            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply screen opens only when isLoginAndLauncher returns true for this
                    // view.
                    if (isLoginAndLauncher(postView)) {
                        ReplyActivity.launchForResult(CommentDetailActivity.this, commentId, REQUEST_CODE_REPLY);
                    }
                }
            });

            loadData();
        }
    }

    private void loadData() {
        // The loading state stays up until one of the callbacks below hides it or swaps it for a
        // failure state.
        hintView.loading().show();

        new MyRequest("appComment/getComment.action", CommentDetail.class, new MyResponseListener<CommentDetail>() {
            @Override
            public void onCompleted(CommentDetail commentDetail) {
                // A null detail or a detail without its main comment counts as a failure, even
                // when it has replies.
                if (commentDetail != null && commentDetail.getComment() != null) {
                    int capacity = 0;
                    if (commentDetail.getCommentReplyList() != null) {
                        capacity = commentDetail.getCommentReplyList().size();
                    }
                    // One slot more than the reply count, for the head comment: 3 replies give
                    // capacity 4 and the list [comment, r1, r2, r3].
                    List<Object> dataList = new ArrayList<>(capacity + 1);
                    dataList.add(commentDetail.getComment());
                    if (commentDetail.getCommentReplyList() != null) {
                        for (CommentReply commentReply : commentDetail.getCommentReplyList()) {
                            dataList.add(commentReply);
                        }
                    }

                    // A new adapter is built on every load, so a reload after posting replaces the
                    // list rather than appending to it.
                    AssemblyAdapter adapter = new AssemblyAdapter(dataList);
                    adapter.addItemFactory(new CommentDetailItemFactory());
                    // Passes this activity as the EventListener, so taps on a reply row's button
                    // come back to onClickReplyButton.
                    adapter.addItemFactory(new CommentReplyItemFactory(CommentDetailActivity.this));
                    listView.setAdapter(adapter);
                    hintView.hidden();
                } else {
                    hintView.failed().message("没有取到评论信息").retryButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    }).show();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                status.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public void onError(MyResponseError error) {
                error.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }).putParam("commentId", commentId + "").commit(this);
    }

    /**
     * Puts the comment id into the extra that the commentId field is injected from.
     */
    public static void launch(Activity activity, int commentId) {
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra(PARAM_REQUIRED_INT_COMMENT_ID, commentId);
        activity.startActivity(intent);
    }

    @Override
    public void onClickReplyButton(View view, int position, CommentReply commentReply) {
        if (isLoginAndLauncher(view)) {
            // Unlike the post button, this passes the tapped reply's id and formatted user name,
            // so the new reply is aimed at that reply.
            ReplyActivity.launchForResult(this, commentId, commentReply.getId(), commentReply.getUserNameFormatted(), REQUEST_CODE_REPLY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled reply, leaves the list as it is.
        if (requestCode == REQUEST_CODE_REPLY && resultCode == RESULT_OK) {
            loadData();
        }
    }
}
