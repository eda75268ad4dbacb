/*
 * Tests the send-water view in MainActivity against state created on the server, and provides
 * `token`, `addAddress`, `buyTickets`, `data` and `openSendPage` for the history test. Each test
 * logs in, creates addresses and tickets through `post`, and opens the page with `openSendPage`.
 * It then drives brand, count, date, time and ticket choice through the instance helpers, which
 * all act on `main`, so `main` must be assigned first. The tests cover a successful order and the
 * form reset after it, which ticket row each brand shows, and each refusal message in the order
 * the confirm button checks them.
 */
package cn.tortador.fragment;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.activity.BuyWaterSuccessActivity;
import cn.tortador.activity.MainActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendWaterFragmentTest extends AppTest {
    /**
     * Assigned by each test from `openSendPage` before any `tap`, `text` or `pick` call.
     */
    private MainActivity main;

    public static String token(String phone) {
        return "token=" + login(phone).getToken();
    }

    /** 通过服务器加一个上海浦东的地址，返回它的 id */
    public static int addAddress(String t, String name) throws Exception {
        // The place name is the given name plus a suffix; the first test later finds that place
        // name in the order list.
        post("appAddress/saveShippingAddress.action", t + "&province=31&city=3101&placeName=" + encode(name + "家")
                + "&shipName=" + encode(name) + "&shipMobilePhone=13600000000&sex=1");
        JsonArray list = data(post("appAddress/findShippingAddress.action", t)).getAsJsonArray();
        // Takes the last entry of the server's list as the new address.
        return list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt();
    }

    /** 用余额买某品牌的水票 */
    public static void buyTickets(String t, int goodsId, int n, int addressId) {
        // The reply is not checked; callers rely on the ticket counts shown later.
        post("appPay/createPayRecord.action", t + "&goodsId=" + goodsId + "&goodsNum=" + n + "&zhifuType=2&addressId=" + addressId);
    }

    public static JsonElement data(String reply) {
        // Returns the reply's `data` member; Gson gives null when the member is absent.
        return new Gson().fromJson(reply, JsonObject.class).get("data");
    }

    /** 登录后打开送水页，等它加载完（刚登录时可见时加载一次，300ms 后又一次） */
    public static MainActivity openSendPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_mainActivity_sendWater).performClick();
        long shown = SystemClock.uptimeMillis();
        // Waiting only for the hint could end after the first load; the time check keeps the wait
        // going past the second.
        waitFor(() -> SystemClock.uptimeMillis() - shown > 300 && !main.findViewById(R.id.hint_sendWaterFragment_hint).isShown());
        waitForText(main, "农夫山泉");
        return main;
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** 点品牌，等它的水票显示在 rowId 这一行（nameId 的名称以品牌名开头） */
    private void pickProduct(String name, int rowId, int nameId) {
        findText(main.getWindow().getDecorView(), name).performClick();
        // A `nameId` of 0 skips the name check, for rows that show no ticket name.
        waitFor(() -> main.findViewById(rowId).isShown() && (nameId == 0 || text(nameId).startsWith(name)));
    }

    private void pickItem(int id, int item) {
        tap(id);
        // Clicks the item at index `item` in the dialog that the tap just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void refused(String message) {
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitForToast(message);
    }

    @Test
    public void orderWithBrandTicketUsesTicketsAndResetsForm() throws Exception {
        // The default zone is saved here and restored in `finally`, so later tests keep their
        // zone.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes local time 19 o'clock. With utcHour 3: (19 − 3 + 36) % 24 − 12 = −8,
        // and 3 − 8 gives 19 of the day before. With utcHour 15: 40 % 24 − 12 = 4, and 15 + 4 =
        // 19. Adding 36 keeps the sum positive, and the result stays within −12 to 11 hours.
        TimeZone.setDefault(new SimpleTimeZone(((19 - utcHour + 36) % 24 - 12) * 3600000, "H19"));  // 本地 19 点
        try {
            String t = token("13600000001");
            int first = addAddress(t, "张三");
            addAddress(t, "李四");
            buyTickets(t, 1, 3, first);
            // This gives the user one general ticket, which is the general row's count checked
            // below.
            post("appPiao/saveLingqu.action", t + "&addressId=" + first);
            main = openSendPage();
            // The address saved last is the one preselected.
            waitFor(() -> text(R.id.text_sendWaterFragment_address).startsWith("李四"));  // 最后一个地址
            // At local 19:00 the form defaults to the 19:00-21:00 slot and to today.
            assertEquals("19:00-21:00", text(R.id.text_sendWaterFragment_time));
            assertTrue(text(R.id.text_sendWaterFragment_date).endsWith("今天"));

            pickProduct("农夫山泉", R.id.relative_you_ticket, R.id.tv_productticket_ticket);
            assertEquals("剩余3张", text(R.id.tv_productticket_ticket_desc));
            assertEquals("剩余1张", text(R.id.tv_productticket_ticket_general_desc));
            tap(R.id.image_sendWaterFragment_addButton);
            tap(R.id.image_sendWaterFragment_addButton);
            tap(R.id.image_sendWaterFragment_reduceButton);
            // 1 + 1 + 1 − 1 = 2.
            assertEquals("2", text(R.id.text_sendWaterFragment_count));
            // Date item 1 is tomorrow; time item 2 is the 13:00-15:00 slot.
            pickItem(R.id.text_sendWaterFragment_date, 1);
            assertTrue(text(R.id.text_sendWaterFragment_date).endsWith("明天"));
            pickItem(R.id.text_sendWaterFragment_time, 2);
            assertEquals("13:00-15:00", text(R.id.text_sendWaterFragment_time));
            // Chooses the brand ticket row as the ticket to spend.
            tap(R.id.relative_spectical_ticket);

            tap(R.id.text_sendWaterFragment_confirmButton);
            // Confirming waits on the server before the success page starts, so the test polls for
            // it.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            BuyWaterSuccessActivity success = Robolectric.buildActivity(BuyWaterSuccessActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertNotNull(findText(success.findViewById(R.id.text_buyWaterSuccessActivity_finish).getRootView(), "下单成功"));
            // Three brand tickets minus the two ordered leaves one.
            waitFor(() -> "剩余1张".equals(text(R.id.tv_productticket_ticket_desc)));  // 服务器用掉两张
            // After the order the form resets: the count goes back to 1 and date, time and address
            // show their prompts.
            assertEquals("1 选择送水日期 选择送水时间 选择送水地址", text(R.id.text_sendWaterFragment_count) + " " + text(R.id.text_sendWaterFragment_date)
                    + " " + text(R.id.text_sendWaterFragment_time) + " " + text(R.id.text_sendWaterFragment_address));
            String order = post("appMy/findOrderList.action", t);
            // The stored order carries the count, the chosen date and slot, and the second
            // address's place name.
            assertTrue(order.contains("\"goodsNum\":2") && order.contains("明天 13:00-15:00") && order.contains("李四家"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ticketRowsFollowCountsAndNoTicketsOffersHomePage() throws Exception {
        String t = token("13600000003");
        int address = addAddress(t, "王五");
        buyTickets(t, 4, 2, address);
        buyTickets(t, 2, 1, address);
        main = openSendPage();

        // The brand is switched while the first brand's reply is still pending, so that late reply
        // must not replace the newer brand's rows.
        findText(main.getWindow().getDecorView(), "怡宝").performClick();  // 怡宝的水票还在请求中就换成雀巢
        // Goods 4 tickets show in the separate non-general row, with 2 left.
        pickProduct("雀巢", R.id.notongyong_view, R.id.tv_notongyongproductticket_ticket);  // 不通用的品牌
        assertEquals("剩余2张", text(R.id.tv_notongyongproductticket_ticket_desc));
        pickProduct("娃哈哈", R.id.relative_you_ticket, R.id.tv_productticket_ticket);  // 只有品牌水票
        assertEquals("剩余1张", text(R.id.tv_productticket_ticket_desc));
        // No general ticket has been claimed yet, so the general row shows its order prompt.
        assertEquals("去订购吧", text(R.id.tv_productticket_ticket_general_desc));
        assertTrue(main.findViewById(R.id.tv_productticket_ticket_general_no).isShown());

        // A brand with no tickets shows the no-ticket row; 0 skips the name check because that row
        // has no name.
        pickProduct("怡宝", R.id.relative_no_ticket, 0);  // 没有水票
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_mainActivity_content);
        // The no-ticket row's button switches the pager to page 0.
        tap(R.id.btn_toBookingFragment);
        assertEquals(0, pager.getCurrentItem());
        tap(R.id.text_mainActivity_sendWater);
        tap(R.id.text_sendWaterFragment_confirmButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您的账号内无水票，是否先订购水票？", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button also leads to page 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> pager.getCurrentItem() == 0);

        // Once a general ticket is claimed, the brand with no brand tickets shows the ticket row
        // holding only the general count.
        post("appPiao/saveLingqu.action", t + "&addressId=" + address);
        tap(R.id.text_mainActivity_sendWater);
        pickProduct("怡宝", R.id.relative_you_ticket, R.id.tv_productticket_ticket);  // 只有通用水票
        assertEquals("剩余1张", text(R.id.tv_productticket_ticket_general_desc));
        assertEquals("去订购吧", text(R.id.tv_productticket_ticket_desc));
        assertTrue(main.findViewById(R.id.tv_productticket_ticket_no).isShown());
    }

    @Test
    public void eachMissingChoiceIsRefused() throws Exception {
        String t = token("13600000004");
        // Three tickets of goods 2 at the new address.
        buyTickets(t, 2, 3, addAddress(t, "赵六"));
        main = openSendPage();
        waitFor(() -> text(R.id.text_sendWaterFragment_address).startsWith("赵六"));
        // With no brand chosen, this is the first check the confirm button makes.
        refused("请选择品牌");
        tap(R.id.image_sendWaterFragment_reduceButton);
        waitForToast("不能少于1个哦");
        pickProduct("娃哈哈", R.id.relative_you_ticket, R.id.tv_productticket_ticket);
        // A brand is chosen but no ticket row is selected yet.
        refused("您还没有选择水票");
        tap(R.id.relative_spectical_ticket);
        for (int i = 0; i < 3; i++) tap(R.id.image_sendWaterFragment_addButton);
        // The count is now 4 against 3 tickets, and the message states the 3 left.
        refused("水票不足，还有3张");

        for (int i = 0; i < 3; i++) tap(R.id.image_sendWaterFragment_reduceButton);
        // With the count back to 1 the order goes through and spends one ticket (3 → 2); the form
        // then resets, which clears the date, time and address for the checks below.
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitFor(() -> "剩余2张".equals(text(R.id.tv_productticket_ticket_desc)));
        // The ticket row is selected again, so the next check the button reaches is the date.
        tap(R.id.relative_spectical_ticket);
        refused("请选择送水日期");
        pickItem(R.id.text_sendWaterFragment_date, 0);
        refused("请选择送水时间");
        pickItem(R.id.text_sendWaterFragment_time, 0);
        refused("请选择送水地址");
    }
}
