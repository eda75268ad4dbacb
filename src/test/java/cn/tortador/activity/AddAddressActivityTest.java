/*
 * Drives AddAddressActivity against the stub server with a fake location set through
 * LocationClient.setTestLocation, which is cleared after each test. open installs the location and
 * then builds the screen. confirm taps the confirm text and waits for a given toast. The tests
 * cover a located address inside the service area, a location without a street, and the order in
 * which the form refuses bad fields.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static cn.tortador.fragment.SendWaterFragmentTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddAddressActivityTest extends AppTest {
    private AddAddressActivity screen;

    @After
    public void noLocation() {
        // Clears the fake location so it cannot reach later tests.
        LocationClient.setTestLocation(null);
    }

    private AddAddressActivity open(String district, String street) {
        BDLocation location = new BDLocation();
        location.setDistrict(district);
        location.setStreet(street);
        // Set before the screen is built, so the location is in place from the start.
        LocationClient.setTestLocation(location);
        screen = Robolectric.buildActivity(AddAddressActivity.class, new Intent(context(), AddAddressActivity.class)).setup().get();
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void confirm(String refusal) {
        screen.findViewById(R.id.text_addAddressActivity_confirm).performClick();
        // Refusals and success both end in a toast, so one helper serves every check.
        waitForToast(refusal);
    }

    @Test
    public void locateMatchesAreaThenPickedAreaIsSaved() throws Exception {
        // Logs in a user with this phone through the shared helper; the same phone is expected
        // prefilled in the form.
        String t = token("13800000001");
        open("海淀区", "中关村大街");
        // The address is the district followed by the street, and the district selects the
        // matching child area.
        waitFor(() -> "海淀区中关村大街".equals(text(R.id.edit_addAddressActivity_address)) && "海淀区".equals(text(R.id.text_addAddressActivity_childArea)));
        assertEquals("北京市", text(R.id.text_addAddressActivity_mainArea));
        assertEquals("13800000001", text(R.id.edit_addAddressActivity_phone));

        screen.findViewById(R.id.text_addAddressActivity_mainArea).performClick();
        // Index 1 in each dialog: the main area becomes 上海市, the child area first resets to 浦东新区,
        // and the second child picked is saved as 徐汇区 with code 3102.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "浦东新区".equals(text(R.id.text_addAddressActivity_childArea)));
        screen.findViewById(R.id.text_addAddressActivity_childArea).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(R.id.edit_addAddressActivity_address, "徐家汇1号");
        type(R.id.edit_addAddressActivity_name, "王五");
        // The woman box is saved as sex 2, as the final check on the saved record shows.
        screen.findViewById(R.id.checkbox_addAddressActivity_sex_woman).performClick();
        confirm("添加成功");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Posts the token string as the whole form body, then checks the saved record's fields in
        // order.
        assertTrue(post("appAddress/findShippingAddress.action", t).contains("\"provinceName\":\"上海市\",\"city\":3102,\"cityName\":\"徐汇区\",\"placeName\":\"徐家汇1号\",\"sex\":2,\"shipName\":\"王五\""));
    }

    @Test
    public void locationWithoutDistrictOrStreetAsksToFillByHand() {
        token("13800000003");
        open("海淀区", null);
        // A district with a null street is enough to fall back to manual entry.
        waitForToast("无法定位您的地址，请手动填写");
    }

    @Test
    public void eachMissingOrWrongFieldIsRefused() throws Exception {
        token("13800000002");
        open("黄浦区", "外滩");  // 不在服务范围：只填地址
        waitFor(() -> "黄浦区外滩".equals(text(R.id.edit_addAddressActivity_address)));
        assertEquals("北京市", text(R.id.text_addAddressActivity_mainArea));
        // A single space counts as no address.
        type(R.id.edit_addAddressActivity_address, " ");
        confirm("请输入小区名或大厦名");
        // Each step fixes one field and expects the next refusal, which pins the order: address,
        // name, sex, empty phone, phone length.
        type(R.id.edit_addAddressActivity_address, "国贸1号");
        confirm("请输入姓名");
        type(R.id.edit_addAddressActivity_name, "王五");
        confirm("请选择性别");
        screen.findViewById(R.id.checkbox_addAddressActivity_sex_man).performClick();
        type(R.id.edit_addAddressActivity_phone, "");
        confirm("请输入手机号");
        type(R.id.edit_addAddressActivity_phone, "1380000000");
        // Ten digits fail the 11-digit rule.
        confirm("手机号必须是11位");
    }
}
