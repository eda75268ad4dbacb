/*
 * A TextView with the three standard constructors, so it can be built in code or inflated from
 * XML, plus setData, which just sets the text.
 */
package cn.tortador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView2 extends TextView {
    public MyTextView2(Context context) {
        super(context);
    }

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(String data) {
        setText(data);
    }
}
