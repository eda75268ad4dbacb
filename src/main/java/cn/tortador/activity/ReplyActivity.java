/*
 * Lets the user reply to a shared order comment, or to one reply under it. The two launchForResult
 * overloads pass the comment id as an extra, plus the reply id and user name for a nested reply,
 * and the injector copies them into fields before onCreate checks them. Without a comment id the
 * screen closes. submit validates the text, disables the button while saveReply is in flight, and
 * on success returns RESULT_OK so the starting activity can react.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.util.AnimationUtils;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 回复晒单或回复别人的回复
 */
@InjectContentView(R.layout.activity_reply)
@InjectParentMember
public class ReplyActivity extends MyActivity {
    private static final String PARAM_REQUIRED_INT_COMMENT_ID = "PARAM_REQUIRED_INT_COMMENT_ID";
    private static final String PARAM_OPTIONAL_INT_REPLY_ID = "PARAM_OPTIONAL_INT_REPLY_ID";
    private static final String PARAM_OPTIONAL_STRING_USER_NAME = "PARAM_OPTIONAL_STRING_USER_NAME";

    /**
     * 内容输入框
     */
    @InjectView(R.id.edit_replyActivity_content)
    private EditText contentEditText;

    /**
     * 提交按钮
     */
    @InjectView(R.id.text_replyActivity_submit)
    private TextView submitTextView;

    @InjectExtra(PARAM_REQUIRED_INT_COMMENT_ID)
    private int commentId = -1;
    @InjectExtra(PARAM_OPTIONAL_INT_REPLY_ID)
    private int replyId = -1;
    @InjectExtra(PARAM_OPTIONAL_STRING_USER_NAME)
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The comment id is the only required value; without it there is nothing to reply to.
        if (commentId == -1) {
            finish();
            return;
        }

        setTitle("回复");

        //回复别人的回复时提示回复的是谁
        if (replyId != -1 && userName != null) {
            contentEditText.setHint("回复 " + userName);
        }

        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        //如果输入框的内容是空的，那么提醒用户
        String content = contentEditText.getEditableText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and is never
        // sent.
        if ("".equals(content)) {
            Toast.makeText(getBaseContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(contentEditText);
            return;
        }

        // Disabled to block repeat taps while the request runs, and each callback below enables it
        // again.
        submitTextView.setEnabled(false);
        MyRequest request = new MyRequest("appComment/saveReply.action", String.class, new MyResponseListener<String>() {
            @Override
            public void onCompleted(String result) {
                submitTextView.setEnabled(true);
                Toast.makeText(getBaseContext(), "回复成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the starting activity's onActivityResult that a reply was saved.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onStatusException(MyResponse status) {
                submitTextView.setEnabled(true);
                status.showToast(getBaseContext());
            }

            @Override
            public void onError(MyResponseError error) {
                submitTextView.setEnabled(true);
                error.showToast(getBaseContext());
            }
        });
        // Ids go as strings. A top-level reply sends only commentId and content, while a nested
        // one with comment 12 and reply 7 also sends replyId=7.
        request.putParam("commentId", commentId + "");
        if (replyId != -1) {
            request.putParam("replyId", replyId + "");
        }
        request.putParam("content", content);
        request.commit(this);
    }

    /**
     * 回复晒单
     */
    public static void launchForResult(Activity activity, int commentId, int requestCode) {
        Intent intent = new Intent(activity, ReplyActivity.class);
        intent.putExtra(PARAM_REQUIRED_INT_COMMENT_ID, commentId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 回复晒单下的某条回复
     */
    public static void launchForResult(Activity activity, int commentId, int replyId, String userName, int requestCode) {
        Intent intent = new Intent(activity, ReplyActivity.class);
        intent.putExtra(PARAM_REQUIRED_INT_COMMENT_ID, commentId);
        intent.putExtra(PARAM_OPTIONAL_INT_REPLY_ID, replyId);
        intent.putExtra(PARAM_OPTIONAL_STRING_USER_NAME, userName);
        activity.startActivityForResult(intent, requestCode);
    }
}
