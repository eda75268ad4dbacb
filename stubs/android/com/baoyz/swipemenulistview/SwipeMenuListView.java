// Stand-in for the com.baoyz swipemenulistview library, which no registry serves: only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows show their menu (made by the SwipeMenuCreator) beside the row when swiped
 * horizontally in the swipe direction, and hide it when swiped back, on a tap elsewhere or after a
 * menu button's click. A tap on a menu button calls the OnMenuItemClickListener; a tap on the row
 * itself stays an item click.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private boolean superCancelled;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Set it before setAdapter: the rows of the adapter set afterwards get a menu.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter != null && menuCreator != null ? new MenuAdapter(adapter) : adapter);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        openPosition = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuCreator != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                startGesture(ev);
            } else if (action == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
                swiping = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuCreator == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                }
                if (swiping) {
                    cancelSuper(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping || isHorizontalSwipe(ev)) {
                    swiping = false;
                    finishSwipe(ev.getX() - downX);
                    cancelSuper(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
        superCancelled = false;
        if (openPosition != INVALID_POSITION) {
            SwipeRow row = rowAt(downPosition);
            boolean onOpenMenu = row != null && row.position == openPosition
                    && downX >= row.getLeft() + row.menuLayout.getLeft();
            if (!onOpenMenu) {
                closeMenu();
            }
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void finishSwipe(float dx) {
        SwipeRow row = rowAt(downPosition);
        if (row == null) {
            return;
        }
        if (dx * swipeDirection < 0) {
            closeMenu();
            openPosition = row.position;
            // The menu appears at once by turning visible, unlike the library, where the row
            // content and menu slide with the finger and animate open and shut.
            row.menuLayout.setVisibility(VISIBLE);
        } else {
            closeMenu();
        }
    }

    private void cancelSuper(MotionEvent ev) {
        if (!superCancelled) {
            superCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    private SwipeRow rowAt(int flatPosition) {
        if (flatPosition == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(flatPosition - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRow) {
                ((SwipeRow) child).menuLayout.setVisibility(GONE);
            }
        }
    }

    private void onMenuButtonClick(SwipeRow row, int index) {
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        // The listener's return value is ignored here and the menu always closes. In the library,
        // returning true keeps the menu open and only false closes it.
        closeMenu();
    }

    /**
     * A row: the adapter's own view, then its menu buttons (hidden until swiped open).
     */
    private class SwipeRow extends LinearLayout {
        final SwipeMenu menu;
        final LinearLayout menuLayout;
        View content;
        int position;

        SwipeRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            menu = new SwipeMenu();
            menuCreator.create(menu);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(HORIZONTAL);
            menuLayout.setVisibility(GONE);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                // The button here only draws the item's background, unlike the library, whose menu
                // buttons show the item's icon and title.
                View button = new View(context);
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(SwipeRow.this, index);
                    }
                });
                int width = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
                menuLayout.addView(button,
                        new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        void setContent(View newContent) {
            if (newContent == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            if (newContent.getParent() instanceof ViewGroup) {
                ((ViewGroup) newContent.getParent()).removeView(newContent);
            }
            ViewGroup.LayoutParams params = newContent.getLayoutParams();
            int height = params != null && params.height > 0 ? params.height : LinearLayout.LayoutParams.WRAP_CONTENT;
            addView(newContent, 0, new LinearLayout.LayoutParams(0, height, 1f));
            content = newContent;
        }
    }

    /**
     * Wraps the app's adapter: each row becomes a SwipeRow around the app's view.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            row.position = position;
            row.menuLayout.setVisibility(position == openPosition ? VISIBLE : GONE);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
