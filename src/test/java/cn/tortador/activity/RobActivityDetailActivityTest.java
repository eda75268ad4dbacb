package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.bean.User;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static cn.tortador.activity.BuyWaterTicketActivityTest.addAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** bean 和 widget 包里的 System.currentTimeMillis() 走 Robolectric 的时钟：设备时间先拨到抢购开始前 */
@Config(instrumentedPackages = {"cn.tortador.bean", "cn.tortador.widget"})
public class RobActivityDetailActivityTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void saleSignsUpAndCancelsThenWhileRunningOrdersTenOrTwentyAndPays() throws Exception {
        JsonObject sale = JsonParser.parseString(post("appIndex/index.action", "")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("activity");
        long start = sale.get("startTime").getAsLong(), end = sale.get("endTime").getAsLong();
        SystemClock.setCurrentTimeMillis(start - 2 * 3600000L + 5000);
        User user = login("13800005601");
        addAddress(user, "建国路88号");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(home, "人报名");
        home.findViewById(R.id.layout_bookingFragment_buyingArea).performClick();
        RobActivityDetailActivity detail = Robolectric.buildActivity(RobActivityDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitForText(detail, "抢水票规则");
        assertNotNull(findText(detail.getWindow().getDecorView(), "1.报名后方可参与抢购"));
        assertNotNull(findText(detail.getWindow().getDecorView(), "活动最终解释权归1桶水所有"));
        assertEquals("距开始还有", text(detail, R.id.text_robActivityDetailActivity_status));
        assertEquals("01", text(detail, R.id.text_countdownView_countdownHour));
        TextView button = (TextView) detail.findViewById(R.id.text_robActivityDetailActivity_button);
        String count = text(detail, R.id.text_robActivityDetailActivity_signUpNumber);
        int before = Integer.parseInt(count.replaceAll("\\D", ""));
        assertEquals("立即报名", button.getText().toString());
        button.performClick();
        waitForToast("报名成功");
        assertEquals("已有" + (before + 1) + "人报名", text(detail, R.id.text_robActivityDetailActivity_signUpNumber));
        assertEquals("取消报名", button.getText().toString());
        button.performClick();
        waitForToast("已取消报名");
        assertEquals("已有" + before + "人报名", text(detail, R.id.text_robActivityDetailActivity_signUpNumber));
        button.performClick();
        waitForToast("报名成功");

        SystemClock.setCurrentTimeMillis(start + 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("距结束还有", text(detail, R.id.text_robActivityDetailActivity_status));
        assertEquals("立即抢购", button.getText().toString());
        button.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        RobActivityPlaceOrderActivity order = Robolectric.buildActivity(RobActivityPlaceOrderActivity.class, intent).setup().get();
        waitForText(order, "北京市朝阳区建国路88号");
        assertEquals("农夫山泉限时抢购", text(order, R.id.text_robPlaceOrderActivity_productName));
        assertEquals("￥19.0", text(order, R.id.text_robPlaceOrderActivity_totalPrice));
        order.findViewById(R.id.radio_robPlaceOrderActivity_10).performClick();
        assertEquals("10", text(order, R.id.text_robPlaceOrderActivity_count));
        assertEquals("￥170.0", text(order, R.id.text_robPlaceOrderActivity_totalPrice));
        order.findViewById(R.id.radio_robPlaceOrderActivity_20).performClick();
        assertEquals("20", text(order, R.id.text_robPlaceOrderActivity_count));
        assertEquals("￥300.0", text(order, R.id.text_robPlaceOrderActivity_finalTotalPrice));

        order.findViewById(R.id.text_robPlaceOrderActivity_confirm).performClick();
        waitForToast("请选择支付方式");
        order.findViewById(R.id.layout_robPlaceOrderActivity_useWeiXin).performClick();
        order.findViewById(R.id.text_robPlaceOrderActivity_confirm).performClick();
        waitForToast("请先安装微信");
        order.findViewById(R.id.layout_robPlaceOrderActivity_useAliPay).performClick();
        order.findViewById(R.id.text_robPlaceOrderActivity_confirm).performClick();
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        assertEquals("支付失败", text(result, R.id.text_payResultActivity_result));

        SystemClock.setCurrentTimeMillis(end + 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("活动已结束", button.getText().toString());
        assertFalse(button.isEnabled());
    }
}
