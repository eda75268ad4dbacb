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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class WaterProductDetailActivityTest extends AppTest {

    /** 首页第一个商品格子打开的详情页 */
    static WaterProductDetailActivity openFirstProduct() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(home, "农夫山泉");
        ViewGroup products = (ViewGroup) home.findViewById(R.id.layout_bookingFragment_productList);
        products.getChildAt(0).findViewById(R.id.layout_product_product1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        WaterProductDetailActivity detail = Robolectric.buildActivity(WaterProductDetailActivity.class, intent).setup().get();
        waitForText(detail, "农夫山泉天然饮用水 18.9L 桶装");
        return detail;
    }

    @Test
    public void detailShowsProductNumberStaysAtLeastOneAndBuyNeedsLogin() {
        WaterProductDetailActivity detail = openFirstProduct();
        for (String text : new String[]{"农夫山泉", "￥20.0", "18.9L/桶", "3个月", "阴凉避光处存放", "天然饮用水"}) {
            assertNotNull(text, findText(detail.getWindow().getDecorView(), text));
        }
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pager_waterProductDetailActivity_banner)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.indicator_waterProductDetailActivity_banner)).getChildCount());

        TextView count = (TextView) detail.findViewById(R.id.text_waterProductDetailActivity_count);
        detail.findViewById(R.id.image_waterProductDetailActivity_reduceButton).performClick();
        waitForToast("不能少于1个哦");
        assertEquals("1", count.getText().toString());
        detail.findViewById(R.id.image_waterProductDetailActivity_addButton).performClick();
        detail.findViewById(R.id.image_waterProductDetailActivity_addButton).performClick();
        detail.findViewById(R.id.image_waterProductDetailActivity_reduceButton).performClick();
        assertEquals("2", count.getText().toString());

        detail.findViewById(R.id.text_waterProductDetailActivity_get).performClick();
        Intent loginIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login("13800005201");
        shadowOf(detail).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuyWaterTicketActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1, buy.getIntExtra("PARAM_REQUIRED_INT_PRODUCT_ID", 0));
        assertEquals(2, buy.getIntExtra("PARAM_REQUIRED_INT_NUMBER", 0));
    }
}
