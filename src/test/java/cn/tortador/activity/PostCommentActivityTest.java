/*
 * Covers the review posting screen. placeOrder creates an order through the server so there is
 * something to review. open starts the screen through its launch method, and pick drives the
 * add-picture dialog. MediaStand answers calls on the media store authority for the camera path.
 * One test adds a gallery picture and two large camera pictures, removes one, then rates, tags and
 * submits. It finds the review at the top of the feed with its images shrunk. The other test
 * checks each refusal on submit and that the rating survives recreation.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.widget.MyRatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class PostCommentActivityTest extends AppTest {

    /** 通过服务器下一个送水订单：保存地址、领通用水票、送 1 桶农夫山泉；返回 {token, 订单id} */
    public static String[] placeOrder(String phone) throws Exception {
        // Saves one address, reads back its id, claims tickets for that address, then orders one
        // unit of product 1 with ticket type 1. Each step needs the token or id from the one
        // before. The first entry of the order list is taken as that order.
        String token = login(phone).getToken();
        post("appAddress/saveShippingAddress.action", "token=" + token + "&province=11&city=1101&shipName=" + encode("张三")
                + "&shipMobilePhone=" + phone + "&placeName=" + encode("建国路1号"));
        String addressId = data(post("appAddress/findShippingAddress.action", "token=" + token)).getAsJsonArray()
                .get(0).getAsJsonObject().get("id").getAsString();
        post("appPiao/saveLingqu.action", "token=" + token + "&addressId=" + addressId);
        post("appOrder/saveOrder.action", "token=" + token + "&goodsId=1&goodsNum=1&piaoType=1&addressId=" + addressId
                + "&sendTime=" + encode("明天") + "&sendTimeRange=" + encode("08:00-10:00"));
        String orderId = data(post("appMy/findOrderList.action", "token=" + token)).getAsJsonArray()
                .get(0).getAsJsonObject().get("id").getAsString();
        return new String[]{token, orderId};
    }

    static JsonElement data(String json) {
        // Parses a server response and returns its data member, or null if it has none.
        return new Gson().fromJson(json, JsonObject.class).get("data");
    }

    /** 像送水记录的“去评价”那样打开评价页 */
    static PostCommentActivity open(int orderId, int goodsId) {
        // launch starts from the given context, here the application. So the started intent is
        // read from the application's shadow, not from an activity.
        PostCommentActivity.launch(context(), orderId, goodsId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PostCommentActivity activity = Robolectric.buildActivity(PostCommentActivity.class, intent).setup().get();
        waitForText(activity, "速度快");   // 商品和标签已显示
        return activity;
    }

    static byte[] png(String name) throws Exception {
        // Fetches the named image from the test server's image folder as raw bytes.
        try (InputStream in = new URL(SERVER.getUrl() + "/img/" + name + ".png").openStream()) {
            return in.readAllBytes();
        }
    }

    /** 点“添加图片”，在对话框里选一项，返回它打开的页面 */
    static Intent pick(PostCommentActivity activity, int which) {
        // In the dialog, index 0 opens the gallery and index 1 the camera, as the tests use them.
        // The started intent is consumed and returned so its result can be fed back.
        activity.findViewById(R.id.button_postCommentActivity_camera).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** 设备上的媒体库：相机意图里的文件 Uri 会先交给它扫描（targetSdk 25） */
    public static class MediaStand extends ContentProvider {
        /**
         * Returns a bundle whose stream extra is a file Uri built from arg, so the path passed in
         * comes back as a file Uri. The other provider methods do nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void postReviewWithPicturesShowsInFeed() throws Exception {
        String[] order = placeOrder("13533334444");
        // Registers MediaStand under the media store authority before the screen opens, so camera
        // file Uris go through it.
        Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
        PostCommentActivity activity = open(Integer.parseInt(order[1]), 1);
        View root = activity.getWindow().getDecorView();
        // Opening for product 1 preselects that brand in the grid and leaves others unchecked.
        assertTrue(((CheckBox) gridItem(root, "农夫山泉").findViewById(R.id.checkbox_checkedGridItem_check)).isChecked());
        assertFalse(((CheckBox) gridItem(root, "娃哈哈").findViewById(R.id.checkbox_checkedGridItem_check)).isChecked());

        // 相册选一张（content Uri），再拍两张大图（相机写进它要的文件），都缩小后显示
        Uri picked = Uri.parse("content://media/external/images/1");
        // The gallery result is a content Uri, so its bytes are registered with the content
        // resolver shadow.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png("photo")));
        shadowOf(activity).receiveResult(pick(activity, 0), Activity.RESULT_OK, new Intent().setData(picked));
        int[] deletes = {R.id.image_postCommentActivity_delete1, R.id.image_postCommentActivity_delete2, R.id.image_postCommentActivity_delete3};
        waitFor(() -> activity.findViewById(deletes[0]).getVisibility() == View.VISIBLE);
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        // A 2400 by 1600 JPEG, well above the 1024 pixel limit checked at the end.
        Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, big);
        for (int i = 1; i < 3; i++) {
            Intent camera = pick(activity, 1);
            // The camera intent names its output file. The test writes the picture there itself,
            // then reports OK with no data.
            try (FileOutputStream o = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                o.write(big.toByteArray());
            }
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
            View delete = activity.findViewById(deletes[i]);
            // Each slot shows its delete button once its picture is loaded, so slot i is awaited
            // before the next pick.
            waitFor(() -> delete.getVisibility() == View.VISIBLE);
        }
        // A fourth add attempt is refused with the three picture limit.
        activity.findViewById(R.id.button_postCommentActivity_camera).performClick();
        waitForToast("最多选三张");
        // Deleting the second picture moves the third one up. The third slot's delete button
        // hides, and slot two gets an image again.
        activity.findViewById(deletes[1]).performClick();
        assertEquals(View.GONE, activity.findViewById(deletes[2]).getVisibility());
        ImageView image2 = (ImageView) activity.findViewById(R.id.image_postCommentActivity_2);
        waitFor(() -> image2.getDrawable() != null);

        // Tapping a tag selects it. Star child 3 is the fourth star, which the feed row must show
        // selected.
        gridItem(root, "态度好").performClick();
        ((MyRatingBar) activity.findViewById(R.id.rating_postCommentActivity_level)).getChildAt(3).performClick();
        ((EditText) activity.findViewById(R.id.edit_postCommentActivity_comment)).setText("水很甜，送得也快");
        activity.findViewById(R.id.text_postCommentActivity_submit).performClick();
        waitFor(activity::isFinishing);
        // Submitting finishes the screen and rewards 3 points.
        waitForToast("评价成功，积分加3分");

        // 晒单页打开，新评价在最前面，带两张上传的图（大图已缩到 1024 以内）
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The home screen started by the finished review screen shows the feed with the new
        // review.
        waitForText(main, "水很甜，送得也快");
        View row = CommentDetailActivityTest.row(main, "水很甜，送得也快");
        assertNotNull(findText(row, "135****4444"));
        assertNotNull(findText(row, "态度好"));
        assertTrue(((MyRatingBar) row.findViewById(R.id.ratingBar_commentListListItem_ratingBar)).getChildAt(3).isSelected());
        ImageView shown2 = (ImageView) row.findViewById(R.id.image_commentListListItem_image2);
        waitFor(() -> shown2.getDrawable() != null);
        // Only two pictures remain, so the third image slot is invisible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.image_commentListListItem_image3).getVisibility());
        JsonArray urls = data(post("appComment/shaidanPage.action", "pageNum=0&pageSize=1")).getAsJsonObject()
                .getAsJsonArray("goodsCommentList").get(0).getAsJsonObject().getAsJsonArray("imagesList");
        // The second uploaded picture came from the camera, so its larger side must have been cut
        // from 2400 to at most 1024.
        BufferedImage uploaded = ImageIO.read(new URL(urls.get(1).getAsString()));
        assertTrue(Math.max(uploaded.getWidth(), uploaded.getHeight()) <= 1024);
    }

    @Test
    public void submitRefusesNoProductNoStarsNoText() throws Exception {
        int orderId = Integer.parseInt(placeOrder("13544445555")[1]);
        // goodsId 0 opens the screen with no brand selected.
        PostCommentActivity noProduct = open(orderId, 0);
        noProduct.findViewById(R.id.text_postCommentActivity_submit).performClick();
        waitForToast("请选择品牌");

        PostCommentActivity activity = open(orderId, 1);
        activity.findViewById(R.id.text_postCommentActivity_submit).performClick();
        waitForToast("请选择评分");
        ((MyRatingBar) activity.findViewById(R.id.rating_postCommentActivity_level)).getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.edit_postCommentActivity_comment)).setText("  ");
        // Text of only spaces counts as empty.
        activity.findViewById(R.id.text_postCommentActivity_submit).performClick();
        waitForToast("请输入评价内容");
        assertFalse(noProduct.isFinishing() || activity.isFinishing());

        // A second screen is built from the same intent. Clicking star index 2 gives a progress of
        // 3, which must survive recreate().
        ActivityController<PostCommentActivity> rotated = Robolectric.buildActivity(PostCommentActivity.class, activity.getIntent()).setup();
        ((MyRatingBar) rotated.get().findViewById(R.id.rating_postCommentActivity_level)).getChildAt(2).performClick();
        assertEquals(3, ((MyRatingBar) rotated.recreate().get().findViewById(R.id.rating_postCommentActivity_level)).getProgress());
    }

    static View gridItem(View root, String text) {
        // Climbs from the text view to the direct child of the GridLayout. It fails with a cast or
        // null error if the text is outside a grid.
        View item = findText(root, text);
        while (!(item.getParent() instanceof GridLayout)) item = (View) item.getParent();
        return item;
    }
}
