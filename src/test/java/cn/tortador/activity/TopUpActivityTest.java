/*
 * Tests the top-up amount page and the payment page it opens. `open` waits for the option list to
 * arrive, and `next` submits and builds the payment activity from the intent that was started. The
 * first test pays for a preset amount and then a typed amount, checking the price and bonus each
 * shows and both payment routes. The second test checks the refusals: no choice, a malformed
 * amount, a zero amount the server rejects, and no payment method.
 */
package cn.tortador.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.EditText;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static cn.tortador.activity.BuyWaterTicketActivityTest.payResult;
import static cn.tortador.activity.WaterProductDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TopUpActivityTest extends AppTest {

    private static TopUpActivity open(Intent intent) {
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
        // Waiting for a known option text ensures the grid has been filled from the server before
        // callers read it.
        waitForText(topUp, "充300送100");
        return topUp;
    }

    private static ToChongZhiActivity next(TopUpActivity topUp) {
        click(topUp, R.id.text_topUpActivity_submit);
        // Only called where submit is expected to start the payment page; when nothing was
        // started, the intent here would be null.
        return Robolectric.buildActivity(ToChongZhiActivity.class, shadowOf(topUp).getNextStartedActivity()).setup().get();
    }

    @Test
    public void choiceOrAmountGoesOnWithPriceAndBonusThenWeChatOrAlipay() {
        TopUpActivity topUp = open(tapTile(2, R.id.layout_product_product2, "13800005501"));
        assertEquals("13800005501", text(topUp, R.id.text_topUpActivity_user));
        GridLayout grid = (GridLayout) topUp.findViewById(R.id.grid_topUpActivity_list);
        // Five children: child 3 is the custom-amount EditText and child 4 holds the 50 option.
        assertEquals(5, grid.getChildCount());
        assertNotNull(findText(grid.getChildAt(4), "充50"));
        grid.getChildAt(1).performClick();
        ToChongZhiActivity pay = next(topUp);
        // Preset child 1 shows a price of 200 with a bonus of 60.
        assertEquals("￥ 200", text(pay, R.id.tv_finialprice));
        assertEquals("60", text(pay, R.id.tv_fanfuli));
        click(pay, R.id.layout_ToChongZhiActivity_useWeiXin);
        click(pay, R.id.toChongZhiActivity_submit);
        waitForToast("请先安装微信");
        // After the WeChat toast the payment page finishes itself.
        assertTrue(pay.isFinishing());

        ((EditText) grid.getChildAt(3)).setText("150");
        // The typed amount is read when submit is pressed: 150 gives a bonus of 20.
        ToChongZhiActivity pay2 = next(topUp);
        assertEquals("￥ 150", text(pay2, R.id.tv_finialprice));
        assertEquals("20", text(pay2, R.id.tv_fanfuli));
        click(pay2, R.id.layout_ToChongZhiActivity_useAliPay);
        assertEquals("支付失败", payResult(pay2, R.id.toChongZhiActivity_submit));
    }

    @Test
    public void nothingChosenOrABadAmountIsRefused() {
        login("13800005502");
        TopUpActivity topUp = open(new Intent(context(), TopUpActivity.class));
        click(topUp, R.id.text_topUpActivity_submit);
        waitForToast("请选择充值金额或输入自定义金额");
        assertNull(shadowOf(topUp).getNextStartedActivity());

        GridLayout grid = (GridLayout) topUp.findViewById(R.id.grid_topUpActivity_list);
        ((EditText) grid.getChildAt(3)).setText(".");
        click(topUp, R.id.text_topUpActivity_submit);
        // "." is not a number, so the page stays and nothing is started.
        waitForToast("请输入正确的金额");
        assertNull(shadowOf(topUp).getNextStartedActivity());
        ((EditText) grid.getChildAt(3)).setText("0");
        // "0" passes the page's own check and opens the payment page; the refusal comes only after
        // submitting.
        ToChongZhiActivity zero = next(topUp);
        click(zero, R.id.layout_ToChongZhiActivity_useAliPay);
        click(zero, R.id.toChongZhiActivity_submit);
        waitForToast("提交订单失败，请重新尝试");   // 服务器拒绝 0 元

        ((EditText) grid.getChildAt(3)).setText("");
        grid.getChildAt(0).performClick();
        ToChongZhiActivity pay = next(topUp);
        click(pay, R.id.toChongZhiActivity_submit);   // 没选支付方式
        // With no payment method chosen, submit leaves the button visible and the progress bar
        // hidden, so no request has begun.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.toChongZhiActivity_submit).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.progress_toChongZhiActivity_submitProgress).getVisibility());
    }
}
