/*
 * Walks through a first-run launch under Robolectric. It forces show_guide on, starts the
 * package's launcher activity and, if that activity finished after starting another, builds the
 * guide screen. It then pages to the last guide page, clicks the first clickable child and builds
 * the activity that click starts. Finally it advances the main looper until visible text contains
 * the yen sign, then prints the home window's visible text as an indented tree.
 */
package cn.tortador;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * README 的启动命令：在 Robolectric 里像第一次安装那样启动清单里的启动页，对着服务器替身，
 * 打印每个屏幕显示的文字（引导页点到最后一张，进入首页，等首页数据到了再打印）。
 * mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        // Overrides the base reset, which turns the guide off before every test.
        PreferencesManager.getInstance().getDefaultPreferences(context()).edit().putBoolean("show_guide", true).commit();
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity activity = start(launch);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Without the guide redirect, the launch activity is already the home screen and is used
        // as it is.
        if (activity.isFinishing() && next != null) {
            activity = start(next);
            ViewPager guidePager = (ViewPager) activity.findViewById(R.id.pager_guideActivity_content);
            guidePager.setCurrentItem(guidePager.getAdapter().getCount() - 1);
            // Advances the looper until some child of the pager has a click listener, then clicks
            // the first such child.
            waitFor(() -> clickable(guidePager) != null);
            clickable(guidePager).performClick();
            activity = start(shadowOf(activity).getNextStartedActivity());
        }
        Activity home = activity;
        // The yen sign is the signal that home data has arrived and been drawn.
        waitFor(() -> findText(home.getWindow().getDecorView(), "￥") != null);
        // 加载提示至少显示一会儿，再淡出
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("== " + home.getClass().getSimpleName() + " (" + SERVER.getUrl() + ")");
        print(home.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        System.out.println("== " + intent.getComponent().getShortClassName() + " starts");
        try {
            // setup() runs the lifecycle through resume and makes the window visible, so the
            // returned activity has its views in place.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View clickable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shadowOf(group.getChildAt(i)).getOnClickListener() != null) return group.getChildAt(i);
        }
        return null;
    }

    private static void print(View view, String indent) {
        // Invisible or gone views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            System.out.println(indent + "[ViewPager: " + ((ViewPager) view).getAdapter().getCount() + " 页]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // ViewPager 只打印当前页
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    print(child, indent);
                }
            }
        }
    }
}
