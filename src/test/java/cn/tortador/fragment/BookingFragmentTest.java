/*
 * Tests the home booking view: the banner pager with its indicator and auto-advance, the message
 * ticker, the product rows, and the flash-sale box at three clock settings relative to the
 * server's sale times. `home` sets the device clock and then builds a fresh MainActivity, so each
 * phase computes its countdown from its own clock. `saleTime` is public and also used by the
 * flash-sale detail test.
 */
package cn.tortador.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.activity.MainActivity;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** bean 和 widget 包里的 System.currentTimeMillis() 走 Robolectric 的时钟：设备时间拨到抢购前、中、后 */
@Config(instrumentedPackages = {"cn.tortador.bean", "cn.tortador.widget"})
public class BookingFragmentTest extends AppTest {
    // Milliseconds in one hour.
    private static final long HOUR = 3600000L;

    private static MainActivity home(long clock) {
        // The clock is set before the activity is built, so the first countdown is computed from
        // it.
        SystemClock.setCurrentTimeMillis(clock);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(activity, "返利来了");
        return activity;
    }

    /** 服务器替身上抢购的开始或结束时间 */
    public static long saleTime(String name) {
        // Posts an empty body to the index action and reads `data.activity.<name>` as
        // milliseconds; the callers feed these values to `setCurrentTimeMillis`.
        return JsonParser.parseString(post("appIndex/index.action", "")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("activity").get(name).getAsLong();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Robolectric 的 ViewAnimator 影子另记当前页，getNextView() 不知道，所以两个子视图都读 */
    private static String tickerTexts(ViewSwitcher ticker) {
        // Joins both children with "|"; callers use `contains`, so which child is showing does not
        // matter.
        return ((TextView) ticker.getChildAt(0)).getText() + "|" + ((TextView) ticker.getChildAt(1)).getText();
    }

    @Test
    public void homeShowsBannersTickerTilesAndFlashSaleBeforeDuringAndAfter() {
        long start = saleTime("startTime"), end = saleTime("endTime");

        // 26 hours before the start, so the countdown reads 1 day and 01 hours.
        MainActivity activity = home(start - 26 * HOUR);
        ViewPager banner = (ViewPager) activity.findViewById(R.id.pager_bookingFragment_banner);
        ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.indicator_bookingFragment_banner);
        ViewSwitcher ticker = (ViewSwitcher) activity.findViewById(R.id.switcher_bookingFragment_message);
        assertEquals(3, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
        assertTrue(tickerTexts(ticker).contains("新用户注册即送50积分"));
        // Advancing the main looper 5 seconds runs the auto-advance: the banner moves to page 1
        // and the indicator and ticker follow.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(1, banner.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        assertTrue(tickerTexts(ticker).contains("充值100元送20元，多充多送"));

        ViewGroup products = (ViewGroup) activity.findViewById(R.id.layout_bookingFragment_productList);
        assertEquals(3, products.getChildCount());
        View lastRow = products.getChildAt(2);
        // In the third row, the free-claim tile and the top-up tile hide their bucket label.
        assertEquals("新用户免费领", text(lastRow, R.id.text_product_price1));
        assertEquals(View.GONE, lastRow.findViewById(R.id.tv_productticket_tong).getVisibility());
        assertEquals("充值", text(lastRow, R.id.text_product_name2));
        assertEquals(View.GONE, lastRow.findViewById(R.id.tv_productticket_tong2).getVisibility());
        assertEquals("￥20.0", text(products.getChildAt(0), R.id.text_product_price1));

        View box = activity.findViewById(R.id.layout_bookingFragment_buyingArea);
        assertEquals("1", text(box, R.id.text_countdownView_countdownDay));
        assertEquals("01", text(box, R.id.text_countdownView_countdownHour));
        assertNotNull(findText(box, "人报名"));

        // One hour after the start the box shows 2 days 22 hours, so it now counts down to the end
        // time, end − start − 1 h.
        activity = home(start + HOUR);
        box = activity.findViewById(R.id.layout_bookingFragment_buyingArea);
        assertEquals("2", text(box, R.id.text_countdownView_countdownDay));
        assertEquals("22", text(box, R.id.text_countdownView_countdownHour));

        // After the end the box stays visible, but the countdown and sign-up count are hidden.
        activity = home(end + HOUR);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bookingFragment_buyingArea).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.countdown_bookingFragment_buying).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_bookingFragment_signUpNumber).getVisibility());
    }
}
