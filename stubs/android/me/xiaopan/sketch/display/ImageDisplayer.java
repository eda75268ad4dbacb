// Stand-in for the me.xiaopan sketch library, which no registry serves: only the members this app calls.
package me.xiaopan.sketch.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded image into its view.
 */
public interface ImageDisplayer {
    void display(ImageView imageView, Drawable newDrawable);
}
