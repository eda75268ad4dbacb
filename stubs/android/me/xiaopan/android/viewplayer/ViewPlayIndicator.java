// Stand-in for the me.xiaopan viewplayer library, which no registry serves: only the members this app calls.
package me.xiaopan.android.viewplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of indicator images, one per page, the current one selected
 * (its drawable is a selector that shows the selected state).
 */
public class ViewPlayIndicator extends LinearLayout {
    private int indicatorDrawableResId;
    private int indicatorDrawableMargin;

    public ViewPlayIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorDrawableResId(int indicatorDrawableResId) {
        this.indicatorDrawableResId = indicatorDrawableResId;
    }

    /**
     * The space between two indicators, in pixels.
     */
    public void setIndicatorDrawableMargin(int indicatorDrawableMargin) {
        this.indicatorDrawableMargin = indicatorDrawableMargin;
    }

    public void setCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            if (indicatorDrawableResId != 0) {
                imageView.setImageResource(indicatorDrawableResId);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = indicatorDrawableMargin;
            }
            addView(imageView, params);
        }
    }

    public void selected(int position) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int index = position % count;
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
