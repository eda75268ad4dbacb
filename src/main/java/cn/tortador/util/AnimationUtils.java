/*
 * Shakes a view sideways briefly to draw the user's attention.
 */
package cn.tortador.util;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    /**
     * 左右晃动一下，用于提醒用户
     */
    public static void shake(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator(7) runs the 0-to-10 pixel offset as seven sine cycles, so the view
        // swings to both sides and ends unshifted.
        animation.setInterpolator(new CycleInterpolator(7));
        animation.setDuration(700);
        view.startAnimation(animation);
    }
}
