/*
 * Shows one rush-buy activity loaded by id, with an image, a countdown, the sign-up count, rule
 * text and an action button. loadData sends a detail request. On success, showData stores the
 * activity and its sign-up count, fills the rule views, restarts the countdown with the activity's
 * start and end times, and calls refreshStatus. refreshStatus alone derives the status label,
 * countdown visibility and button text and enabled state from whether the activity has ended,
 * started or neither; the countdown listener calls it again on each status change. Before the
 * start, the button toggles sign-up through signUp, which keeps the button disabled while its
 * request is pending.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.bean.RobActivity;
import cn.tortador.bean.RobActivityDetail;
import cn.tortador.bean.RobRule;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.RobActivityDetailRequest;
import cn.tortador.net.request.RobActivitySignUpRequest;
import cn.tortador.widget.CountdownView;
import cn.tortador.widget.HintView;
import cn.tortador.widget.MyImageView;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 抢购活动详情：活动图、倒计时、报名人数、规则，开始前可报名/取消报名，进行中可去抢购
 */
@InjectContentView(R.layout.activity_rob_activity_detail)
@InjectParentMember
public class RobActivityDetailActivity extends MyActivity implements View.OnClickListener {
    /**
     * Required extra. launch always sets it, and onCreate closes the screen when the id is still
     * -1.
     */
    private static final String PARAM_REQUIRED_INT_ACTIVITY_ID = "PARAM_REQUIRED_INT_ACTIVITY_ID";

    @InjectView(R.id.hint_robActivityDetailActivity_hint)
    private HintView hintView;
    @InjectView(R.id.image_robActivityDetailActivity_image)
    private MyImageView imageView;
    @InjectView(R.id.text_robActivityDetailActivity_status)
    private TextView statusTextView;
    @InjectView(R.id.countdown_robActivityDetailActivity_countdown)
    private CountdownView countdownView;
    @InjectView(R.id.text_robActivityDetailActivity_signUpNumber)
    private TextView signUpNumberTextView;
    @InjectView(R.id.text_robActivityDetailActivity_ruleName)
    private TextView ruleNameTextView;
    @InjectView(R.id.image_robActivityDetailActivity_ruleImage)
    private MyImageView ruleImageView;
    @InjectView(R.id.text_robActivityDetailActivity_rules)
    private TextView rulesTextView;
    @InjectView(R.id.text_robActivityDetailActivity_tips)
    private TextView tipsTextView;
    @InjectView(R.id.text_robActivityDetailActivity_button)
    private TextView buttonTextView;

    /**
     * onCreate treats -1 as "no id given" and finishes before any view setup.
     */
    @InjectExtra(PARAM_REQUIRED_INT_ACTIVITY_ID)
    private int activityId = -1;

    /**
     * Null until the first successful load; refreshStatus and onClick do nothing while it is null.
     */
    private RobActivity robActivity;
    /**
     * Local copy of the server count, adjusted by one after each successful sign-up or cancel
     * instead of being reloaded.
     */
    private int signUpNumber;
    /**
     * True while a sign-up request is pending. It keeps the button disabled if refreshStatus runs
     * in the meantime, e.g. on a countdown status change.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityId == -1) {
            finish();
            return;
        }
        setTitle("限时抢购");

        buttonTextView.setOnClickListener(this);
        // Each countdown status change reruns refreshStatus, so labels and the button follow the
        // activity's current state without a reload.
        countdownView.setCountdownListener(new CountdownView.CountdownListener() {
            @Override
            public void onStatusChanged(int status) {
                refreshStatus();
            }
        });

        loadData();
    }

    private void loadData() {
        // Every outcome below either hides this hint or turns it into a failure hint whose retry
        // button calls loadData again.
        hintView.loading().show();
        new RobActivityDetailRequest(activityId, new MyResponseListener<RobActivityDetail>() {
            @Override
            public void onCompleted(RobActivityDetail robActivityDetail) {
                // A response without an activity counts as a failure, since every later step reads
                // robActivity.
                if (robActivityDetail != null && robActivityDetail.getActivity() != null) {
                    showData(robActivityDetail);
                    hintView.hidden();
                } else {
                    hintView.failed().message("没有取到活动信息").retryButtonClick(new View.OnClickListener() {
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
        }).commit(this);
    }

    private void showData(RobActivityDetail robActivityDetail) {
        robActivity = robActivityDetail.getActivity();
        signUpNumber = robActivity.getSignupNum();

        // 未开始时优先显示未开始的图片
        if (!robActivity.isStart() && robActivity.getUnActivityImg() != null) {
            imageView.displayImage(robActivity.getUnActivityImg());
        } else if (robActivity.getImgUrl() != null) {
            imageView.displayImage(robActivity.getImgUrl());
        }

        RobRule robRule = robActivityDetail.getRobRule();
        if (robRule != null) {
            ruleNameTextView.setText(robRule.getRuleName());
            rulesTextView.setText(robRule.getRuleValueString());
            tipsTextView.setText(robRule.getTips());
            if (robRule.getImageUrl() != null) {
                ruleImageView.displayImage(robRule.getImageUrl());
                ruleImageView.setVisibility(View.VISIBLE);
            } else {
                ruleImageView.setVisibility(View.GONE);
            }
        } else {
            ruleNameTextView.setText(null);
            rulesTextView.setText(null);
            tipsTextView.setText(null);
            ruleImageView.setVisibility(View.GONE);
        }

        countdownView.stop();
        countdownView.setStartTime(robActivity.getStartTime());
        countdownView.setEndTime(robActivity.getEndTime());
        countdownView.start();

        refreshStatus();
    }

    /**
     * 根据活动的状态（未开始、进行中、已结束）和报名情况刷新显示
     */
    private void refreshStatus() {
        if (robActivity == null) {
            return;
        }

        // Uses the local counter, so sign-ups made on this screen show at once.
        signUpNumberTextView.setText("已有" + signUpNumber + "人报名");

        // Ended is checked before started, so an activity that reports both is shown as ended.
        if (robActivity.isEnd()) {
            statusTextView.setText("活动已结束");
            countdownView.setVisibility(View.GONE);
            buttonTextView.setText("活动已结束");
            buttonTextView.setEnabled(false);
        } else if (robActivity.isStart()) {
            statusTextView.setText("距结束还有");
            countdownView.setVisibility(View.VISIBLE);
            buttonTextView.setText("立即抢购");
            buttonTextView.setEnabled(true);
        } else {
            statusTextView.setText("距开始还有");
            countdownView.setVisibility(View.VISIBLE);
            buttonTextView.setText(robActivity.isSignUp() ? "取消报名" : "立即报名");
            // Before the start, the button stays disabled only while a sign-up request is pending.
            buttonTextView.setEnabled(!submitting);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_robActivityDetailActivity_button && robActivity != null) {
            if (robActivity.isEnd()) {
                // A tap on an ended activity only refreshes the already disabled button.
                refreshStatus();
            } else if (robActivity.isStart()) {
                RobActivityPlaceOrderActivity.launch(this);
            } else {
                // Toggles the current state: a signed-up user cancels, anyone else signs up.
                signUp(!robActivity.isSignUp());
            }
        }
    }

    /**
     * 报名或取消报名
     */
    private void signUp(final boolean signUp) {
        // Set before the request goes out. Each of the three callbacks clears it and calls
        // refreshStatus, which re-enables the button if the activity has not started.
        submitting = true;
        buttonTextView.setEnabled(false);
        RobActivitySignUpRequest request = new RobActivitySignUpRequest(robActivity.getId(), new MyResponseListener<String>() {
            @Override
            public void onCompleted(String result) {
                submitting = false;
                robActivity.setSignUp(signUp);
                // Clamped at zero, e.g. a server count of 0 followed by a cancel would give -1 and
                // is shown as 0.
                signUpNumber += signUp ? 1 : -1;
                if (signUpNumber < 0) {
                    signUpNumber = 0;
                }
                Toast.makeText(getBaseContext(), signUp ? "报名成功" : "已取消报名", Toast.LENGTH_SHORT).show();
                refreshStatus();
            }

            @Override
            public void onStatusException(MyResponse status) {
                submitting = false;
                status.showToast(getBaseContext());
                refreshStatus();
            }

            @Override
            public void onError(MyResponseError error) {
                submitting = false;
                error.showToast(getBaseContext());
                refreshStatus();
            }
        });
        // A sign-up needs no extra call; a cancel calls cancelSignUp on the request before it is
        // committed.
        if (!signUp) {
            request.cancelSignUp();
        }
        request.commit(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its listener no longer triggers refreshStatus once the screen is
        // destroyed.
        countdownView.stop();
        super.onDestroy();
    }

    /**
     * Entry point that supplies the required activity id extra.
     */
    public static void launch(Activity activity, int id) {
        Intent intent = new Intent(activity, RobActivityDetailActivity.class);
        intent.putExtra(PARAM_REQUIRED_INT_ACTIVITY_ID, id);
        activity.startActivity(intent);
    }
}
