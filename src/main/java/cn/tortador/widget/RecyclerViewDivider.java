/*
 * Draws a drawable as a separator before every item except the one at adapter position 0, in
 * either a vertical or a horizontal list. getItemOffsets reserves the divider's thickness above
 * each such item (vertical) or to its left (horizontal). onDraw paints the drawable into that
 * reserved gap, spanning the list's padded width or height. Any orientation other than VERTICAL is
 * handled as horizontal.
 */
package cn.tortador.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的分割线，在条目之间画出指定的Drawable
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private int orientation;
    private Drawable divider;
    private int dividerSize;

    public RecyclerViewDivider(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
        // Thickness is the drawable's intrinsic height for vertical lists and its width otherwise.
        // A drawable with no intrinsic size, such as a ColorDrawable, reports -1 and gets 1 pixel.
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        this.dividerSize = size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item gets no gap, so dividers sit only between items.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, dividerSize, 0, 0);
        } else {
            outRect.set(dividerSize, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int w = 0; w < parent.getChildCount(); w++) {
            View child = parent.getChildAt(w);
            if (parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider's bottom edge is the child's top, filling exactly the gap reserved
                // in getItemOffsets.
                int bottom = child.getTop();
                divider.setBounds(parent.getPaddingLeft(), bottom - dividerSize, parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                // The divider's right edge is the child's left, matching the reserved left gap.
                int right = child.getLeft();
                divider.setBounds(right - dividerSize, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
