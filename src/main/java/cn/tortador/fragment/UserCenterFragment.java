/*
 * Profile page that shows the signed-in user's name, points and balance from UserManager,
 * refreshes them over the network, and routes its menu rows to other screens. showUserInfo is the
 * single place that switches the header between the signed-in and signed-out looks. It runs on
 * view init, on every visibility change, after a successful fetch and after logout. onClick
 * handles the eleven registered views by id and gates most screens behind isLoginAndLauncher. A
 * hidden tap counter on the logo toggles a stored log-output preference.
 */
package cn.tortador.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.tortador.MyFragment;
import cn.tortador.PreferencesManager;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.WXPay;
import cn.tortador.activity.AboutActivity;
import cn.tortador.activity.AddressListActivity;
import cn.tortador.activity.FeedbackActivity;
import cn.tortador.activity.LoginActivity;
import cn.tortador.activity.MyIntegralActivity;
import cn.tortador.activity.MyMessageListActivity;
import cn.tortador.activity.MyWaterTicketActivity;
import cn.tortador.activity.SendWaterHistoryActivity;
import cn.tortador.activity.TopUpActivity;
import cn.tortador.bean.User;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.GetUserInfoRequest;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 我的页面
 */
@InjectContentView(R.layout.fragment_my)
@InjectParentMember
public class UserCenterFragment extends MyFragment implements View.OnClickListener {
    /**
     * Tap target for the hidden log switch; it has its own listener and is not part of the onClick
     * switch.
     */
    @InjectView(R.id.temp_myFragment_10)
    private View logoView;
    @InjectView(R.id.text_myFragment_topUp)
    private TextView topUpTextView;
    @InjectView(R.id.button_myFragment_getIntegral)
    private TextView getIntegralTextView;
    @InjectView(R.id.button_myFragment_ticket)
    private TextView ticketTextView;
    @InjectView(R.id.button_myFragment_record)
    private TextView recordTextView;
    @InjectView(R.id.button_myFragment_address)
    private TextView addressTextView;
    @InjectView(R.id.button_myFragment_message)
    private TextView messageTextView;
    @InjectView(R.id.button_myFragment_feedback)
    private TextView feedbackTextView;
    @InjectView(R.id.button_myFragment_share)
    private TextView shareTextView;
    @InjectView(R.id.button_myFragment_about)
    private TextView aboutTextView;
    /**
     * Logout button, visible only while a user is signed in.
     */
    @InjectView(R.id.button_settingsActivity_logout)
    private TextView button_settingsActivity_logout;
    @InjectView(R.id.text_myFragment_login)
    private TextView loginTextView;
    @InjectView(R.id.text_myFragment_integral)
    private TextView integralTextView;
    @InjectView(R.id.text_myFragment_integralExchange)
    private TextView integralExchangeTextView;
    @InjectView(R.id.text_myFragment_surplus)
    private TextView surplusTextView;

    /**
     * Counts logo taps toward the log switch. It resets only when the switch fires, so taps spread
     * over time still add up while this instance lives.
     */
    private int clickCount;

    public UserCenterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的");
    }

    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        // Each of these views is routed through onClick below by its id. A view added to the
        // layout needs both a registration here and a case there.
        loginTextView.setOnClickListener(this);
        topUpTextView.setOnClickListener(this);
        getIntegralTextView.setOnClickListener(this);
        ticketTextView.setOnClickListener(this);
        recordTextView.setOnClickListener(this);
        addressTextView.setOnClickListener(this);
        messageTextView.setOnClickListener(this);
        feedbackTextView.setOnClickListener(this);
        shareTextView.setOnClickListener(this);
        aboutTextView.setOnClickListener(this);
        button_settingsActivity_logout.setOnClickListener(this);

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post-increment compares the old value, so the switch fires on the sixth tap:
                // taps one to five see 0 to 4, and the sixth sees 5 and leaves clickCount at 6
                // until the reset below.
                if (clickCount++ == 5) {
                    // Flips the stored flag by writing the negation of its current value, then
                    // reads it back to log the new state.
                    PreferencesManager.getInstance().setOutLog(getContext(), !PreferencesManager.getInstance().isOutLog(getContext()));
                    if (PreferencesManager.getInstance().isOutLog(getContext())) {
                        Log.w("OutLog", "Enable");
                    } else {
                        Log.w("OutLog", "Disable");
                    }

                    // After the reset, another six taps are needed for the next toggle.
                    clickCount = 0;
                }
            }
        });

        // Fills the header right away from the stored user, before any network refresh.
        showUserInfo();
    }

    private void showUserInfo() {
        // UserManager is read on each call, so a login, logout or refreshed profile shows on the
        // next call; nothing is cached here.
        if (UserManager.getInstance(getContext()).isLogin()) {
            User user = UserManager.getInstance(getContext()).getUser();
            loginTextView.setText(user.getName());
            // Removing the background and click handling makes the name read as plain text. The
            // signed-out branch restores both, so the same view becomes the login button again.
            loginTextView.setBackgroundDrawable(null);
            loginTextView.setClickable(false);
            integralTextView.setText("" + user.getIntegral());
            integralExchangeTextView.setText("" + user.getIntegralExchange());
            surplusTextView.setText("￥" + user.getSurplus());
            button_settingsActivity_logout.setVisibility(View.VISIBLE);
        } else {
            loginTextView.setText("立即登录");
            loginTextView.setBackgroundResource(R.drawable.selector_button_white_primary);
            loginTextView.setClickable(true);
            // Clearing the three numbers keeps a previous user's values off screen after logout.
            integralTextView.setText(null);
            integralExchangeTextView.setText(null);
            surplusTextView.setText(null);
            button_settingsActivity_logout.setVisibility(View.GONE);
        }
    }

    /**
     * The header is re-read on every visibility change, so coming back from the login screen or
     * any launched screen shows the current state.
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        showUserInfo();
    }

    /**
     * Always false: this page keeps no loaded-data state of its own, and onShowData has nothing to
     * do.
     */
    @Override
    public boolean isReadyData() {
        return false;
    }

    @Override
    public void onShowData() {

    }

    @Override
    public void onLoadData() {
        // A signed-out user sends no request, and the header keeps the signed-out look set by
        // showUserInfo.
        if (UserManager.getInstance(getContext()).isLogin()) {
            setLoading(true);
            // The request carries the stored token of the current user.
            new GetUserInfoRequest(UserManager.getInstance(getContext()).getUser().getToken(), new MyResponseListener<User>() {
                @Override
                public void onCompleted(User user) {
                    setLoading(false);
                    if (user != null) {
                        // The fetched user is stored first so that showUserInfo, which reads from
                        // UserManager, displays it.
                        UserManager.getInstance(getContext()).refreshUserInfo(user);
                        showUserInfo();
                    }
                }

                // Failures only clear the loading state. No hint is shown and the header keeps its
                // stored values.
                @Override
                public void onError(MyResponseError error) {
                    setLoading(false);
                }

                @Override
                public void onStatusException(MyResponse status) {
                    setLoading(false);
                }
            }).commit(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_settingsActivity_logout:
                // Logout runs only from the confirm button; the cancel button has no listener and
                // just closes the dialog.
                AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(getActivity());
                logoutBuilder.setTitle("登录提示");
                logoutBuilder.setMessage("您确认要退出登录吗？");
                logoutBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserManager.getInstance(getActivity()).logout();
                        // Redraws so the header takes the signed-out look and the logout button is
                        // hidden.
                        showUserInfo();
                    }
                });
                logoutBuilder.setNegativeButton("取消", null);
                logoutBuilder.show();
                break;
            case R.id.text_myFragment_login:
                // Login opens with no gate, since this view is clickable only while signed out.
                LoginActivity.launch(this);
                break;
            case R.id.text_myFragment_topUp:
                // Each case from here to feedback is gated by isLoginAndLauncher with its own
                // view. On false, nothing is started here.
                if (isLoginAndLauncher(topUpTextView)) {
                    startActivity(new Intent(getContext(), TopUpActivity.class));
                }
                break;
            case R.id.button_myFragment_getIntegral:
                if (isLoginAndLauncher(getIntegralTextView)) {
                    startActivity(new Intent(getContext(), MyIntegralActivity.class));
                }
                break;
            case R.id.button_myFragment_ticket:
                if (isLoginAndLauncher(ticketTextView)) {
                    startActivity(new Intent(getContext(), MyWaterTicketActivity.class));
                }
                break;
            case R.id.button_myFragment_record:
                if (isLoginAndLauncher(recordTextView)) {
                    startActivity(new Intent(getContext(), SendWaterHistoryActivity.class));
                }
                break;
            case R.id.button_myFragment_address:
                if (isLoginAndLauncher(addressTextView)) {
                    startActivity(new Intent(getContext(), AddressListActivity.class));
                }
                break;
            case R.id.button_myFragment_message:
                if (isLoginAndLauncher(messageTextView)) {
                    startActivity(new Intent(getContext(), MyMessageListActivity.class));
                }
                break;
            case R.id.button_myFragment_feedback:
                if (isLoginAndLauncher(feedbackTextView)) {
                    startActivity(new Intent(getContext(), FeedbackActivity.class));
                }
                break;
            case R.id.button_myFragment_share:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("好友分享");
                // Dialog items map to share targets by index: which 0 passes 0 as the last
                // argument and which 1 passes 1. Any other index does nothing.
                builder.setItems(new String[]{"发送给微信好友", "分享到微信朋友圈"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (which == 0) {
                            WXPay.share2weixin(getContext(), "1桶水，只送放心好水", "www.shop-site.example", "www.shop-site.example", 0);//分享给微信好友
                        } else if (which == 1) {
                            WXPay.share2weixin(getContext(), "1桶水，只送放心好水", "www.shop-site.example", "www.shop-site.example", 1);//分享到微信朋友圈
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                break;
            case R.id.button_myFragment_about:
                // The about screen opens without a login check.
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
        }
    }
}
