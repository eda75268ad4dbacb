/*
 * Logs in with a phone number and an SMS code. The get-code button checks the phone field, sends
 * SendVerifyCodeRequest and, on success, starts a 60-second countdown on that button. An SMS
 * receiver registered in onStart pulls a six-digit code from incoming messages into the code box.
 * The login button checks both fields and sends LoginRequest; a non-blank token goes on to
 * readUserInfo. readUserInfo fetches the user with that token, stores it through UserManager, sets
 * RESULT_OK and finishes. The back key can redirect to the booking page when the screen was
 * launched with the isSendWater marker.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.bean.User;
import cn.tortador.breakcastreceiver.SMSBroadcastReceiver;
import cn.tortador.controller.CountdownController;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.GetUserInfoRequest;
import cn.tortador.net.request.LoginRequest;
import cn.tortador.net.request.SendVerifyCodeRequest;
import cn.tortador.util.AnimationUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 登录页
 */
@InjectContentView(R.layout.activity_login)
@InjectParentMember
public class LoginActivity extends MyActivity implements View.OnClickListener {
    /**
     * 手机输入框，验证码输入框
     */
    @InjectView(R.id.edit_loginActivity_phone)
    private EditText phoneEditText;

    @InjectView(R.id.edit_loginActivity_verifyCode)
    private EditText verifyCodeEditText;

    @InjectView(R.id.text_loginActivity_getVerifyCode)
    private TextView getVerifyCodeTextView;

    @InjectView(R.id.text_loginActivity_login)
    private TextView loginTextView;

    /**
     * Written only by the SMS listener; the login request reads the code from the edit box
     * instead, so a typed code works too.
     */
    private String dynamicPassword;//验证码
    /**
     * 倒计时控制器
     */
    private CountdownController countdownController;
    /**
     * Replaced on each onStart; onDestroy unregisters whichever instance was registered last.
     */
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
   private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";//接受短信的action

    /**
     * Marker that launchForResult can put into the isSendWater extra; onBackPressed compares the
     * extra against it.
     */
    public static int IS_SENDWATER = 101; //跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取验证码的按钮
        getVerifyCodeTextView.setOnClickListener(this);
        //登录的按钮
        loginTextView.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // 注册短信接收监听，先注销上次onStart注册的
        if (mSMSBroadcastReceiver != null) {
            // onStart can run again after onStop without onDestroy, so the old receiver is
            // unregistered first to keep a single listener.
            unregisterReceiver(mSMSBroadcastReceiver);
        }
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ACTION);
        // The highest priority asks to be among the first receivers of the SMS broadcast.
        filter.setPriority(Integer.MAX_VALUE);  // 设置最高优先级
        registerReceiver(mSMSBroadcastReceiver, filter);

        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // With no six-digit run in the message the result is empty, and the code box is
                // cleared.
                dynamicPassword = getDynamicPassword(message);
                verifyCodeEditText.setText(dynamicPassword);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_loginActivity_getVerifyCode://获取验证码

                //首先检查输入框中手机号码是否为空
                String phone = phoneEditText.getEditableText().toString().trim();
                // The phone number is trimmed, so input made only of spaces counts as empty.
                if (!"".equals(phone)) {
                    //准备发送验证码的过程中，设置不能点击
                    getVerifyCodeTextView.setEnabled(false);

                    //发送验证码请求
                    new SendVerifyCodeRequest(phone, new MyResponseListener<String>() {
                        @Override
                        public void onCompleted(String s) {
                            //调用接口成功之后，设置可以点击
                            getVerifyCodeTextView.setEnabled(true);

                            //开始倒计时
                            if (countdownController == null) {
                                // Built once for this button, with its label and 60, and started
                                // again on later sends.
                                countdownController = new CountdownController(getVerifyCodeTextView, "获取验证码", 60);
                            }
                            // Runs only after the server confirms the send; the failure paths
                            // re-enable the button with no countdown so the user can retry at
                            // once.
                            countdownController.start();

                            //发送验证码成功
                            Toast.makeText(getBaseContext(), "验证码已经发送到您的手机，请注意查收", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onError(MyResponseError error) {
                            //调用接口结束之后，设置可以点击
                            getVerifyCodeTextView.setEnabled(true);

                            //发送验证码失败
                            error.showToast(getBaseContext());
                        }

                        @Override
                        public void onStatusException(MyResponse myResponse) {
                            //调用接口结束之后，设置可以点击
                            getVerifyCodeTextView.setEnabled(true);
                            myResponse.showToast(getBaseContext());
                        }
                    }).commit(this);

                } else {
                    Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    //哆嗦一下
                    AnimationUtils.shake(phoneEditText);
                }


                break;

            case R.id.text_loginActivity_login://登录
                //首先检查输入框中手机号码是否为空
                String loginPhone = phoneEditText.getEditableText().toString().trim();
                if (!"".equals(loginPhone)) {

                    //然后检查输入框中的验证码是否为空
                    String verifyCode = verifyCodeEditText.getEditableText().toString().trim();
                    if (!"".equals(verifyCode)) {

                        //设置登录按钮不能点击
                        loginTextView.setEnabled(false);
                        //请求登录功能
                        new LoginRequest(loginPhone, verifyCode, new MyResponseListener<String>() {
                            @Override
                            public void onCompleted(String token) {
                                //恢复登录按钮可以点击
                                loginTextView.setEnabled(true);

                                //如果有token，那么登录成功

                                if (token != null && !"".equals(token.trim())) {//提交成功，返回TOKEN
                                    readUserInfo(token);

                                } else {
                                    //联网成功但是没有登陆成功
                                    Toast.makeText(getBaseContext(), "Token是空的，登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(MyResponseError error) {
                                //恢复登录按钮可以点击
                                loginTextView.setEnabled(true);

                                //联网失败
                                error.showToast(getBaseContext());

                            }

                            @Override
                            public void onStatusException(MyResponse myResponse) {
                                //恢复登录按钮可以点击
                                loginTextView.setEnabled(true);
                                myResponse.showToast(getBaseContext());
                            }

                        }).commit(this);

                    } else {
                        //提醒用户输入验证码
                        Toast.makeText(getBaseContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                        //哆嗦一下
                        AnimationUtils.shake(verifyCodeEditText);

                    }


                } else {
                    //提醒用户输入手机号
                    Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    //哆嗦一下
                    AnimationUtils.shake(phoneEditText);

                }
                break;

        }

    }

    /**
     * Second step of login: the token alone does not log the user in. Only a non-null user fetched
     * with it is stored, and on any failure the token is dropped and the screen stays open.
     */
    private void readUserInfo(final String token) {
        //保存用户信息
        new GetUserInfoRequest(token, new MyResponseListener<User>() {
            @Override
            public void onCompleted(User user) {
                if (user != null) {
                    //把token放进去
                    user.setToken(token);

                    //然后将登录者的信息保存下来
                    UserManager.getInstance(getBaseContext()).login(user);

                    Toast.makeText(getBaseContext(), "登录成功", Toast.LENGTH_SHORT).show();

                    // Callers that used a launchForResult method get RESULT_OK only from this
                    // path.
                    setResult(RESULT_OK);
                    finish();

                } else {
                    Toast.makeText(getBaseContext(), "没有取到用户信息，登录失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(MyResponseError pageError) {
                pageError.showToast(getBaseContext());
            }

            @Override
            public void onStatusException(MyResponse myResponse) {
                myResponse.showToast(getBaseContext());
            }
        }).commit(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when no code was ever sent successfully.
        if (countdownController != null) {
            countdownController.stop();
        }

        // Unregisters the receiver registered by the most recent onStart.
        unregisterReceiver(mSMSBroadcastReceiver);// 在Activity销毁的时候注销短信广播接收者
    }

    /**
     * 启动这个页面
     *
     * @param startActivity 启动者
     */
    public static void launch(Activity startActivity) {
        Intent intent = new Intent(startActivity, LoginActivity.class);
        startActivity.startActivity(intent);
    }

    /**
     * 启动这个页面
     *
     * @param startFragment 启动者
     */
    public static void launch(Fragment startFragment) {
        Intent intent = new Intent(startFragment.getContext(), LoginActivity.class);
        startFragment.startActivity(intent);
    }

    /**
     * 创建意图
     */
    public static void launchForResult(Activity startActivity, int requestCode) {
        // The result comes back as RESULT_OK only after a full login through readUserInfo.
        Intent intent = new Intent(startActivity, LoginActivity.class);
        startActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 创建意图
     *
     * @param isSendWater 跳转页面识别id
     */
    public static void launchForResult(Activity startActivity, int requestCode, int isSendWater) {
        Intent intent = new Intent(startActivity, LoginActivity.class);
        // onBackPressed reads this extra back to decide where the back key goes.
        intent.putExtra("isSendWater", isSendWater);
        startActivity.startActivityForResult(intent, requestCode);
    }

    public static void launchForResult(Fragment startFragment, int requestCode) {
        Intent intent = new Intent(startFragment.getContext(), LoginActivity.class);
        startFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Launches without the extra read 0, which never equals IS_SENDWATER (101), so they get
        // the normal back behaviour.
        int id = getIntent().getIntExtra("isSendWater", 0);

        if(id == IS_SENDWATER) {
            // Switches the main screen to the booking page before closing; super.onBackPressed is
            // skipped on this path.
            MainActivity.switchToBookingPage();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 用正则表达式匹验证码
     *
     */
    public static String getDynamicPassword(String message) {
        // Each run of digits is one match, and only runs of exactly six are kept: "Your code is
        // 482913, valid 5 minutes" gives runs "482913" and "5" and returns "482913". A seven-digit
        // run such as "1234567" is one match and is skipped as a whole.
        Pattern p = Pattern.compile("[0-9]+");//找到连续的数字
        Matcher m = p.matcher(message);
        String dynamicPassword = "";
        // The loop keeps scanning after a hit, so when there are several six-digit runs the last
        // one wins.
        while (m.find()) {//当遇到一组数字时
            if (m.group().length() == 6) {//当数字的位数为6位时
                dynamicPassword = m.group();
            }
        }
        // Returns an empty string when no six-digit run is found.
        return dynamicPassword;
    }

}
