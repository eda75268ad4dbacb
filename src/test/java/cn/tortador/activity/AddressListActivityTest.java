/*
 * Exercises AddressListActivity against the stub server in its two uses. As a plain list, a left
 * swipe reveals a delete menu and a tap opens editing. As a picker started from the send-water
 * page, it opens the add screen when the list is empty, returns the chosen address as JSON and
 * marks the current address on the next visit. Addresses are created and checked directly through
 * the server helpers, and activity results are passed back by hand with receiveResult.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static cn.tortador.fragment.SendWaterFragmentTest.addAddress;
import static cn.tortador.fragment.SendWaterFragmentTest.data;
import static cn.tortador.fragment.SendWaterFragmentTest.openSendPage;
import static cn.tortador.fragment.SendWaterFragmentTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressListActivityTest extends AppTest {

    @Test
    public void swipeLeftDeletesAfterQuestionAndTapEdits() throws Exception {
        String t = token("13700000001");
        addAddress(t, "张三");
        addAddress(t, "李四");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, new Intent(context(), AddressListActivity.class)).setup().get();
        waitForText(list, "李四");
        ListView listView = (ListView) list.findViewById(R.id.list_addressListActivity_content);
        // Touches at half the first row's height so every event lands on that row.
        float y = listView.getChildAt(0).getHeight() / 2f;
        // Each entry is an action followed by x, and x is also passed as the event time; x goes
        // 300, 200, 100, a leftward drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}}) {
            listView.dispatchTouchEvent(MotionEvent.obtain(0, e[1], e[0], e[1], y, 0));
        }
        // The row's second child is the swipe menu, and its first child is the delete button that
        // raises the confirmation dialog.
        ViewGroup menu = (ViewGroup) ((ViewGroup) listView.getChildAt(0)).getChildAt(1);
        assertTrue(menu.isShown());
        menu.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除这个地址吗？", shadowOf(dialog).getMessage().toString());
        // Confirms with the positive button; the first row, 张三, must be gone after the success
        // toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertNull(findText(listView, "张三"));

        // Tapping the remaining first row starts the edit screen for 李四.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, editIntent).setup().get();
        // Waits for the stored child area to load before reading the name field.
        waitForText(edit, "浦东新区");
        EditText name = (EditText) edit.findViewById(R.id.edit_addAddressActivity_name);
        assertEquals("李四", name.getText().toString());
        name.setText("李小四");
        edit.findViewById(R.id.text_addAddressActivity_confirm).performClick();
        waitFor(edit::isFinishing);
        // Hands the edit screen's result code to the list by hand, after which the new name must
        // appear.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        waitForText(list, "李小四");
        assertEquals(1, data(post("appAddress/findShippingAddress.action", t)).getAsJsonArray().size());  // 删了一个，改了一个
    }

    @Test
    public void pickModeAddsWhenEmptyMarksCurrentAndReturnsJson() throws Exception {
        String t = token("13700000003");
        MainActivity main = openSendPage();
        main.findViewById(R.id.text_sendWaterFragment_address).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        // Advances the looper until the empty load has finished and the next activity is queued.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);  // 没有地址：打开添加地址
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        // The addresses are created through the server while the add screen stays unbuilt; the
        // RESULT_OK below then makes the list show them.
        addAddress(t, "张三");
        addAddress(t, "李四");
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        waitForText(list, "李四");
        ListView listView = (ListView) list.findViewById(R.id.list_addressListActivity_content);
        // Tapping a row in pick mode finishes the list and returns that address as JSON under
        // RETURN_JSON_ADDRESS.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("RETURN_JSON_ADDRESS").contains("\"shipName\":\"张三\""));
        // Passes the pick result back to the home screen, whose address text must then start with
        // the chosen name.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        waitFor(() -> ((TextView) main.findViewById(R.id.text_sendWaterFragment_address)).getText().toString().startsWith("张三"));

        main.findViewById(R.id.text_sendWaterFragment_address).performClick();
        AddressListActivity again = Robolectric.buildActivity(AddressListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitForText(again, "李四");
        ListView rows = (ListView) again.findViewById(R.id.list_addressListActivity_content);
        // Row 0 holds the address just picked and must show the checked flag, row 1 the unchecked
        // one; the check goes by the drawable's resource id.
        for (int i = 0; i < 2; i++) {
            ImageView flag = (ImageView) rows.getChildAt(i).findViewById(R.id.image_addressListItem_checkedFlag);
            assertEquals(i == 0 ? R.drawable.checkbox_address_checked : R.drawable.checkbox_address_unchecked,
                    shadowOf(flag.getDrawable()).getCreatedFromResId());
        }
    }
}
