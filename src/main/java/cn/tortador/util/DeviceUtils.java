/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel.
 */
package cn.tortador.util;

import android.content.Context;

public class DeviceUtils {
    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
