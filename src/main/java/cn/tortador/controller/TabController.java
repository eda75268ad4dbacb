/*
 * Links tab views to ViewPager pages by index: a click selects the page, and a page change updates
 * which tab looks selected. The send-water tab opens LoginActivity for a result when the user is
 * not logged in. The current page is saved under "currentItem" and read back in activityCreate,
 * which must run before initTabs for the restored page to apply.
 */
package cn.tortador.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.tortador.UserManager;
import cn.tortador.activity.LoginActivity;
import cn.tortador.activity.MainActivity;

/**
 * 选项卡控制器
 */
public class TabController {

    private final Activity activity;
    private View[] tabs;
    private ViewPager contentViewPager;
    private int defaultCurrentItem;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public TabController(Activity activity, ViewPager contentViewPager, View... tabs) {
        this.activity = activity;
        this.contentViewPager = contentViewPager;
        this.tabs = tabs;
    }

    public void activityCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            defaultCurrentItem = savedInstanceState.getInt("currentItem", 0);
        }
    }

    public void initTabs() {
        final View.OnClickListener tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the tab's index in the varargs order, set in initTabs, so initTabs
                // must run before any tab can be clicked.
                int screen = ((Integer) v.getTag()).intValue();
                if (screen == MainActivity.PAGE_SEND_WATER) {
                    if (!UserManager.getInstance(activity).isLogin()) {
                        // Returns without changing the page or the tab selection; the result comes
                        // back to the activity under REQUEST_CODE_LOGIN_SEND_WATER.
                        LoginActivity.launchForResult(activity, MainActivity.REQUEST_CODE_LOGIN_SEND_WATER, LoginActivity.IS_SENDWATER);
                        return;
                    } else {
                        contentViewPager.setCurrentItem(screen);
                    }
                } else {
                    contentViewPager.setCurrentItem(screen);
                }

                // Updates the selection right away on click as well as in onPageSelected, so the
                // tabs match the page even if no page change is reported.
                int id = 0;
                for (View tab : tabs) {
                    tab.setSelected(id == screen);
                    id++;
                }
            }

        };
        int id = 0;
        for (View tab : tabs) {
            tab.setTag(id);
            tab.setOnClickListener(tabClickListener);
            id++;
        }
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int id = 0;
                for (View tab : tabs) {
                    tab.setSelected(id == position);
                    id++;
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

        });
        // A pager already on page 0 reports no page change for setCurrentItem(0), so the first tab
        // is selected by hand below. For a restored page such as 2, onPageSelected fires and
        // selects tab 2.
        contentViewPager.setCurrentItem(defaultCurrentItem);
        if (defaultCurrentItem == 0) {
            tabs[0].setSelected(true);
        }
    }

    public void activitySaveInstanceState(Bundle outState) {
        // Saved under the same key that activityCreate reads back.
        outState.putInt("currentItem", contentViewPager.getCurrentItem());
    }

    /**
     * The wrapper in initTabs reads this field on every event, so the listener may be set before
     * or after initTabs.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

}
