/*
 * Tests the flash-sale detail page through its three phases by moving the device clock around the
 * sale start and end times read from the server. Before the start it signs up, cancels and signs
 * up again, checking that the count moves by one each time. After the start it opens the order
 * page, checks the totals for 10 and 20 units, and tries each payment route, including one that
 * fails after the address is removed on the server. After the end it checks that the button is
 * disabled.
 */
package cn.tortador.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static cn.tortador.activity.BuyWaterTicketActivityTest.*;
import static cn.tortador.activity.WaterProductDetailActivityTest.*;
import static cn.tortador.fragment.BookingFragmentTest.saleTime;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** bean 和 widget 包里的 System.currentTimeMillis() 走 Robolectric 的时钟：设备时间先拨到抢购开始前 */
@Config(instrumentedPackages = {"cn.tortador.bean", "cn.tortador.widget"})
public class RobActivityDetailActivityTest extends AppTest {

    @Test
    public void saleSignsUpAndCancelsThenWhileRunningOrdersTenOrTwentyAndPays() throws Exception {
        long start = saleTime("startTime"), end = saleTime("endTime");
        // This leaves 1 h 59 min 55 s before the start, so the hour cell reads "01" below.
        SystemClock.setCurrentTimeMillis(start - 2 * 3600000L + 5000);
        withAddress("13800005601", "建国路88号");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(home, "人报名");
        click(home, R.id.layout_bookingFragment_buyingArea);
        RobActivityDetailActivity detail = Robolectric.buildActivity(RobActivityDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitForText(detail, "抢水票规则");
        assertNotNull(findText(detail.getWindow().getDecorView(), "1.报名后方可参与抢购"));
        assertEquals("距开始还有", text(detail, R.id.text_robActivityDetailActivity_status));
        assertEquals("01", text(detail, R.id.text_countdownView_countdownHour));
        TextView button = (TextView) detail.findViewById(R.id.text_robActivityDetailActivity_button);
        // Strips every non-digit from the sign-up text to get the current count; reading it rather
        // than assuming it keeps the checks valid whatever count the server starts with.
        int before = Integer.parseInt(text(detail, R.id.text_robActivityDetailActivity_signUpNumber).replaceAll("\\D", ""));
        assertEquals("立即报名", button.getText().toString());
        button.performClick();
        waitForToast("报名成功");
        assertEquals("已有" + (before + 1) + "人报名", text(detail, R.id.text_robActivityDetailActivity_signUpNumber));
        assertEquals("取消报名", button.getText().toString());
        button.performClick();
        waitForToast("已取消报名");
        assertEquals("已有" + before + "人报名", text(detail, R.id.text_robActivityDetailActivity_signUpNumber));
        // Ends signed up before the clock is moved on to the running phase.
        button.performClick();
        waitForToast("报名成功");

        SystemClock.setCurrentTimeMillis(start + 1000);
        // Idling runs the pending main-looper work, so the countdown and button redraw under the
        // new clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("距结束还有", text(detail, R.id.text_robActivityDetailActivity_status));
        assertEquals("立即抢购", button.getText().toString());
        button.performClick();
        RobActivityPlaceOrderActivity order = Robolectric.buildActivity(RobActivityPlaceOrderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitForText(order, "北京市朝阳区建国路88号");
        assertEquals("农夫山泉限时抢购", text(order, R.id.text_robPlaceOrderActivity_productName));
        // Before a quantity is chosen the total is 19.0; choosing 10 gives 170.0, not 10 × 19.0.
        assertEquals("￥19.0", text(order, R.id.text_robPlaceOrderActivity_totalPrice));
        click(order, R.id.radio_robPlaceOrderActivity_10);
        assertEquals("10", text(order, R.id.text_robPlaceOrderActivity_count));
        assertEquals("￥170.0", text(order, R.id.text_robPlaceOrderActivity_totalPrice));
        click(order, R.id.radio_robPlaceOrderActivity_20);
        assertEquals("20", text(order, R.id.text_robPlaceOrderActivity_count));
        // For 20 units the final-total field is checked, not the total-price field.
        assertEquals("￥300.0", text(order, R.id.text_robPlaceOrderActivity_finalTotalPrice));

        click(order, R.id.layout_robPlaceOrderActivity_useWeiXin);
        click(order, R.id.text_robPlaceOrderActivity_confirm);
        // WeChat is not installed under Robolectric, so that route stops at a toast without
        // submitting.
        waitForToast("请先安装微信");
        click(order, R.id.layout_robPlaceOrderActivity_useAliPay);
        // `payResult` drives the Alipay route to its result text.
        assertEquals("支付失败", payResult(order, R.id.text_robPlaceOrderActivity_confirm));
        // With the user's addresses deleted on the server, the next order submission is rejected.
        removeAddresses("13800005601");  // 地址在别的设备上删了
        click(order, R.id.text_robPlaceOrderActivity_confirm);
        waitForToast("提交订单失败，请重新尝试");

        SystemClock.setCurrentTimeMillis(end + 1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the end time has passed, the same button changes its text and is disabled.
        assertEquals("活动已结束", button.getText().toString());
        assertFalse(button.isEnabled());
    }
}
