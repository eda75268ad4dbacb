/*
 * Shows the logged-in user's points and the amount they can deduct, then loads the points rules
 * from the server. Logged-out users are sent away in onCreate. The cached user from UserManager is
 * shown first. When the rules request completes, any user in the response replaces those figures
 * and the rule texts are joined one per line. A null payload, a status exception or an error shows
 * HintView with a retry button that runs loadData again.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.bean.IntegralRuleData;
import cn.tortador.bean.IntegralRuleValue;
import cn.tortador.bean.User;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.widget.HintView;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 我的积分：积分、可抵扣金额和积分规则
 */
@InjectContentView(R.layout.activity_my_integral)
@InjectParentMember
public class MyIntegralActivity extends MyActivity {
    @InjectView(R.id.text_myIntegralActivity_integral)
    private TextView integralTextView;
    @InjectView(R.id.text_myIntegralActivity_integralExchange)
    private TextView integralExchangeTextView;
    @InjectView(R.id.text_myIntegralActivity_rules)
    private TextView rulesTextView;
    @InjectView(R.id.hint_myIntegralActivity_hint)
    private HintView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving before showUser avoids reading a user when none is logged in.
        if (!UserManager.getInstance(getBaseContext()).isLogin()) {
            finish();
            return;
        }
        setTitle("我的积分");

        showUser(UserManager.getInstance(getBaseContext()).getUser());
        loadData();
    }

    private void showUser(User user) {
        // Prefixing an empty string makes the points value a String for setText.
        integralTextView.setText("" + user.getIntegral());
        integralExchangeTextView.setText("可抵扣￥" + user.getIntegralExchange());
    }

    private void loadData() {
        // Every call, retries included, puts the hint back into its loading state before the
        // request goes out.
        hintView.loading().show();
        new MyRequest("appMy/findIntegralRule.action", IntegralRuleData.class, new MyResponseListener<IntegralRuleData>() {
            @Override
            public void onCompleted(IntegralRuleData integralRuleData) {
                // A null payload is shown as a failure with its own message and a retry button,
                // and the rest is skipped.
                if (integralRuleData == null) {
                    hintView.failed().message("没有取到积分规则").retryButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    }).show();
                    return;
                }

                // Keeps the cached figures when the response carries no user.
                if (integralRuleData.getUser() != null) {
                    showUser(integralRuleData.getUser());
                }

                StringBuilder rules = new StringBuilder();
                if (integralRuleData.getIntegralRuleValueList() != null) {
                    for (IntegralRuleValue ruleValue : integralRuleData.getIntegralRuleValueList()) {
                        // Adds a newline only between entries, so rules A and B give "A\nB" with
                        // no trailing break. A null or empty list leaves the text empty.
                        if (rules.length() > 0) {
                            rules.append("\n");
                        }
                        rules.append(ruleValue.getContent());
                    }
                }
                rulesTextView.setText(rules.toString());
                // Hidden only after both the figures and the rules are filled in.
                hintView.hidden();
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
        }).commit(this);
    }
}
