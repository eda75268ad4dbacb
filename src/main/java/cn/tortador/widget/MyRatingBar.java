/*
 * Rating bar of five image icons whose selected state shows the current progress. The icons are
 * built in the constructor, sized by the smallStyle attribute. setProgress selects the first
 * progress icons, and in edit mode a tap on an icon sets progress to its position. Progress and
 * edit mode survive state save and restore through SaveState.
 */
package cn.tortador.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tortador.R;

public class MyRatingBar extends LinearLayout{
    private boolean smallStyle; // 是否是小的风格
    private int progress;   // 进度
    private boolean editMode;   // 是否是编辑模式

    public MyRatingBar(Context context) {
        super(context);
        init(null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if(attrs != null){
            // Reads smallStyle and recycles the TypedArray even if reading throws; without attrs,
            // smallStyle stays false.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyRatingBar);
            try {
                smallStyle = typedArray.getBoolean(R.styleable.MyRatingBar_smallStyle, false);
            } finally {
                typedArray.recycle();
            }
        }

        int iconSize;
        int iconMargin;
        if(smallStyle){
            // Converts dp to pixels rounding to the nearest: at density 2.0, 14 dp gives 28.5,
            // truncated to 28 px, and 4 dp gives 8 px; at 1.5, 14 dp gives 21 px.
            iconSize = (int) (14 * getContext().getResources().getDisplayMetrics().density + 0.5);
            iconMargin = (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5);
        }else{
            iconSize = (int) (20 * getContext().getResources().getDisplayMetrics().density + 0.5);
            iconMargin = (int) (10 * getContext().getResources().getDisplayMetrics().density + 0.5);
        }

        for(int w = 0; w < 5; w++){
            // Inflated with this view as parent but not attached, so the params are LinearLayout
            // margin params that can be edited before addView.
            ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_rating_bar, this, false);

            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) imageView.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;

            // Only gaps between icons get a margin, so the row has no leading space.
            if(w > 0){
                layoutParams.leftMargin = iconMargin;
            }

            imageView.setLayoutParams(layoutParams);

            addView(imageView);
        }
    }

    /**
     * 设置进度
     * @param progress 进度
     */
    public void setProgress(int progress){
        // Modulo 6 keeps 0 to 5 as given and wraps larger values (7 becomes 1, 12 becomes 0); a
        // negative value stays negative and selects no icon.
        this.progress = progress % 6;

        for(int w = 0; w < getChildCount(); w++){
            ImageView imageView = (ImageView) getChildAt(w);

            // Icon w is selected when w < progress, so progress 3 selects icons 0, 1 and 2.
            imageView.setSelected(w < this.progress);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the SaveState built by onSaveInstanceState.
        SaveState savedState = (SaveState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        setProgress(savedState.progress);

        // Edit mode is restored after progress and rebuilds each icon's click listener.
        setEditMode(savedState.editMode);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SaveState ss = new SaveState(super.onSaveInstanceState());
        ss.progress = progress;
        ss.editMode = editMode;
        return ss;
    }

    /**
     * 设置编辑模式
     * @param editMode 是否是编辑模式
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        for(int w = 0; w < getChildCount(); w++){
            // Captured per icon, so tapping the third icon sets progress 3.
            final int progress = w + 1;
            ImageView imageView = (ImageView) getChildAt(w);

            if(editMode){
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setProgress(progress);
                    }
                });
                imageView.setClickable(true);
            }else{
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
            }
        }
    }

    /**
     * 是否是编辑模式
     * @return 是返回true
     */
    public boolean isEditMode(){
        return editMode;
    }

    /**
     * 获取进度
     * @return 进度
     */
    public int getProgress() {
        return progress;
    }

    public static class SaveState extends BaseSavedState {
        /**
         * Required by Parcelable so the framework can rebuild the state from a Parcel.
         */
        public static final Creator<SaveState> CREATOR = new Creator<SaveState>() {
            @Override
            public SaveState createFromParcel(Parcel in) {
                return new SaveState(in);
            }

            @Override
            public SaveState[] newArray(int size) {
                return new SaveState[size];
            }
        };
        private int progress;
        private boolean editMode;

        public SaveState(Parcelable superState){
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: superstate, progress, then edit mode as
         * one byte.
         */
        protected SaveState(Parcel in) {
            super(in);
            progress = in.readInt();
            editMode = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
            dest.writeByte((byte) (editMode ? 1 : 0));
        }
    }
}
