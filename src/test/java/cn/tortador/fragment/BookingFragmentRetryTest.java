/*
 * Tests that the home page shows a reload prompt and no products when the server is down, and that
 * pressing reload brings the products back. The server is restarted on its old port so the app's
 * request address still reaches it. The restarted server is stopped in `finally`, so it is shut
 * down even if the wait fails.
 */
package cn.tortador.fragment;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.ApiServer;

import static org.junit.Assert.assertNull;

/** 另一套插桩配置即另一个沙箱，有它自己的服务器替身：停掉它不影响别的测试 */
@Config(instrumentedPackages = "cn.tortador.fragment")
public class BookingFragmentRetryTest extends AppTest {

    @Test
    public void serverDownShowsRetryHintAndRetryLoadsAgain() {
        SERVER.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(activity, "重新加载");
        assertNull(findText(activity.getWindow().getDecorView(), "农夫山泉"));

        ApiServer again = ApiServer.start(SERVER.getPort());
        try {
            activity.findViewById(R.id.button_failedPrompt_reload).performClick();
            waitForText(activity, "农夫山泉");
        } finally {
            again.stop();
        }
    }
}
