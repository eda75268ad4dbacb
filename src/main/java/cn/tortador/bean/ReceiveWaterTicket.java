/*
 * Product entry that sets its own name and icon in the constructor. When jumped to, it opens
 * ReceiveGeneralWaterTicketActivity; it also returns a fixed subtitle and requires login.
 */
package cn.tortador.bean;

import android.app.Activity;
import android.content.Intent;

import cn.tortador.activity.ReceiveGeneralWaterTicketActivity;

public class ReceiveWaterTicket extends WaterProduct {

    public ReceiveWaterTicket() {
        name = "通用水票 ";
        iconUrl = "drawable://2130837602";
    }

    @Override
    public void jump(Activity activity) {
        activity.startActivity(new Intent(activity, ReceiveGeneralWaterTicketActivity.class));
    }

    @Override
    public CharSequence getSubTitle() {
        return "新用户免费领";
    }

    @Override
    public boolean isRequiredLogin() {
        return true;
    }
}
