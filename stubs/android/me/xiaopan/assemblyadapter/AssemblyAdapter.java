// Stand-in for the me.xiaopan assemblyadapter library, which no registry serves: only the members this app calls.
package me.xiaopan.assemblyadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose items are made by the first added factory that takes the item's data;
 * the view type of an item is the index of its factory.
 */
public class AssemblyAdapter extends BaseAdapter {
    private List dataList;
    private final List<AssemblyItemFactory> itemFactoryList = new ArrayList<AssemblyItemFactory>();

    public AssemblyAdapter(List dataList) {
        this.dataList = dataList;
    }

    public void addItemFactory(AssemblyItemFactory itemFactory) {
        itemFactoryList.add(itemFactory);
    }

    @SuppressWarnings("unchecked")
    public void append(Collection dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        if (this.dataList == null) {
            this.dataList = new ArrayList(dataList.size());
        }
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, itemFactoryList.size());
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        for (int i = 0; i < itemFactoryList.size(); i++) {
            if (itemFactoryList.get(i).isAssignableFrom(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No AssemblyItemFactory takes position " + position + ": " + item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AssemblyItem item;
        if (convertView == null || !(convertView.getTag() instanceof AssemblyItem)) {
            AssemblyItemFactory itemFactory = itemFactoryList.get(getItemViewType(position));
            item = itemFactory.createAssemblyItem(parent);
            item.onFindViews(item.getConvertView());
            item.onConfigViews(parent.getContext());
        } else {
            item = (AssemblyItem) convertView.getTag();
        }
        item.setData(position, getItem(position));
        return item.getConvertView();
    }
}
