// Stand-in for the me.xiaopan sketch library, which no registry serves: only the members this app calls.
package me.xiaopan.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows an image by its uri through Sketch, with its DisplayOptions.
 */
public class SketchImageView extends ImageView {
    private DisplayOptions displayOptions;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisplayOptions(DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public void displayImage(String uri) {
        Sketch.with(getContext()).display(uri, this).options(displayOptions).commit();
    }
}
