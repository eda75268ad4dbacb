/*
 * Product entry that sets its own name and icon in the constructor. Jumping opens TopUpActivity;
 * the subtitle is fixed text, and the entry requires login.
 */
package cn.tortador.bean;

import android.app.Activity;
import android.content.Intent;

import cn.tortador.activity.TopUpActivity;

public class TopUpProduct extends WaterProduct {

    public TopUpProduct() {
        name = "充值";
        iconUrl = "drawable://2130837620";
    }

    @Override
    public void jump(Activity activity) {
        activity.startActivity(new Intent(activity, TopUpActivity.class));
    }

    @Override
    public CharSequence getSubTitle() {
        return "返利来了";
    }

    @Override
    public boolean isRequiredLogin() {
        return true;
    }
}
