/*
 * Image view from the Sketch library that gives every instance one shared set of display options
 * with a transition displayer, so images shown in it use that transition by default.
 */
package cn.tortador.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.xiaopan.sketch.DisplayOptions;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.TransitionImageDisplayer;

public class MyImageView extends SketchImageView {

    private static DisplayOptions defaultDisplayOptions;    // 默认的显示参数

    public MyImageView(Context context) {
        super(context);
        init(null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Built on the first construction and then reused by every later instance.
        if(defaultDisplayOptions == null){
            defaultDisplayOptions = new DisplayOptions();
            defaultDisplayOptions.setImageDisplayer(new TransitionImageDisplayer());
        }

        setDisplayOptions(defaultDisplayOptions);
    }
}
