/*
 * Base class for the Robolectric tests. It starts one stub API server when the class loads. Before
 * each test it points the app's API and upload hosts at that server, clears two static singletons
 * by reflection and turns the guide off. Helpers advance the main looper until a condition holds,
 * find visible text, log a user in through the stub server's endpoints and post raw forms to it.
 */
package cn.tortador;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import cn.tortador.bean.User;
import cn.tortador.net.MyRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

import static org.junit.Assert.fail;

/**
 * 测试基类：每次运行启动一次服务器替身（127.0.0.1 上的空闲端口），把 api.host / upload.host 指向它，
 * 每个测试前清掉 app 的单例状态。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Port 0 asks for any free port; tests always reach the server through getUrl.
     */
    public static final ApiServer SERVER = ApiServer.start(0);

    @Before
    public void resetApp() throws Exception {
        // 另一套 Robolectric 配置（另一个沙箱）有自己的服务器替身，所以每个测试前都指回本沙箱的
        System.setProperty("api.host", SERVER.getUrl());
        System.setProperty("upload.host", SERVER.getUrl());
        // Cleared so that a login or request queue from one test does not carry into the next.
        setStatic(UserManager.class, "userManager", null);
        setStatic(MyRequest.class, "requestQueue", null);
        // 跳过引导页，需要的测试自己打开
        PreferencesManager.getInstance().getDefaultPreferences(context()).edit().putBoolean("show_guide", false).commit();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** 主线程时钟每次前进 20ms，直到条件成立（Volley 在自己的线程请求，结果交给主线程） */
    public static void waitFor(Callable<Boolean> condition) {
        // Gives up after 15 seconds of wall time. Each round advances the looper by 20 ms, then
        // sleeps 20 ms so background request threads can deliver their results.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or the sleep turns into a test failure.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    public static void waitForText(Activity activity, String text) {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
    }

    public static void waitForToast(String text) {
        // Matches the latest toast text exactly, not by substring.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 找到第一个显示这段文字的可见 TextView */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches by substring and searches depth-first in child order, so the first match in that
        // order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 通过服务器替身登录一个用户，并像 LoginActivity 那样交给 UserManager */
    public static User login(String phone) {
        // Requests a login code, reads it back from the stub server, logs in to get the token from
        // the data field, then fetches the account and attaches the token to the user before
        // handing it to UserManager.
        post("appUser/getRandomCode.action", "phone=" + phone);
        String token = new Gson().fromJson(post("appUser/userLogin.action",
                "userName=" + phone + "&randomCode=" + SERVER.getLastCode(phone)), JsonObject.class).get("data").getAsString();
        User user = new Gson().fromJson(new Gson().fromJson(post("appUser/getUserAccount.action", "token=" + token),
                JsonObject.class).get("data"), User.class);
        user.setToken(token);
        UserManager.getInstance(context()).login(user);
        return user;
    }

    /** 直接向服务器替身发一个表单请求 */
    public static String post(String path, String form) {
        try {
            // Writing to the output stream makes this a POST. The \A delimiter makes next() return
            // the whole body, and an empty body fails with an exception, which becomes an
            // AssertionError.
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.getUrl() + "/" + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * setAccessible lets the helper overwrite private static fields; the null target is right
     * because the fields are static.
     */
    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
