/*
 * Exercises the login screen three ways. Opened from the points button on the me tab, it refuses
 * empty fields and a wrong code, accepts the right one, and then leads on to the points page.
 * Opened from the send tab, backing out returns the home pager to its first tab. Given an incoming
 * SMS broadcast, it fills the code field from the message. The issued code is read from the test
 * server object.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginFromMeEntryRefusesEmptyAndWrongThenLogsInAndGoesOn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_mainActivity_my).performClick();
        // The me tab's content is not there right after start, so the test waits until its points
        // button exists.
        waitFor(() -> main.findViewById(R.id.button_myFragment_getIntegral) != null);
        main.findViewById(R.id.button_myFragment_getIntegral).performClick();
        // With nobody logged in, the points button starts login instead of the points page.
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.edit_loginActivity_phone);
        EditText code = (EditText) login.findViewById(R.id.edit_loginActivity_verifyCode);
        TextView getCode = (TextView) login.findViewById(R.id.text_loginActivity_getVerifyCode);

        login.findViewById(R.id.text_loginActivity_login).performClick();
        waitForToast("请输入手机号");
        phone.setText("13811112222");
        login.findViewById(R.id.text_loginActivity_login).performClick();
        waitForToast("请输入验证码");

        getCode.performClick();
        waitForToast("验证码已经发送到您的手机，请注意查收");
        // Requesting a code starts a 60 second countdown on the button, which stays disabled while
        // it runs.
        assertEquals("60秒", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // Picks a code certain to differ from the issued one: if the server sent 000000 it types
        // 111111, otherwise 000000.
        code.setText("000000".equals(SERVER.getLastCode("13811112222")) ? "111111" : "000000");
        login.findViewById(R.id.text_loginActivity_login).performClick();
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());

        code.setText(SERVER.getLastCode("13811112222"));
        login.findViewById(R.id.text_loginActivity_login).performClick();
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The logged-in user's name is the phone number.
        assertEquals("13811112222", new UserManager(context()).getUser().getName());
        // Advancing the main looper by 61 seconds, one more than the countdown, lets it end and
        // restores the button's text and enabled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Returning OK from login makes the home screen carry on to the points page that was asked
        // for first.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(MyIntegralActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromLoginOpenedBySendTabReturnsHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_mainActivity_content);
        // The show tab is selected first, so the pager is on index 2 when the send tab is clicked.
        // That click starts login and leaves the pager where it was.
        main.findViewById(R.id.text_mainActivity_show).performClick();
        main.findViewById(R.id.text_mainActivity_sendWater).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, pager.getCurrentItem());
        // Backing out of login opened this way moves the home pager back to index 0.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void smsWithSixDigitCodeFillsCodeField() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // SMS-DELIVER from 10690123456, UCS2 text
        byte[] text = "【1桶水】您的验证码是385712，5分钟内有效".getBytes("UTF-16BE");
        // The header bytes are followed by the text bytes. The last header byte is the text length
        // cast to a byte, so the text must stay within what one byte can count.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x0B, (byte) 0x91, 0x01, (byte) 0x96, 0x10, 0x32, 0x54, (byte) 0xF6, 0x00, 0x08,
                0x52, 0x10, 0x71, (byte) 0x91, 0x00, 0x00, 0x00, (byte) text.length});
        pdu.write(text);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", SmsMessage.FORMAT_3GPP);
        login.sendBroadcast(sms);
        EditText code = (EditText) login.findViewById(R.id.edit_loginActivity_verifyCode);
        // The code field is expected to receive the six digit run from the message body.
        waitFor(() -> "385712".equals(code.getText().toString()));
    }
}
