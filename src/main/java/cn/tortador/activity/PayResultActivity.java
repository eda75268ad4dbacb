/*
 * Shows whether a payment succeeded, based on a boolean extra that MyActivity's injector copies
 * into success before the views are filled. Callers start it through launchPaySuccess or
 * launchPayFailed, which put that extra as true or false. The close button only finishes the
 * screen.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.tortador.MyActivity;
import cn.tortador.R;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 支付结果页
 */
@InjectContentView(R.layout.activity_pay_result)
@InjectParentMember
public class PayResultActivity extends MyActivity {
    /**
     * Key shared by the InjectExtra field and both launch methods, so they stay in agreement.
     */
    private static final String PARAM_REQUIRED_BOOLEAN_SUCCESS = "PARAM_REQUIRED_BOOLEAN_SUCCESS";

    @InjectView(R.id.text_payResultActivity_result)
    private TextView resultTextView;
    @InjectView(R.id.text_payResultActivity_finish)
    private View finishView;

    @InjectExtra(PARAM_REQUIRED_BOOLEAN_SUCCESS)
    private boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("支付结果");

        // One TextView carries both outcomes, so the layout needs no separate success and failure
        // views.
        resultTextView.setText(success ? "支付成功" : "支付失败");

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示支付成功
     *
     * @param flag 调用者都传true，没有说明含义，不影响显示
     */
    public static void launchPaySuccess(Activity activity, boolean flag) {
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra(PARAM_REQUIRED_BOOLEAN_SUCCESS, true);
        activity.startActivity(intent);
    }

    /**
     * 显示支付失败
     */
    public static void launchPayFailed(Activity activity) {
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra(PARAM_REQUIRED_BOOLEAN_SUCCESS, false);
        activity.startActivity(intent);
    }
}
