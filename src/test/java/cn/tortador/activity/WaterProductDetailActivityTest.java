/*
 * Tests the product detail page and holds the `click`, `text` and `tapTile` helpers that other
 * test classes import statically. The test opens the first tile without logging in and checks the
 * detail texts and the banner page count. It keeps the quantity from dropping below one, then
 * follows the buy button through login to the ticket purchase page with the product id and count.
 * Last, it opens an unknown product id and shows that buying still forwards that id.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WaterProductDetailActivityTest extends AppTest {

    /**
     * Clicks through `performClick`, which runs the view's click listener without a touch event.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Casts without checking, so the id must belong to a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 点首页第 row 行的一个格子；要登录时用 phone 登录，像登录页那样回结果；返回打开的页面 */
    static Intent tapTile(int row, int tileId, String phone) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(home, "返利来了");
        ((ViewGroup) home.findViewById(R.id.layout_bookingFragment_productList)).getChildAt(row).findViewById(tileId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // A null phone means the caller expects the tile to open its page directly, with no login
        // step.
        if (phone == null) return next;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        login(phone);
        // Sends RESULT_OK back to the home activity as the login page would, so home goes on to
        // open the tapped tile's page.
        shadowOf(home).receiveResult(next, Activity.RESULT_OK, null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void detailShowsProductNumberStaysAtLeastOneAndBuyNeedsLogin() {
        Intent intent = tapTile(0, R.id.layout_product_product1, null);
        WaterProductDetailActivity detail = Robolectric.buildActivity(WaterProductDetailActivity.class, intent).setup().get();
        waitForText(detail, "农夫山泉天然饮用水 18.9L 桶装");
        for (String text : new String[]{"农夫山泉", "￥20.0", "18.9L/桶", "3个月", "阴凉避光处存放", "天然饮用水"}) {
            assertNotNull(text, findText(detail.getWindow().getDecorView(), text));
        }
        // The banner pager has 3 pages.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pager_waterProductDetailActivity_banner)).getAdapter().getCount());

        // Reducing from 1 shows a toast and leaves the count at 1.
        click(detail, R.id.image_waterProductDetailActivity_reduceButton);
        waitForToast("不能少于1个哦");
        assertEquals("1", text(detail, R.id.text_waterProductDetailActivity_count));
        click(detail, R.id.image_waterProductDetailActivity_addButton);
        click(detail, R.id.image_waterProductDetailActivity_addButton);
        click(detail, R.id.image_waterProductDetailActivity_reduceButton);
        // 1 + 1 + 1 − 1 = 2.
        assertEquals("2", text(detail, R.id.text_waterProductDetailActivity_count));

        click(detail, R.id.text_waterProductDetailActivity_get);
        Intent loginIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The login must exist before the result is delivered, so that the detail page goes on to
        // the purchase page.
        login("13800005201");
        shadowOf(detail).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuyWaterTicketActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1, buy.getIntExtra("PARAM_REQUIRED_INT_PRODUCT_ID", 0));
        assertEquals(2, buy.getIntExtra("PARAM_REQUIRED_INT_NUMBER", 0));

        WaterProductDetailActivity failed = Robolectric.buildActivity(WaterProductDetailActivity.class,
                new Intent(intent).putExtra("PARAM_REQUIRED_INT_PRODUCT_ID", 99)).setup().get();
        waitForText(failed, "商品不存在");  // 详情没有加载出来
        click(failed, R.id.text_waterProductDetailActivity_get);
        // The user is already logged in, and the started intent carries 99 straight from the extra
        // even though no details loaded.
        assertEquals(99, shadowOf(failed).getNextStartedActivity().getIntExtra("PARAM_REQUIRED_INT_PRODUCT_ID", 0));
    }
}
