/*
 * Checks the home screen's four tabs, its login-guarded send tab and the double back press needed
 * to exit. Also checks the first-run path through the guide. The guide preference is written
 * before start: MainActivity then finishes itself and starts the guide. The guide's last page
 * brings the home screen back and stores the flag as false.
 */
package cn.tortador.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.tortador.AppTest;
import cn.tortador.PreferencesManager;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsFourTabsWithHomeFirstAndSendTabNeedsLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (String tab : new String[]{"订水", "送水", "晒单", "我的"}) {
            // The labels are searched from the root view of one tab, so they are found wherever
            // they sit in the layout.
            assertNotNull(tab, findText(activity.findViewById(R.id.text_mainActivity_booking).getRootView(), tab));
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_mainActivity_content);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.text_mainActivity_booking).isSelected());

        // While logged out, the send tab starts login and the pager stays on the first tab.
        activity.findViewById(R.id.text_mainActivity_sendWater).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());

        // 两秒内按两次返回才退出
        activity.onBackPressed();
        waitForToast("再按一次退出");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartShowsGuideWhoseLastPageOpensMain() {
        // commit() writes synchronously, so the flag is stored before the activity starts.
        PreferencesManager.getInstance().getDefaultPreferences(context()).edit().putBoolean("show_guide", true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(main.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager_guideActivity_content);
        // Moving to the last of three pages makes the pager create it; three children means all
        // pages exist.
        pager.setCurrentItem(2);
        waitFor(() -> pager.getChildCount() == 3);
        ImageView last = null;
        // Keeps the last child that has a click listener and treats it as the final page. If none
        // has one, the click below fails on null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (shadowOf(pager.getChildAt(i)).getOnClickListener() != null) last = (ImageView) pager.getChildAt(i);
        }
        last.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The default passed is true, so reading false proves the flag was stored as false.
        assertEquals(false, PreferencesManager.getInstance().getDefaultPreferences(context()).getBoolean("show_guide", true));
    }
}
