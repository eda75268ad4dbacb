/*
 * Hosts the four-page home screen: a ViewPager filled with the booking, send-water, show and
 * user-center fragments, with a TabController tying the four tab views to it. On first run, when
 * the show_guide preference is true or absent, it hands over to GuideActivity and finishes before
 * any pager or tab setup. Other screens change the visible page in two ways. The static launch
 * helpers start this activity with a page extra, which onCreate or onNewIntent apply.
 * switchToBookingPage reaches the live instance through a static weak reference that onCreate sets
 * and onDestroy clears.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.PreferencesManager;
import cn.tortador.R;
import cn.tortador.adapter.MyFragmentPagerAdapter;
import cn.tortador.controller.DoubleClickExitController;
import cn.tortador.controller.TabController;
import cn.tortador.fragment.BookingFragment;
import cn.tortador.fragment.SendWaterFragment;
import cn.tortador.fragment.ShowFragment;
import cn.tortador.fragment.UserCenterFragment;

import java.lang.ref.WeakReference;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 首页，四个选项卡：0 订水，1 送水（需要登录），2 晒单，3 我的
 */
@InjectContentView(R.layout.activity_main)
@InjectParentMember
public class MainActivity extends MyActivity {
    /**
     * Optional intent extra with the page index; switchPage reads it only when the key is present.
     */
    private static final String PARAM_OPTIONAL_INT_PAGE = "PARAM_OPTIONAL_INT_PAGE";
    /**
     * onActivityResult moves to the send-water page only when this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_LOGIN_SEND_WATER = 101;  // TabController里登录页面的请求码

    /**
     * Page indices follow the order of the fragments given to the adapter in onCreate: 0 booking,
     * 1 send water, 2 show, 3 user center.
     */
    private static final int PAGE_BOOKING = 0;
    public static final int PAGE_SEND_WATER = 1;
    private static final int PAGE_SHOW = 2;

    /** 当前的首页，供静态方法切换页面 */
    private static WeakReference<MainActivity> currentReference;

    @InjectView(R.id.pager_mainActivity_content)
    private ViewPager viewPager;
    @InjectView(R.id.text_mainActivity_booking)
    private View bookingTabView;
    @InjectView(R.id.text_mainActivity_sendWater)
    private View sendWaterTabView;
    @InjectView(R.id.text_mainActivity_show)
    private View showTabView;
    @InjectView(R.id.text_mainActivity_my)
    private View myTabView;

    private TabController tabController;
    private DoubleClickExitController doubleClickExitController = new DoubleClickExitController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 第一次启动先显示引导页，引导页的最后一张图会再打开首页
        if (PreferencesManager.getInstance().getDefaultPreferences(getBaseContext()).getBoolean("show_guide", true)) {
            // A missing preference also counts as true. Returning here leaves tabController null,
            // which onSaveInstanceState checks for, and leaves currentReference unset.
            startActivity(new Intent(getBaseContext(), GuideActivity.class));
            finish();
            return;
        }

        // Set only after the guide check, so an instance that redirected and finished is never
        // reachable from switchToBookingPage.
        currentReference = new WeakReference<MainActivity>(this);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                new BookingFragment(),
                new SendWaterFragment(),
                new ShowFragment(),
                new UserCenterFragment()
        ));

        tabController = new TabController(this, viewPager, bookingTabView, sendWaterTabView, showTabView, myTabView);
        tabController.activityCreate(savedInstanceState);
        tabController.initTabs();

        // A recreated activity does not apply the launching intent's page extra again; only a
        // fresh start does.
        if (savedInstanceState == null) {
            switchPage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the page request delivered to the
        // existing instance.
        setIntent(intent);
        switchPage(intent);
    }

    /**
     * 根据参数切换页面
     */
    private void switchPage(Intent intent) {
        if (intent != null && intent.hasExtra(PARAM_OPTIONAL_INT_PAGE) && viewPager != null) {
            // The default is never used because hasExtra was checked first. The int goes straight
            // to the pager, e.g. launchToShowPage sends 2 and the show page appears.
            viewPager.setCurrentItem(intent.getIntExtra(PARAM_OPTIONAL_INT_PAGE, PAGE_BOOKING));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabController != null) {
            tabController.activitySaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN_SEND_WATER) {
            if (resultCode == RESULT_OK) {
                viewPager.setCurrentItem(PAGE_SEND_WATER);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // backPressed decides whether this press counts as the confirming one. Only then does the
        // activity close; otherwise a toast asks for another press.
        if (doubleClickExitController.backPressed()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps an older instance being destroyed from clearing a reference
        // that a newer instance already replaced.
        if (currentReference != null && currentReference.get() == this) {
            currentReference = null;
        }
        super.onDestroy();
    }

    /**
     * 切换到订水页
     */
    public static void switchToBookingPage() {
        // Does nothing when no home screen is alive or its pager is unset.
        MainActivity mainActivity = currentReference != null ? currentReference.get() : null;
        if (mainActivity != null && mainActivity.viewPager != null) {
            mainActivity.viewPager.setCurrentItem(PAGE_BOOKING);
        }
    }

    /**
     * 打开首页并切换到送水页
     */
    public static void launchToSendPage(Activity activity) {
        launchToPage(activity, PAGE_SEND_WATER);
    }

    /**
     * 打开首页并切换到晒单页
     */
    public static void launchToShowPage(Activity activity) {
        launchToPage(activity, PAGE_SHOW);
    }

    private static void launchToPage(Activity activity, int page) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(PARAM_OPTIONAL_INT_PAGE, page);
        // CLEAR_TOP removes activities above an existing home screen, and SINGLE_TOP hands the
        // intent to it through onNewIntent instead of creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
