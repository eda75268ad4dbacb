/*
 * Checks the water ticket screen's two pages, remaining tickets and use history. They are first
 * checked empty for a new account, then after tickets are bought and an order spends some. The
 * token, address and ticket purchase helpers come from the send-water fragment test.
 */
package cn.tortador.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static cn.tortador.fragment.SendWaterFragmentTest.addAddress;
import static cn.tortador.fragment.SendWaterFragmentTest.buyTickets;
import static cn.tortador.fragment.SendWaterFragmentTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyWaterTicketActivityTest extends AppTest {

    private MyWaterTicketActivity open() {
        return Robolectric.buildActivity(MyWaterTicketActivity.class, new Intent(context(), MyWaterTicketActivity.class)).setup().get();
    }

    /**
     * Returns the first view with this id in the screen. List rows share ids, so this reads the
     * first row.
     */
    private static String text(MyWaterTicketActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ticketsAndUseHistoryPagesWithEmptyHints() throws Exception {
        String t = token("13900000001");
        MyWaterTicketActivity empty = open();
        waitForText(empty, "您还没有水票");
        empty.findViewById(R.id.text_myWaterTicketActivity_useHistory).performClick();
        waitForText(empty, "您还没有使用过水票");
        // Clicking the history label selects it and shows that page's empty hint.
        assertTrue(empty.findViewById(R.id.text_myWaterTicketActivity_useHistory).isSelected());

        int address = addAddress(t, "张三");
        buyTickets(t, 2, 5, address);
        // An order for 2 units paid with tickets. History then shows a use of 2, and the remaining
        // count reads 3.
        post("appOrder/saveOrder.action", t + "&goodsId=2&goodsNum=2&piaoType=2&sendTime=today&sendTimeRange=9-11&addressId=" + address);
        // A fresh screen is opened so it loads the new data instead of the empty state.
        MyWaterTicketActivity screen = open();
        waitForText(screen, "剩余水票");
        assertEquals("3", text(screen, R.id.text_waterTicketListItem_number));
        ((ViewPager) screen.findViewById(R.id.pager_myWaterTicketActivity_content)).setCurrentItem(1);
        waitForText(screen, "娃哈哈水票");
        assertEquals("2", text(screen, R.id.text_waterTicketUseHistoryListItem_useNumber));
    }
}
