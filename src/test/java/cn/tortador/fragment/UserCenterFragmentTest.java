/*
 * Robolectric tests of MainActivity's "my" tab. openMe switches to the tab and waits for its
 * views, and text reads one TextView as a string. The tests check that profile values are
 * refreshed from the server and cleared by a confirmed logout. They also check that sharing hands
 * a title and link to WeChat for each scene, that six logo taps flip the request-log preference,
 * and that each login-only entry opens LoginActivity while logged out.
 */
package cn.tortador.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.PreferencesManager;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.activity.LoginActivity;
import cn.tortador.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterFragmentTest extends AppTest {

    private MainActivity openMe() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_mainActivity_my).performClick();
        // The fragment's views exist only after the tab click has been handled, so the test polls
        // for the login text.
        waitFor(() -> main.findViewById(R.id.text_myFragment_login) != null);
        return main;
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUserRefreshedFromServerAndLogoutAsksThenClears() throws Exception {
        String token = login("13822220001").getToken();
        // Posting one review changes the points the server reports, and the tab is expected to
        // show the updated value.
        post("appComment/saveComment.action", "token=" + token + "&gDesc=" + encode("好水") + "&goodsBrandName=" + encode("怡宝"));
        MainActivity main = openMe();
        assertEquals("13822220001", text(main, R.id.text_myFragment_login));
        // The points arrive from the server after the tab is shown, so the test polls. The
        // exchange text is a tenth of the points: 53 becomes 5.3.
        waitFor(() -> text(main, R.id.text_myFragment_integral).equals("53"));
        assertEquals("5.3", text(main, R.id.text_myFragment_integralExchange));
        assertEquals("￥100.0", text(main, R.id.text_myFragment_surplus));

        main.findViewById(R.id.button_settingsActivity_logout).performClick();
        // The logout click only opens a confirm dialog. The isLogin check before the positive
        // button shows nothing is cleared until the user confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(UserManager.getInstance(context()).isLogin());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that confirming posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.getInstance(context()).isLogin());
        // After logout the login field goes back to the "立即登录" prompt and the balance field to an
        // empty string.
        assertEquals("立即登录", text(main, R.id.text_myFragment_login));
        assertEquals("", text(main, R.id.text_myFragment_surplus));
    }

    @Test
    public void shareHandsTitleAndLinkToWeChatForFriendAndMoments() throws Exception {
        MainActivity main = openMe();
        main.findViewById(R.id.button_myFragment_share).performClick();
        // Item 0 is the friend share. With no WeChat package installed it only shows a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // 装上微信（带微信的签名）后，两项分别发给好友(0)和朋友圈(1)
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(context().getPackageManager()).installPackage(weChat);
        for (int scene = 0; scene < 2; scene++) {
            main.findViewById(R.id.button_myFragment_share).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(scene);
            // The started intent is read from the Application's shadow, not from main.
            Intent toWeChat = shadowOf((Application) context()).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            // The scene extra matches the clicked item: 0 sends to a friend, 1 to moments.
            assertEquals(scene, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("1桶水，只送放心好水", toWeChat.getStringExtra("_wxobject_title"));
            assertEquals("www.shop-site.example", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        }
    }

    @Test
    public void tappingLogoSixTimesFlipsRequestLog() {
        MainActivity main = openMe();
        // Five taps leave the flag false. The sixth turns it on.
        for (int i = 0; i < 5; i++) main.findViewById(R.id.temp_myFragment_10).performClick();
        assertFalse(PreferencesManager.getInstance().isOutLog(context()));
        main.findViewById(R.id.temp_myFragment_10).performClick();
        assertTrue(PreferencesManager.getInstance().isOutLog(context()));
    }

    @Test
    public void entriesNeedingLoginOpenLoginFirst() {
        MainActivity main = openMe();
        // All eight entries share one logged-out activity. Each getNextStartedActivity takes the
        // intent of the click just made, so each assertion checks its own entry.
        for (int id : new int[]{R.id.text_myFragment_topUp, R.id.button_myFragment_getIntegral, R.id.button_myFragment_ticket,
                R.id.button_myFragment_record, R.id.button_myFragment_address, R.id.button_myFragment_message,
                R.id.button_myFragment_feedback, R.id.text_myFragment_login}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
