/*
 * Shared, lazily created helper that shows a short toast with the given text; createToastConfig
 * makes the instance on its first call and returns that same one afterwards.
 */
package cn.tortador.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastCommom {
    private static ToastCommom toastCommom;

    public static ToastCommom createToastConfig() {
        if (toastCommom == null) {
            toastCommom = new ToastCommom();
        }
        return toastCommom;
    }

    public void ToastShow(Context context, ViewGroup root, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
