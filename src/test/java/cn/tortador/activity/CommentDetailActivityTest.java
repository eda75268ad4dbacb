/*
 * Covers the review detail screen. One account saves a review and a second account replies to it
 * through the server, then the viewer is logged out. The test opens the detail from the feed tab
 * and replies once to the review and once to the existing reply. Posting while logged out first
 * goes through the login screen. row and reply are helpers shared with other tests in the package.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2000dp tall screen lets lists lay out more rows at once, since a ListView only creates views
 * for rows that fit.
 */
@Config(qualifiers = "h2000dp")
public class CommentDetailActivityTest extends AppTest {

    /** 列表中显示这段文字的那一行 */
    public static View row(Activity activity, String text) {
        // Starts at the view showing the text and climbs parents to the view whose parent is the
        // ListView, which is the row itself. If the text is not inside a list, the climb ends in a
        // cast or null failure.
        View row = findText(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return row;
    }

    /** 在回复页输入并提交，回到详情页 */
    static void reply(CommentDetailActivity detail, String text, String hint) {
        // Consumes the reply screen start, checks its hint, and confirms that an empty reply is
        // refused and the screen stays. It then submits the text. The OK result is handed back to
        // the detail, which must then show the new text.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        EditText edit = (EditText) reply.findViewById(R.id.edit_replyActivity_content);
        assertEquals(hint, edit.getHint().toString());
        reply.findViewById(R.id.text_replyActivity_submit).performClick();
        waitForToast("请输入回复内容");
        assertFalse(reply.isFinishing());
        edit.setText(text);
        reply.findViewById(R.id.text_replyActivity_submit).performClick();
        waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        waitForText(detail, text);
    }

    @Test
    public void replyToReviewAndToAReplyNeedsLoginAndShowsOnReturn() throws Exception {
        post("appComment/saveComment.action", "token=" + login("13500001111").getToken() + "&goodsBrandCode=1&goodsBrandName="
                + encode("农夫山泉") + "&evaluation=5&gDesc=" + encode("桶很干净"));
        // Page 0 with size 1 returns the newest review, which is the one just saved.
        String id = PostCommentActivityTest.data(post("appComment/shaidanPage.action", "pageNum=0&pageSize=1")).getAsJsonObject()
                .getAsJsonArray("goodsCommentList").get(0).getAsJsonObject().get("id").getAsString();
        post("appComment/saveReply.action", "token=" + login("13900002222").getToken() + "&commentId=" + id
                + "&content=" + encode("我家也是订的这个"));
        // Logging out makes the later post click go to login first.
        UserManager.getInstance(context()).logout();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_mainActivity_show).performClick();
        waitForText(main, "桶很干净");
        row(main, "桶很干净").performClick();
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitForText(detail, "我家也是订的这个");
        // Authors appear as masked phones that keep the first three and last four digits.
        assertNotNull(findText(row(detail, "桶很干净"), "135****1111"));

        detail.findViewById(R.id.text_commentDetailActivity_post).performClick();
        Intent loginIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login("13511112222");
        // Feeding OK back from login lets the detail go on to the reply screen, which reply then
        // takes as the next started activity.
        shadowOf(detail).receiveResult(loginIntent, Activity.RESULT_OK, null);
        reply(detail, "我也觉得送得快", "写下你的回复");
        assertNotNull(findText(row(detail, "我也觉得送得快"), "135****2222"));

        row(detail, "我家也是订的这个").findViewById(R.id.text_commentReplyListItem_replyButton).performClick();
        // Replying to a reply puts that reply author's masked phone in the hint. The new row shows
        // both that author and the quoted reply text.
        reply(detail, "哪个师傅送的", "回复 139****2222");
        View answer = row(detail, "哪个师傅送的");
        assertNotNull(findText(answer, "139****2222"));
        assertNotNull(findText(answer, "我家也是订的这个"));
    }
}
