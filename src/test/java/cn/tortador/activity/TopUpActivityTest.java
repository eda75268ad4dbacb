package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopUpActivityTest extends AppTest {

    private static TopUpActivity open(Intent intent) {
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
        waitForText(topUp, "充300送100");
        return topUp;
    }

    private static ToChongZhiActivity next(TopUpActivity topUp) {
        topUp.findViewById(R.id.text_topUpActivity_submit).performClick();
        return Robolectric.buildActivity(ToChongZhiActivity.class, shadowOf(topUp).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choiceOrAmountGoesOnWithPriceAndBonusThenWeChatOrAlipay() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(home, "返利来了");
        ViewGroup products = (ViewGroup) home.findViewById(R.id.layout_bookingFragment_productList);
        products.getChildAt(2).findViewById(R.id.layout_product_product1).performClick();
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login("13800005501");
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent intent = shadowOf(home).getNextStartedActivity();

        TopUpActivity topUp = open(intent);
        assertEquals("13800005501", text(topUp, R.id.text_topUpActivity_user));
        GridLayout grid = (GridLayout) topUp.findViewById(R.id.grid_topUpActivity_list);
        assertEquals(5, grid.getChildCount());
        assertTrue(grid.getChildAt(3) instanceof EditText);
        assertNotNull(findText(grid.getChildAt(4), "充50"));
        grid.getChildAt(1).performClick();
        ToChongZhiActivity pay = next(topUp);
        assertEquals("￥ 200", text(pay, R.id.tv_finialprice));
        assertEquals("60", text(pay, R.id.tv_fanfuli));
        pay.findViewById(R.id.layout_ToChongZhiActivity_useWeiXin).performClick();
        pay.findViewById(R.id.toChongZhiActivity_submit).performClick();
        waitForToast("请先安装微信");
        assertTrue(pay.isFinishing());

        ((EditText) grid.getChildAt(3)).setText("150");
        pay = next(topUp);
        assertEquals("￥ 150", text(pay, R.id.tv_finialprice));
        assertEquals("20", text(pay, R.id.tv_fanfuli));
        pay.findViewById(R.id.layout_ToChongZhiActivity_useAliPay).performClick();
        pay.findViewById(R.id.toChongZhiActivity_submit).performClick();
        ToChongZhiActivity paying = pay;
        waitFor(() -> shadowOf(paying).peekNextStartedActivity() != null);
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertEquals("支付失败", text(result, R.id.text_payResultActivity_result));
    }

    @Test
    public void nothingChosenIsRefused() {
        login("13800005502");
        TopUpActivity topUp = open(new Intent(context(), TopUpActivity.class));
        topUp.findViewById(R.id.text_topUpActivity_submit).performClick();
        waitForToast("请选择充值金额或输入自定义金额");
        assertNull(shadowOf(topUp).getNextStartedActivity());

        ((GridLayout) topUp.findViewById(R.id.grid_topUpActivity_list)).getChildAt(0).performClick();
        ToChongZhiActivity pay = next(topUp);
        pay.findViewById(R.id.toChongZhiActivity_submit).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.toChongZhiActivity_submit).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.progress_toChongZhiActivity_submitProgress).getVisibility());
    }
}
