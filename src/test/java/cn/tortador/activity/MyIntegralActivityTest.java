/*
 * Logs a new account in, saves one review for it, then checks that the points screen shows the
 * rules and a balance of 53. That is the 50 sign-up points plus 3 for the review, worth ￥5.3 at
 * ten points per yuan.
 */
package cn.tortador.activity;

import cn.tortador.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyIntegralActivityTest extends AppTest {

    @Test
    public void showsPointsFromServerAndRules() throws Exception {
        String token = login("13844440001").getToken();
        post("appComment/saveComment.action", "token=" + token + "&gDesc=" + encode("好水") + "&goodsBrandName=" + encode("怡宝"));
        MyIntegralActivity activity = Robolectric.setupActivity(MyIntegralActivity.class);
        waitForText(activity, "10积分可抵扣1元");
        for (String text : new String[]{"我的积分", "53", "可抵扣￥5.3", "新用户注册赠送50积分", "晒单评价一次得3积分"}) {
            waitForText(activity, text);
        }
    }
}
