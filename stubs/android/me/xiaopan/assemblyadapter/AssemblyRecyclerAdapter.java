// Stand-in for the me.xiaopan assemblyadapter library, which no registry serves: only the members this app calls.
package me.xiaopan.assemblyadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose items are made by the first added factory that takes the item's data;
 * the view type of an item is the index of its factory.
 */
public class AssemblyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List dataList;
    private final List<AssemblyRecyclerItemFactory> itemFactoryList = new ArrayList<AssemblyRecyclerItemFactory>();

    public AssemblyRecyclerAdapter(List dataList) {
        this.dataList = dataList;
    }

    public void addItemFactory(AssemblyRecyclerItemFactory itemFactory) {
        itemFactoryList.add(itemFactory);
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = dataList.get(position);
        for (int i = 0; i < itemFactoryList.size(); i++) {
            if (itemFactoryList.get(i).isAssignableFrom(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No AssemblyRecyclerItemFactory takes position " + position + ": " + item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AssemblyRecyclerItem item = itemFactoryList.get(viewType).createAssemblyItem(parent);
        item.onFindViews(item.getConvertView());
        item.onConfigViews(parent.getContext());
        return item;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AssemblyRecyclerItem) holder).setData(position, dataList.get(position));
    }
}
