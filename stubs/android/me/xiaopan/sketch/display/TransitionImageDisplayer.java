// Stand-in for the me.xiaopan sketch library, which no registry serves: only the members this app calls.
package me.xiaopan.sketch.display;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Fades from the view's current image (or nothing) to the new one.
 */
public class TransitionImageDisplayer implements ImageDisplayer {
    private static final int DURATION = 400;

    @Override
    public void display(ImageView imageView, Drawable newDrawable) {
        Drawable oldDrawable = imageView.getDrawable();
        if (oldDrawable instanceof TransitionDrawable) {
            TransitionDrawable transition = (TransitionDrawable) oldDrawable;
            oldDrawable = transition.getDrawable(transition.getNumberOfLayers() - 1);
        }
        if (oldDrawable == null) {
            oldDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{oldDrawable, newDrawable});
        transitionDrawable.setCrossFadeEnabled(true);
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(DURATION);
    }
}
