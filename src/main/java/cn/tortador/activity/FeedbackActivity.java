/*
 * Collects free-text feedback and posts it to the server as the myDesc parameter. On success it
 * shows a toast and closes the screen. A status error or a network error only shows a toast, so
 * the typed text stays in the box for another try.
 */
package cn.tortador.activity;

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

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

@InjectContentView(R.layout.activity_feedback)
@InjectParentMember
public class FeedbackActivity extends MyActivity {

    /**
     * 内容输入框
     */
    @InjectView(R.id.edit_feedbackActivity_edit)
    EditText editText;

    /**
     * 提交按钮
     */
    @InjectView(R.id.text_feedbackActivity_submit)
    TextView submitTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("一键反馈");

        //提交按钮
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果输入框的内容是空的，那么提醒用户
                String content = editText.getEditableText().toString();
                // Only a truly empty string is blocked; the text is not trimmed, so input made
                // only of spaces is sent as typed.
                if (content.equals("")) {
                    Toast.makeText(getBaseContext(), "请输入意见和建议", Toast.LENGTH_SHORT).show();
                }

                //否则提交
                else {
                    // The request is built and sent only on the non-empty path, with the content
                    // read at the moment of the tap.
                    new MyRequest("appMy/saveFeedback.action", String.class, new MyResponseListener<String>() {
                        @Override
                        public void onCompleted(String result) {
                            Toast.makeText(getBaseContext(), "反馈成功", Toast.LENGTH_SHORT).show();
                            // The screen closes only after the server accepts the feedback.
                            finish();
                        }

                        @Override
                        public void onStatusException(MyResponse status) {
                            // Status failures keep the screen open so the user can submit again.
                            status.showToast(getBaseContext());
                        }

                        @Override
                        public void onError(MyResponseError error) {
                            error.showToast(getBaseContext());
                        }
                    }).putParam("myDesc", content).commit(FeedbackActivity.this);
                }
            }
        });
    }
}
