package cn.tortador.fragment;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.activity.BuyWaterSuccessActivity;
import cn.tortador.activity.MainActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendWaterFragmentTest extends AppTest {
    private MainActivity main;

    /** 用户：地址（返回最后一个的 id），按商品买的水票（余额支付） */
    static String token(String phone) {
        return "token=" + login(phone).getToken();
    }

    static int addAddress(String t, String name, String phone) throws Exception {
        post("appAddress/saveShippingAddress.action", t + "&province=31&city=3101&placeName=" + encode(name + "家")
                + "&shipName=" + encode(name) + "&shipMobilePhone=" + phone + "&sex=1");
        JsonArray list = data(post("appAddress/findShippingAddress.action", t)).getAsJsonArray();
        return list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt();
    }

    static void buyTickets(String t, int goodsId, int n, int addressId) {
        post("appPay/createPayRecord.action", t + "&goodsId=" + goodsId + "&goodsNum=" + n + "&payType=1&zhifuType=2&addressId=" + addressId);
    }

    static com.google.gson.JsonElement data(String reply) {
        return new Gson().fromJson(reply, JsonObject.class).get("data");
    }

    private View openSendPage() {
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_mainActivity_sendWater).performClick();
        long shown = SystemClock.uptimeMillis();  // 刚登录时页面加载两次：可见时一次，300ms 后一次
        waitFor(() -> SystemClock.uptimeMillis() - shown > 300 && !main.findViewById(R.id.hint_sendWaterFragment_hint).isShown());
        waitForText(main, "农夫山泉");
        return main.getWindow().getDecorView();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** 点品牌，等它的水票显示在 rowId 这一行（名称 nameId 以品牌名开头） */
    private void pickProduct(View root, String name, int rowId, int nameId) {
        findText(root, name).performClick();
        waitFor(() -> main.findViewById(rowId).isShown() && (nameId == 0 || text(nameId).startsWith(name)));
    }

    private void pickItem(int id, int item) {
        tap(id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void orderWithBrandTicketUsesTicketsAndResetsForm() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((19 - utcHour + 36) % 24 - 12) * 3600000, "H19"));  // 本地时间 19 点
        try {
            String t = token("13600000001");
            int first = addAddress(t, "张三", "13600000001");
            addAddress(t, "李四", "13600000002");
            buyTickets(t, 1, 3, first);
            post("appPiao/saveLingqu.action", t + "&addressId=" + first);

            View root = openSendPage();
            waitFor(() -> text(R.id.text_sendWaterFragment_address).startsWith("李四"));  // 最后一个地址
            assertEquals("19:00-21:00", text(R.id.text_sendWaterFragment_time));
            assertTrue(text(R.id.text_sendWaterFragment_date).endsWith("今天"));

            pickProduct(root, "农夫山泉", R.id.relative_you_ticket, R.id.tv_productticket_ticket);
            assertEquals("剩余3张", text(R.id.tv_productticket_ticket_desc));
            assertEquals("剩余1张", text(R.id.tv_productticket_ticket_general_desc));
            tap(R.id.image_sendWaterFragment_addButton);
            tap(R.id.image_sendWaterFragment_addButton);
            tap(R.id.image_sendWaterFragment_reduceButton);
            assertEquals("2", text(R.id.text_sendWaterFragment_count));
            pickItem(R.id.text_sendWaterFragment_date, 1);
            assertTrue(text(R.id.text_sendWaterFragment_date).endsWith("明天"));
            pickItem(R.id.text_sendWaterFragment_time, 2);
            assertEquals("13:00-15:00", text(R.id.text_sendWaterFragment_time));
            tap(R.id.relative_spectical_ticket);
            assertTrue(((CheckBox) main.findViewById(R.id.tv_productticket_ticket_checked)).isChecked());

            tap(R.id.text_sendWaterFragment_confirmButton);
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(BuyWaterSuccessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            waitFor(() -> "剩余1张".equals(text(R.id.tv_productticket_ticket_desc)));  // 服务器用掉了两张
            assertEquals("1", text(R.id.text_sendWaterFragment_count));
            assertEquals("选择送水日期", text(R.id.text_sendWaterFragment_date));
            assertEquals("选择送水时间", text(R.id.text_sendWaterFragment_time));
            assertEquals("选择送水地址", text(R.id.text_sendWaterFragment_address));
            JsonObject order = data(post("appMy/findOrderList.action", t)).getAsJsonArray().get(0).getAsJsonObject();
            assertEquals(2, order.get("goodsNum").getAsInt());
            assertTrue(order.get("time").getAsString().endsWith("明天 13:00-15:00"));
            assertTrue(order.get("address").getAsString().contains("李四家"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ticketRowsFollowCountsAndNoTicketsOffersHomePage() throws Exception {
        String t = token("13600000003");
        int address = addAddress(t, "王五", "13600000003");
        buyTickets(t, 4, 2, address);
        buyTickets(t, 2, 1, address);
        View root = openSendPage();

        pickProduct(root, "雀巢", R.id.notongyong_view, R.id.tv_notongyongproductticket_ticket);  // 不通用的品牌只有自己的水票
        assertTrue(main.findViewById(R.id.notongyong_view).isShown());
        assertEquals("雀巢水票", text(R.id.tv_notongyongproductticket_ticket));
        assertEquals("剩余2张", text(R.id.tv_notongyongproductticket_ticket_desc));

        pickProduct(root, "娃哈哈", R.id.relative_you_ticket, R.id.tv_productticket_ticket);  // 只有品牌水票：通用水票一行失效
        assertEquals("剩余1张", text(R.id.tv_productticket_ticket_desc));
        assertEquals("去订购吧", text(R.id.tv_productticket_ticket_general_desc));
        assertTrue(main.findViewById(R.id.tv_productticket_ticket_general_no).isShown());

        pickProduct(root, "怡宝", R.id.relative_no_ticket, 0);  // 没有水票
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_mainActivity_content);
        tap(R.id.btn_toBookingFragment);
        assertEquals(0, pager.getCurrentItem());
        tap(R.id.text_mainActivity_sendWater);
        tap(R.id.text_sendWaterFragment_confirmButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您的账号内无水票，是否先订购水票？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> pager.getCurrentItem() == 0);

        post("appPiao/saveLingqu.action", t + "&addressId=" + address);
        tap(R.id.text_mainActivity_sendWater);
        pickProduct(root, "怡宝", R.id.relative_you_ticket, R.id.tv_productticket_ticket);  // 只有通用水票：品牌一行失效
        assertEquals("剩余1张", text(R.id.tv_productticket_ticket_general_desc));
        assertEquals("去订购吧", text(R.id.tv_productticket_ticket_desc));
        assertTrue(main.findViewById(R.id.tv_productticket_ticket_no).isShown());
    }

    @Test
    public void eachMissingChoiceIsRefused() throws Exception {
        String t = token("13600000004");
        int address = addAddress(t, "赵六", "13600000004");
        buyTickets(t, 2, 3, address);
        View root = openSendPage();
        waitFor(() -> text(R.id.text_sendWaterFragment_address).startsWith("赵六"));

        tap(R.id.text_sendWaterFragment_confirmButton);
        waitForToast("请选择品牌");
        tap(R.id.image_sendWaterFragment_reduceButton);
        waitForToast("不能少于1个哦");
        pickProduct(root, "娃哈哈", R.id.relative_you_ticket, R.id.tv_productticket_ticket);
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitForToast("您还没有选择水票");
        tap(R.id.relative_spectical_ticket);
        for (int i = 0; i < 3; i++) tap(R.id.image_sendWaterFragment_addButton);
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitForToast("水票不足，还有3张");

        tap(R.id.image_sendWaterFragment_reduceButton);
        tap(R.id.image_sendWaterFragment_reduceButton);
        tap(R.id.image_sendWaterFragment_reduceButton);
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitFor(() -> "剩余2张".equals(text(R.id.tv_productticket_ticket_desc)));
        tap(R.id.relative_spectical_ticket);
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitForToast("请选择送水日期");
        pickItem(R.id.text_sendWaterFragment_date, 0);
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitForToast("请选择送水时间");
        pickItem(R.id.text_sendWaterFragment_time, 0);
        tap(R.id.text_sendWaterFragment_confirmButton);
        waitForToast("请选择送水地址");
    }
}
