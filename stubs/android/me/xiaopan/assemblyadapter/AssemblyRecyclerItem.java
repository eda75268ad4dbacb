// Stand-in for the me.xiaopan assemblyadapter library, which no registry serves: only the members this app calls.
package me.xiaopan.assemblyadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One RecyclerView item of an AssemblyRecyclerAdapter: its view, found and configured once,
 * then given data per position (the position is RecyclerView.ViewHolder's own).
 */
public abstract class AssemblyRecyclerItem<BEAN, ITEM_FACTORY extends AssemblyRecyclerItemFactory>
        extends RecyclerView.ViewHolder {
    protected AssemblyRecyclerItem(View convertView, ITEM_FACTORY itemFactory) {
        super(convertView);
    }

    protected abstract void onFindViews(View convertView);

    protected abstract void onConfigViews(Context context);

    protected abstract void onSetData(int position, BEAN bean);

    void setData(int position, BEAN data) {
        onSetData(position, data);
    }

    public View getConvertView() {
        return itemView;
    }
}
