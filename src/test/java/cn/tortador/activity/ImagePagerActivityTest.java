/*
 * Uploads three images to the test server under one attachment key, saves a review that refers to
 * that key, and taps the review's third picture in the feed tab. The image pager started by the
 * tap must hold all three pictures, open on the tapped one, and eventually show a drawable on
 * every page it has created.
 */
package cn.tortador.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.util.HttpPostUploadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class ImagePagerActivityTest extends AppTest {

    @Test
    public void tapOnAReviewPictureOpensThePagerAtThatPicture() throws Exception {
        String token = login("13555556666").getToken();
        for (String name : new String[]{"a", "b", "c"}) {
            File file = new File(context().getFilesDir(), name + ".png");
            // Each picture is fetched from the test server's image folder and written to app
            // storage, because the upload reads it from a file path.
            Files.write(file.toPath(), PostCommentActivityTest.png(name));
            assertTrue(HttpPostUploadUtil.formUpload(SERVER.getUrl() + "/attachmentController/uploadAjax.action",
                    Collections.singletonMap("attachRelaId", "pager"), Collections.singletonMap("attachFile", file.getPath())));
        }
        // imagesPath holds the same key used as attachRelaId above, which ties the three uploads
        // to this review.
        post("appComment/saveComment.action", "token=" + token + "&goodsBrandCode=3&goodsBrandName=" + encode("怡宝")
                + "&evaluation=5&imagesPath=pager&gDesc=" + encode("三张图"));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_mainActivity_show).performClick();
        waitForText(main, "三张图");
        CommentDetailActivityTest.row(main, "三张图").findViewById(R.id.image_commentListListItem_image3).performClick();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager_imagePagerActivity_content);
        assertEquals(3, viewPager.getAdapter().getCount());
        // Index 2 is the third image, the one tapped.
        assertEquals(2, viewPager.getCurrentItem());
        // Pages load their images asynchronously, so this waits until at least one page exists and
        // every created page has a drawable. A ViewPager only creates pages near the current one,
        // so not all three need to be present.
        waitFor(() -> {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                if (((ImageView) viewPager.getChildAt(i)).getDrawable() == null) return false;
            }
            return viewPager.getChildCount() > 0;
        });
    }
}
