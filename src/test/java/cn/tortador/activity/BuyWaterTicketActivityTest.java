package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.bean.User;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyWaterTicketActivityTest extends AppTest {

    static void addAddress(User user, String place) throws Exception {
        post("appAddress/saveShippingAddress.action", "token=" + user.getToken() + "&province=11&city=1101&sex=1&shipName="
                + encode("张三") + "&shipMobilePhone=13900000000&placeName=" + encode(place));
    }

    /** 详情页“购买水票”打开的购买页：农夫山泉 2 桶 */
    private BuyWaterTicketActivity open(String phone, String... places) throws Exception {
        User user = login(phone);
        for (String place : places) addAddress(user, place);
        Intent intent = new Intent(context(), BuyWaterTicketActivity.class)
                .putExtra("PARAM_REQUIRED_INT_PRODUCT_ID", 1).putExtra("PARAM_REQUIRED_INT_NUMBER", 2);
        BuyWaterTicketActivity buy = Robolectric.buildActivity(BuyWaterTicketActivity.class, intent).setup().get();
        waitForText(buy, places[places.length - 1]);
        return buy;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void totalFollowsNumberAndPointsAddressCanChangeAndBalancePaysThenSendPageOpens() throws Exception {
        BuyWaterTicketActivity buy = open("13800005301", "建国路88号", "望京西园1号");
        assertEquals("￥40.0", text(buy, R.id.text_buyWaterTicketActivity_totalPrice));
        buy.findViewById(R.id.image_buyWaterTicketActivity_addButton).performClick();
        assertEquals("3", text(buy, R.id.text_buyWaterTicketActivity_count));
        assertEquals("￥60.0", text(buy, R.id.text_buyWaterTicketActivity_finalTotalPrice));
        assertEquals("可用积分:50", text(buy, R.id.text_buyWaterTicketActivity_integralExchange));
        buy.findViewById(R.id.layout_buyWaterTicketActivity_integral).performClick();
        assertEquals("-￥5.0", text(buy, R.id.text_buyWaterTicketActivity_integralExchange));
        assertEquals("￥55.0", text(buy, R.id.text_buyWaterTicketActivity_finalTotalPrice));

        buy.findViewById(R.id.layout_buyWaterTicketActivity_address).performClick();
        Intent pick = shadowOf(buy).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list_addressListActivity_content);
        waitFor(() -> listView.getAdapter() != null && listView.getChildCount() == 2);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        shadowOf(buy).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("建国路88号", text(buy, R.id.text_buyWaterTicketActivity_address));

        buy.findViewById(R.id.layout_buyWaterTicketActivity_useSurplus).performClick();
        assertTrue(((CheckBox) buy.findViewById(R.id.checkbox_buyWaterTicketActivity_useSurplus)).isChecked());
        buy.findViewById(R.id.text_buyWaterTicketActivity_confirm).performClick();
        waitForToast("购买成功");
        assertTrue(buy.isFinishing());
        Intent main = shadowOf(buy).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager_mainActivity_content)).getCurrentItem());
        assertTrue(post("appUser/getUserAccount.action", "token=" + login("13800005301").getToken()).contains("\"totalPiao\":3"));
    }

    @Test
    public void noPayMethodAndTooLittleBalanceAreRefused() throws Exception {
        BuyWaterTicketActivity buy = open("13800005302", "建国路88号");
        buy.findViewById(R.id.text_buyWaterTicketActivity_confirm).performClick();
        waitForToast("请选择支付方式");
        for (int i = 0; i < 4; i++) buy.findViewById(R.id.image_buyWaterTicketActivity_addButton).performClick();
        assertEquals("￥120.0", text(buy, R.id.text_buyWaterTicketActivity_finalTotalPrice));
        buy.findViewById(R.id.layout_buyWaterTicketActivity_useSurplus).performClick();
        waitForToast("您账户的余额不足，不能使用");
        assertFalse(((CheckBox) buy.findViewById(R.id.checkbox_buyWaterTicketActivity_useSurplus)).isChecked());
    }

    @Test
    public void weChatGoesToWeChatAndAlipayShowsThePayResult() throws Exception {
        BuyWaterTicketActivity buy = open("13800005303", "建国路88号");
        buy.findViewById(R.id.layout_buyWaterTicketActivity_useWeiXin).performClick();
        buy.findViewById(R.id.text_buyWaterTicketActivity_confirm).performClick();
        waitForToast("请先安装微信");

        buy.findViewById(R.id.layout_buyWaterTicketActivity_useAliPay).performClick();
        assertFalse(((CheckBox) buy.findViewById(R.id.checkbox_buyWaterTicketActivity_useWeiXin)).isChecked());
        buy.findViewById(R.id.text_buyWaterTicketActivity_confirm).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        assertEquals("支付失败", text(result, R.id.text_payResultActivity_result));
        assertFalse(buy.isFinishing());

        PayTask.setTestResultPaid(true);
        try {
            buy.findViewById(R.id.text_buyWaterTicketActivity_confirm).performClick();
            waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        } finally {
            PayTask.setTestResultPaid(false);
        }
        result = Robolectric.buildActivity(PayResultActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        assertEquals("支付成功", text(result, R.id.text_payResultActivity_result));
        assertTrue(buy.isFinishing());
        result.findViewById(R.id.text_payResultActivity_finish).performClick();
        assertTrue(result.isFinishing());
    }
}
