/*
 * Tests the delivery history page against orders created on the server. It first opens the page
 * with no orders and expects the empty message. It then saves an address, buys two kinds of
 * tickets, places two orders and reviews the older one. It reopens the page and checks the newer
 * order's date and bucket count, the disabled state of the reviewed row, and where the review
 * button of the unreviewed row leads.
 */
package cn.tortador.activity;

import android.content.Intent;
import android.widget.TextView;

import cn.tortador.AppTest;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

import static cn.tortador.fragment.SendWaterFragmentTest.addAddress;
import static cn.tortador.fragment.SendWaterFragmentTest.buyTickets;
import static cn.tortador.fragment.SendWaterFragmentTest.data;
import static cn.tortador.fragment.SendWaterFragmentTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SendWaterHistoryActivityTest extends AppTest {

    /**
     * Builds a fresh activity, so each call loads the list from the server again.
     */
    private SendWaterHistoryActivity open() {
        return Robolectric.buildActivity(SendWaterHistoryActivity.class, new Intent(context(), SendWaterHistoryActivity.class)).setup().get();
    }

    @Test
    public void ordersOfferReviewUntilReviewed() throws Exception {
        // `token` returns a "token=…" body prefix that the later posts extend with "&" parameters.
        String t = token("13900000002");
        waitForText(open(), "您还没有送水记录");

        int address = addAddress(t, "张三");
        buyTickets(t, 1, 2, address);
        buyTickets(t, 3, 3, address);
        // Each order uses the same goods id and quantity as one ticket purchase: 2 of goods 1,
        // then 3 of goods 3.
        post("appOrder/saveOrder.action", t + "&goodsId=1&goodsNum=2&piaoType=2&sendTime=" + encode("明天") + "&sendTimeRange=09:00-11:00&addressId=" + address);
        post("appOrder/saveOrder.action", t + "&goodsId=3&goodsNum=3&piaoType=2&sendTime=" + encode("后天") + "&sendTimeRange=09:00-11:00&addressId=" + address);
        JsonArray orders = data(post("appMy/findOrderList.action", t)).getAsJsonArray();  // 新的在前
        // The list comes newest first, so index 1 is the first order, the one for goods 1.
        int reviewed = orders.get(1).getAsJsonObject().get("id").getAsInt();
        post("appComment/saveComment.action", t + "&orderId=" + reviewed + "&gDesc=" + encode("好") + "&goodsBrandName=" + encode("农夫山泉"));

        SendWaterHistoryActivity screen = open();
        waitForText(screen, "怡宝纯净水");
        assertEquals("后天 09:00-11:00", findText(screen.getWindow().getDecorView(), "后天").getText().toString());
        // The count 3 comes from the newer order's goodsNum.
        assertEquals("共3桶水", findText(screen.getWindow().getDecorView(), "共3桶水").getText().toString());
        TextView done = findText(screen.getWindow().getDecorView(), "已评价");
        assertFalse(done.isEnabled());
        findText(screen.getWindow().getDecorView(), "去评价").performClick();
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), post.getComponent().getClassName());
        // Index 0 is the newer, unreviewed order for goods 3, which also explains the goods id
        // checked next.
        assertEquals(orders.get(0).getAsJsonObject().get("id").getAsInt(), post.getIntExtra("PARAM_REQUIRED_INT_ORDER_ID", -1));
        assertEquals(3, post.getIntExtra("PARAM_REQUIRED_INT_GOODS_ID", -1));
    }
}
