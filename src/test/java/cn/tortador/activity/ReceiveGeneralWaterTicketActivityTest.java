package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static cn.tortador.activity.BuyWaterTicketActivityTest.addAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveGeneralWaterTicketActivityTest extends AppTest {

    private static ReceiveGeneralWaterTicketActivity open() {
        return Robolectric.buildActivity(ReceiveGeneralWaterTicketActivity.class,
                new Intent(context(), ReceiveGeneralWaterTicketActivity.class)).setup().get();
    }

    @Test
    public void freeTileNeedsLoginShowsRulesAndAddressAndConfirmShowsSuccessThenSendPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(home, "新用户免费领");
        ViewGroup products = (ViewGroup) home.findViewById(R.id.layout_bookingFragment_productList);
        products.getChildAt(1).findViewById(R.id.layout_product_product2).performClick();
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        addAddress(login("13800005401"), "建国路88号");
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ReceiveGeneralWaterTicketActivity.class.getName(), intent.getComponent().getClassName());

        ReceiveGeneralWaterTicketActivity receive = Robolectric.buildActivity(ReceiveGeneralWaterTicketActivity.class, intent).setup().get();
        waitForText(receive, "每位用户限领1张通用水票");
        waitForText(receive, "北京市朝阳区建国路88号");
        assertNotNull(findText(receive.getWindow().getDecorView(), "通用水票可兑换任一品牌桶装水1桶"));
        waitFor(() -> ((ImageView) receive.findViewById(R.id.iv_receive_general_water)).getDrawable() != null);
        receive.findViewById(R.id.text_receiveGeneralWaterTicketFragment_confirm).performClick();
        waitForText(receive, "领取成功");
        receive.findViewById(R.id.text_receiveGeneralWaterTicketSuccessFragment_send).performClick();
        Intent main = shadowOf(receive).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("PARAM_OPTIONAL_INT_PAGE", 0));
        assertTrue(post("appUser/getUserAccount.action", "token=" + login("13800005401").getToken()).contains("\"totalPiao\":1"));
    }

    @Test
    public void noAddressIsRefused() {
        login("13800005402");
        ReceiveGeneralWaterTicketActivity receive = open();
        waitForText(receive, "每位用户限领1张通用水票");
        assertNotNull(findText(receive.getWindow().getDecorView(), "选择地址"));
        receive.findViewById(R.id.text_receiveGeneralWaterTicketFragment_confirm).performClick();
        waitForToast("请选择地址");
        assertNotNull(findText(receive.getWindow().getDecorView(), "立即领取"));
    }
}
