/*
 * Robolectric tests for the free general-ticket claim page, checked against the server that `post`
 * and `login` reach. The first test enters through a home tile that forces a login, saves
 * addresses and claims the ticket. It then follows the success page on to MainActivity and reads
 * the account total back from the server. The second test opens the page with no saved address and
 * checks that the claim is refused.
 */
package cn.tortador.activity;

import android.content.Intent;
import android.widget.ImageView;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static cn.tortador.activity.BuyWaterTicketActivityTest.withAddress;
import static cn.tortador.activity.WaterProductDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveGeneralWaterTicketActivityTest extends AppTest {

    @Test
    public void freeTileShowsRulesAndLastAddressAndConfirmShowsSuccessThenSendPage() throws Exception {
        // Row index 2 is the third home row; passing a phone makes `tapTile` answer the login
        // step, so this is the intent of the page opened after login.
        Intent intent = tapTile(2, R.id.layout_product_product1, "13800005401");
        // Addresses are saved before the activity is built, because the page loads them while it
        // starts; the page is expected to show the later of the two.
        withAddress("13800005401", "望京西园1号", "建国路88号");
        ReceiveGeneralWaterTicketActivity receive = Robolectric.buildActivity(ReceiveGeneralWaterTicketActivity.class, intent).setup().get();
        waitForText(receive, "每位用户限领1张通用水票");
        waitForText(receive, "北京市朝阳区建国路88号");
        // The image is set some time after setup, so the test polls for it instead of asserting at
        // once.
        waitFor(() -> ((ImageView) receive.findViewById(R.id.iv_receive_general_water)).getDrawable() != null);
        click(receive, R.id.text_receiveGeneralWaterTicketFragment_confirm);
        waitForText(receive, "领取成功");
        click(receive, R.id.text_receiveGeneralWaterTicketSuccessFragment_send);
        Intent main = shadowOf(receive).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("PARAM_OPTIONAL_INT_PAGE", 0));
        // A `totalPiao` of 1 shows that the server granted exactly one ticket.
        assertTrue(post("appUser/getUserAccount.action", "token=" + login("13800005401").getToken()).contains("\"totalPiao\":1"));
    }

    @Test
    public void noAddressIsRefused() {
        // Only a login, with no address, so confirming has nothing to send.
        login("13800005402");
        ReceiveGeneralWaterTicketActivity receive = Robolectric.buildActivity(ReceiveGeneralWaterTicketActivity.class,
                new Intent(context(), ReceiveGeneralWaterTicketActivity.class)).setup().get();
        waitForText(receive, "每位用户限领1张通用水票");
        click(receive, R.id.text_receiveGeneralWaterTicketFragment_confirm);
        waitForToast("请选择地址");
        // The claim button text is still on screen, so the page never moved on to the success
        // view.
        assertNotNull(findText(receive.getWindow().getDecorView(), "立即领取"));
    }
}
