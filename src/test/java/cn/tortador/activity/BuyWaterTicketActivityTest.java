/*
 * Drives the water ticket purchase screen against the test server. Each screen test registers an
 * account with saved addresses and opens the screen for product 1 with a count of 2. It then
 * clicks through quantity, points, address, payment method and confirmation. Totals are compared
 * as displayed strings, so a change in price formatting breaks these assertions. One test checks
 * the order arithmetic with no screen under a comma-decimal locale. The static helpers
 * withAddress, removeAddresses and payResult are package-visible, so other tests in the package
 * can call them.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.bean.BuyTicketOrder;
import cn.tortador.bean.User;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import static cn.tortador.activity.WaterProductDetailActivityTest.*;
import static cn.tortador.fragment.SendWaterFragmentTest.data;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BuyWaterTicketActivityTest extends AppTest {

    /**
     * Logs the phone in and saves one address per given place, in argument order. Every address
     * uses the same province, city, recipient and contact number. The returned user carries the
     * token used for those saves. With no places it only logs in.
     */
    static User withAddress(String phone, String... places) throws Exception {
        User user = login(phone);
        for (String place : places) {
            post("appAddress/saveShippingAddress.action", "token=" + user.getToken() + "&province=11&city=1101&sex=1&shipName="
                    + encode("张三") + "&shipMobilePhone=13900000000&placeName=" + encode(place));
        }
        return user;
    }

    /** 详情页“购买水票”打开的购买页：农夫山泉 2 桶 */
    private static BuyWaterTicketActivity open(String phone, String... places) throws Exception {
        // The extras ask for product 1 with a starting count of 2. At the unit price seen below,
        // 20.0, that shows as ￥40.0.
        withAddress(phone, places);
        Intent intent = new Intent(context(), BuyWaterTicketActivity.class)
                .putExtra("PARAM_REQUIRED_INT_PRODUCT_ID", 1).putExtra("PARAM_REQUIRED_INT_NUMBER", 2);
        BuyWaterTicketActivity buy = Robolectric.buildActivity(BuyWaterTicketActivity.class, intent).setup().get();
        // Waits for the last saved place, because the screen is expected to preselect the most
        // recently added address. places must hold at least one entry, or this indexing fails.
        waitForText(buy, places[places.length - 1]);
        return buy;
    }

    private static boolean checked(BuyWaterTicketActivity buy, int id) {
        return ((CheckBox) buy.findViewById(id)).isChecked();
    }

    @Test
    public void totalFollowsNumberAndPointsAddressCanChangeAndBalancePaysThenSendPageOpens() throws Exception {
        BuyWaterTicketActivity buy = open("13800005301", "建国路88号", "望京西园1号");
        // Count 2 at 20.0 each gives ￥40.0. One add click makes it 3 and ￥60.0.
        assertEquals("￥40.0", text(buy, R.id.text_buyWaterTicketActivity_totalPrice));
        click(buy, R.id.image_buyWaterTicketActivity_addButton);
        assertEquals("3", text(buy, R.id.text_buyWaterTicketActivity_count));
        assertEquals("￥60.0", text(buy, R.id.text_buyWaterTicketActivity_finalTotalPrice));
        // The new account holds 50 points, and turning them on takes off ￥5.0, which is ten points
        // per yuan. So 60.0 − 5.0 = ￥55.0.
        assertEquals("可用积分:50", text(buy, R.id.text_buyWaterTicketActivity_integralExchange));
        click(buy, R.id.layout_buyWaterTicketActivity_integral);
        assertEquals("-￥5.0", text(buy, R.id.text_buyWaterTicketActivity_integralExchange));
        assertEquals("￥55.0", text(buy, R.id.text_buyWaterTicketActivity_finalTotalPrice));

        // Choosing an address starts the address list for a result. The list is built from that
        // exact intent, and its result is fed back by hand, because Robolectric does not pass
        // results between activities on its own.
        click(buy, R.id.layout_buyWaterTicketActivity_address);
        Intent pick = shadowOf(buy).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list_addressListActivity_content);
        // Both saved addresses must be laid out before clicking. Position 0 is the first address
        // saved here, and it replaces the preselected one.
        waitFor(() -> listView.getChildCount() == 2);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        shadowOf(buy).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("建国路88号", text(buy, R.id.text_buyWaterTicketActivity_address));

        // Here the balance option is accepted at a ￥55.0 total, while the next test shows it
        // refused at ￥120.0.
        click(buy, R.id.layout_buyWaterTicketActivity_useSurplus);
        assertTrue(checked(buy, R.id.checkbox_buyWaterTicketActivity_useSurplus));
        click(buy, R.id.text_buyWaterTicketActivity_confirm);
        waitForToast("购买成功");
        assertTrue(buy.isFinishing());
        // After a successful balance payment the screen finishes and starts the home screen on
        // page 1, the second tab. The account then reports 3 tickets, one per unit bought.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager_mainActivity_content)).getCurrentItem());
        assertTrue(post("appUser/getUserAccount.action", "token=" + login("13800005301").getToken()).contains("\"totalPiao\":3"));
    }

    @Test
    public void refusedWithoutPayMethodOrEnoughBalanceWeChatGoesToWeChatAlipayShowsThePayResult() throws Exception {
        BuyWaterTicketActivity buy = open("13800005302", "建国路88号");
        // With no payment method chosen, confirmation is refused with a prompt to pick one.
        click(buy, R.id.text_buyWaterTicketActivity_confirm);
        waitForToast("请选择支付方式");
        // Four add clicks raise the count from 2 to 6, so the total is 6 × 20.0 = ￥120.0, which
        // this account's balance cannot cover.
        for (int i = 0; i < 4; i++) click(buy, R.id.image_buyWaterTicketActivity_addButton);
        assertEquals("￥120.0", text(buy, R.id.text_buyWaterTicketActivity_finalTotalPrice));
        click(buy, R.id.layout_buyWaterTicketActivity_useSurplus);
        waitForToast("您账户的余额不足，不能使用");
        assertFalse(checked(buy, R.id.checkbox_buyWaterTicketActivity_useSurplus));

        // WeChat is absent in this environment, so choosing it and confirming only yields the
        // install prompt.
        click(buy, R.id.layout_buyWaterTicketActivity_useWeiXin);
        click(buy, R.id.text_buyWaterTicketActivity_confirm);
        waitForToast("请先安装微信");

        click(buy, R.id.layout_buyWaterTicketActivity_useAliPay);
        // Selecting Alipay clears the WeChat checkbox, so only one of the two stays chosen.
        assertFalse(checked(buy, R.id.checkbox_buyWaterTicketActivity_useWeiXin));
        assertEquals("支付失败", payResult(buy, R.id.text_buyWaterTicketActivity_confirm));
        assertFalse(buy.isFinishing());
        // Switches the reported payment result to paid. It is reset in finally, so later tests
        // start from the unpaid result even if the assertion fails.
        PayTask.setTestResultPaid(true);
        try {
            assertEquals("支付成功", payResult(buy, R.id.text_buyWaterTicketActivity_confirm));
        } finally {
            PayTask.setTestResultPaid(false);
        }
        // Only the successful payment finishes the purchase screen; the failed one left it open.
        assertTrue(buy.isFinishing());
    }

    @Test
    public void alipayOrderRefusedByServerAsksToTryAgain() throws Exception {
        BuyWaterTicketActivity buy = open("13800005303", "建国路88号");
        removeAddresses("13800005303");  // 地址在别的设备上删了
        // With its selected address gone on the server, the order submission is rejected and the
        // screen stays open for another try.
        click(buy, R.id.layout_buyWaterTicketActivity_useAliPay);
        click(buy, R.id.text_buyWaterTicketActivity_confirm);
        waitForToast("提交订单失败，请重新尝试");
        assertFalse(buy.isFinishing());
    }

    /**
     * Deletes every address the server lists for this phone's account, one request per id. The
     * token comes from a fresh login.
     */
    static void removeAddresses(String phone) {
        String t = "token=" + login(phone).getToken();
        for (JsonElement a : data(post("appAddress/findShippingAddress.action", t)).getAsJsonArray()) {
            post("appAddress/deleteShippingAddress.action", t + "&addressId=" + a.getAsJsonObject().get("id").getAsInt());
        }
    }

    @Test
    public void amountsParseUnderACommaLocaleAndPointsNeverMakeTheTotalNegative() {
        // The default locale is swapped to one that writes decimals with a comma, and it is
        // restored in finally. This checks that parsing and arithmetic do not depend on the
        // locale, and keeps the change from reaching other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            User user = new Gson().fromJson("{\"kuseIntegral\":26,\"totalKuse\":18.5}", User.class);
            // 26 available points convert to 2.6 yuan at ten points per yuan.
            assertEquals(2.6, user.getIntegralExchange(), 0);
            assertEquals(18.5, user.getSurplus(), 0);
            BuyTicketOrder order = new BuyTicketOrder(16.35, 600);
            order.setNumber(3);
            order.setUseIntegral(true);
            order.compute();
            // 3 × 16.35 = 49.05. With points switched on, the final total is asserted to stop at 0
            // rather than go below it.
            assertEquals(49.05, order.getTotalPrice(), 0);
            assertEquals(0, order.getFinalTotalPrice(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** 用支付宝提交，启动支付宝回来后打开的支付结果页，返回它显示的结果 */
    static String payResult(Activity from, int confirmId) {
        // Confirms with whichever method is selected. peek waits for a started activity without
        // consuming it, so the following get still returns that intent for building the result
        // screen.
        click(from, confirmId);
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        click(result, R.id.text_payResultActivity_finish);
        assertTrue(result.isFinishing());
        return text(result, R.id.text_payResultActivity_result);
    }
}
