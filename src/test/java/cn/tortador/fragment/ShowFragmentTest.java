/*
 * Robolectric test of MainActivity's show tab, using AppTest's post helper to seed data. It first
 * adds 15 reviews with a placed order's token and reads the totals from the server. It then checks
 * the header counts and masked phone numbers, and paging by scrolling to the bottom. It also
 * checks that a request past the last page leaves the list alone, the contents of one seeded row,
 * pull-to-refresh, reloading on resume, and that the go button asks for login before opening the
 * send-water history. The static helpers count, scroll and test the ends of the ListView inside
 * the waitFor polling loops.
 */
package cn.tortador.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.tortador.AppTest;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.activity.CommentDetailActivityTest;
import cn.tortador.activity.LoginActivity;
import cn.tortador.activity.MainActivity;
import cn.tortador.activity.PostCommentActivityTest;
import cn.tortador.activity.SendWaterHistoryActivity;
import cn.tortador.widget.MyImageView;
import cn.tortador.widget.MyRatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier makes the screen 2000dp tall, so more rows fit on screen at once.
 */
@Config(qualifiers = "h2000dp")
public class ShowFragmentTest extends AppTest {

    /**
     * Counts data rows only: the cast expects ListView to have wrapped the app's adapter in a
     * HeaderViewListAdapter, and getWrappedAdapter leaves out the header and footer views.
     */
    static int items(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** 像用户那样往上滑，直到最后一项露出来 */
    static boolean toBottom(ListView list) {
        // Each call scrolls 1000px. The check uses the outer adapter's count, which includes
        // headers and footers, so it holds only when the very last view is on screen.
        list.scrollListBy(1000);
        return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
    }

    /** 往下滑，直到第一项整个露出来 */
    static boolean toTop(ListView list) {
        list.scrollListBy(-1000);
        // Position 0 alone is not enough: its top must also be at or below the list's top edge, so
        // the first view is fully shown.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
    }

    @Test
    public void feedShowsReviewsRefreshesPagesAndGoNeedsLogin() throws Exception {
        // Element 0 of placeOrder's result is used as the token. Logging out afterwards makes
        // MainActivity start logged out, which the go-button step at the end relies on.
        String token = PostCommentActivityTest.placeOrder("13522223333")[0];
        UserManager.getInstance(context()).logout();
        for (int i = 0; i < 15; i++) {
            post("appComment/saveComment.action", "token=" + token + "&goodsBrandCode=2&goodsBrandName=" + encode("娃哈哈")
                    + "&evaluation=3&gDesc=" + encode("第" + i + "条"));
        }
        // A pageSize=1 request is enough to read the songRecordNum summary. Its songAmount is the
        // total the header and the fully paged list are checked against.
        JsonObject head = new Gson().fromJson(post("appComment/shaidanPage.action", "pageNum=0&pageSize=1"), JsonObject.class)
                .getAsJsonObject("data").getAsJsonObject("songRecordNum");
        int total = head.get("songAmount").getAsInt();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.text_mainActivity_show).performClick();
        waitForText(main, "累计晒单");
        // The root view is the search scope for every findText below.
        View page = main.findViewById(R.id.text_showListHead_sendCount).getRootView();
        assertEquals(head.get("songNum").getAsString(), ((TextView) main.findViewById(R.id.text_showListHead_sendCount)).getText());
        assertEquals("" + total, ((TextView) main.findViewById(R.id.text_showListHead_commentCount)).getText());
        assertNotNull(findText(page, "135****3333"));
        assertNotNull(findText(page, "第14条"));
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.list_showFragment_content);
        ListView list = pull.getRefreshableView();
        assertEquals(15, items(list));

        // 每滑到最后一项就加载下一页，直到最早的晒单
        int[] seen = {0};
        // scrollListBy reports no scroll-state change, so the test delivers IDLE itself once the
        // bottom shows. seen[0] allows one trigger per list size: at 15 items it fires once and
        // sets seen to 15, then waits until the next page makes the count grow.
        waitFor(() -> {
            if (items(list) == total) return true;
            if (toBottom(list) && items(list) > seen[0]) {
                seen[0] = items(list);
                shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            return false;
        });
        // "送水很及时" is the oldest seeded review, so it sits at the end of the fully loaded list.
        waitFor(() -> toBottom(list) && findText(page, "送水很及时") != null);
        // 到底后再滑：下一页是空的，列表照旧，不盖上“还没有用户晒单”
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The counter caps the wait at 51 polls, so waitFor also ends when the empty text never
        // appears.
        int[] waits = {0};
        waitFor(() -> findText(page, "还没有用户晒单") != null || ++waits[0] > 50);
        assertNull(findText(page, "还没有用户晒单"));
        assertEquals(total, items(list));
        waitFor(() -> toBottom(list) && findText(page, "送水很及时") != null);
        // row returns the list row that contains this text.
        View seeded = CommentDetailActivityTest.row(main, "送水很及时");
        assertNotNull(findText(seeded, "138****1111"));
        assertNotNull(findText(seeded, "送水快"));
        assertNotNull(findText(seeded, "服务好"));
        MyRatingBar stars = (MyRatingBar) seeded.findViewById(R.id.ratingBar_commentListListItem_ratingBar);
        // All five stars are selected for this seeded review.
        for (int i = 0; i < 5; i++) assertTrue(stars.getChildAt(i).isSelected());
        MyImageView picture = (MyImageView) seeded.findViewById(R.id.image_commentListListItem_image1);
        // The picture loads asynchronously, so the test polls for the drawable.
        waitFor(() -> picture.getDrawable() != null);

        // 下拉刷新从第一页重新开始
        waitFor(() -> toTop(list));   // 再按住往下拉，松手
        // Builds a drag at x=50 with events 50ms apart: down at y=10, moves to 40, 60 and then
        // 1500, and release at 1500. The long pull is what starts a refresh on release.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 60, 1500, 1500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 5; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        // A refresh reloads only the first page, so the count falls back from the total to 15.
        waitFor(() -> items(list) == 15 && !pull.isRefreshing());

        // 回到本页时重新从第一页加载，不重复
        controller.pause().resume();
        int[] ticks = {0};
        // Waits up to 51 polls for any change. A count still at 15 shows the reload replaced the
        // rows instead of appending them.
        waitFor(() -> items(list) != 15 || ++ticks[0] > 50);
        assertEquals(15, items(list));

        // 我要晒单：先登录，再打开送水记录
        main.findViewById(R.id.text_showFragment_go).performClick();
        // While logged out, the click starts LoginActivity. receiveResult below answers that same
        // intent.
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login("13522223333");
        // Delivering RESULT_OK after login is what makes the fragment go on to open
        // SendWaterHistoryActivity.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(SendWaterHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
