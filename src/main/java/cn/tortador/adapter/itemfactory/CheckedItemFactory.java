/*
 * Builds grid cells for Checked beans, showing a label and a CheckBox, with widths chosen so that
 * columnCount cells fill the screen. A click on a labelled cell calls the factory's EventListener
 * with the position, the bean and that cell's CheckBox. The one-argument constructor installs a
 * listener with an empty body, so clicks reach it but change nothing. The three-argument
 * constructor supplies the caller's listener and a text color, and only then does any state change
 * on click.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.bean.Checked;
import cn.tortador.util.DeviceUtils;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

public class CheckedItemFactory extends AssemblyItemFactory<CheckedItemFactory.CheckedItem>{
    private EventListener eventListener;
    /**
     * null means keep the layout's text color; only the three-argument constructor sets it.
     */
    private Integer textColor;

    private int columnCount;

    public interface EventListener {
        void onClickCheck(int position, Checked checked, CheckBox checkBox);
    }

    public CheckedItemFactory(int columnCount){
        this.columnCount = columnCount;
        // Empty default handler: clicks are accepted but neither the bean nor the CheckBox
        // changes.
        this.eventListener = new EventListener() {
            @Override
            public void onClickCheck(int position, Checked checked, CheckBox checkBox) {
            }
        };
    }

    /**
     * The int color is boxed into textColor, so after this constructor a color is always applied.
     * A null listener makes cells ignore clicks.
     */
    public CheckedItemFactory(int columnCount, int textColor, EventListener eventListener){
        this.columnCount = columnCount;
        this.textColor = textColor;
        this.eventListener = eventListener;
    }

    @Override
    public Class<?> getBeanClass() {
        return Checked.class;
    }

    @Override
    public boolean isAssignableFrom(Object o) {
        return o instanceof Checked;
    }

    @Override
    public CheckedItem createAssemblyItem(ViewGroup parent) {
        return new CheckedItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_checked, parent, false), this);
    }

    public static class CheckedItem extends AssemblyItem<Checked, CheckedItemFactory>{
        private TextView nameTextView;
        private CheckBox checkBox;

        protected CheckedItem(View convertView, CheckedItemFactory factory) {
            super(convertView, factory);
        }

        @Override
        protected void onFindViews(View itemView) {
            nameTextView = (TextView) itemView.findViewById(R.id.text_checkedGridItem_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_checkedGridItem_check);
        }

        @Override
        protected void onConfigViews(Context context) {
            ViewGroup.LayoutParams layoutParams = getConvertView().getLayoutParams();
            // Each cell gets (screen width - (columnCount + 1) * 1dp) / columnCount pixels. For
            // example, 1080px, 4 columns and 1dp = 3px give (1080 - 15) / 4 = 266px after integer
            // division.
            layoutParams.width = (context.getResources().getDisplayMetrics().widthPixels - (getItemFactory().columnCount+1)* DeviceUtils.dp2px(context, 1)) / getItemFactory().columnCount;
            getConvertView().setLayoutParams(layoutParams);
            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Checked checked = getData();
                    // Clicks on beans with a null label are dropped. The bean comes from getData
                    // at click time, not from when the listener was set.
                    if(checked.getCheckedLabel() != null && getItemFactory().eventListener != null){
                        getItemFactory().eventListener.onClickCheck(getPosition(), checked, checkBox);
                    }
                }
            });
            // Applied only when a color was supplied through the three-argument constructor.
            if(getItemFactory().textColor != null){
                nameTextView.setTextColor(getItemFactory().textColor);
            }
        }

        @Override
        protected void onSetData(int position, Checked checked) {
            nameTextView.setText(checked.getCheckedLabel());
            // The box state comes from the bean on every bind, so what the grid shows follows the
            // data.
            checkBox.setChecked(getData().isChecked());
        }
    }
}
