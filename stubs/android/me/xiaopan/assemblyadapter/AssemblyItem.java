// Stand-in for the me.xiaopan assemblyadapter library, which no registry serves: only the members this app calls.
package me.xiaopan.assemblyadapter;

import android.content.Context;
import android.view.View;

/**
 * One list item of an AssemblyAdapter: its view, found and configured once, then given data per position.
 */
public abstract class AssemblyItem<BEAN, ITEM_FACTORY extends AssemblyItemFactory> {
    private final View convertView;
    private final ITEM_FACTORY itemFactory;
    private BEAN data;
    private int position;

    protected AssemblyItem(View convertView, ITEM_FACTORY itemFactory) {
        if (convertView == null) {
            throw new IllegalArgumentException("convertView is null");
        }
        this.convertView = convertView;
        this.itemFactory = itemFactory;
        convertView.setTag(this);
    }

    protected abstract void onFindViews(View convertView);

    protected abstract void onConfigViews(Context context);

    protected abstract void onSetData(int position, BEAN bean);

    void setData(int position, BEAN data) {
        this.position = position;
        this.data = data;
        onSetData(position, data);
    }

    public BEAN getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public ITEM_FACTORY getItemFactory() {
        return itemFactory;
    }

    public View getConvertView() {
        return convertView;
    }
}
