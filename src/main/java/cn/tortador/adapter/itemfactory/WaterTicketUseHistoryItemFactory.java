/*
 * Renders each WaterTicketUseHistory record as a RecyclerView row with its name, its used count
 * and a date. The factory inflates list_item_water_ticket_use_history. The item finds its three
 * TextViews once in onFindViews, needs no listeners so onConfigViews stays empty, and fills the
 * text on every bind in onSetData.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.bean.WaterTicketUseHistory;

import me.xiaopan.assemblyadapter.AssemblyRecyclerItem;
import me.xiaopan.assemblyadapter.AssemblyRecyclerItemFactory;

public class WaterTicketUseHistoryItemFactory
        extends AssemblyRecyclerItemFactory<WaterTicketUseHistoryItemFactory.WaterTicketUseHistoryItem> {
    @Override
    public Class<?> getBeanClass() {
        return WaterTicketUseHistory.class;
    }

    @Override
    public WaterTicketUseHistoryItem createAssemblyItem(ViewGroup parent) {
        // attachToRoot is false: the RecyclerView attaches the row itself, and the parent here
        // only supplies layout params.
        return new WaterTicketUseHistoryItem(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_water_ticket_use_history, parent, false), this);
    }

    public static class WaterTicketUseHistoryItem
            extends AssemblyRecyclerItem<WaterTicketUseHistory, WaterTicketUseHistoryItemFactory> {

        private TextView nameTextView;
        private TextView useNumberTextView;
        private TextView dateTextView;

        protected WaterTicketUseHistoryItem(View convertView,
                                            WaterTicketUseHistoryItemFactory factory) {
            super(convertView, factory);
        }

        @Override
        protected void onFindViews(View contentView) {
            nameTextView = (TextView) contentView.findViewById(R.id.text_waterTicketUseHistoryListItem_name);

            useNumberTextView = (TextView) contentView.findViewById(R.id.text_waterTicketUseHistoryListItem_useNumber);

            dateTextView = (TextView) contentView.findViewById(R.id.text_waterTicketUseHistoryListItem_date);
        }

        @Override
        protected void onConfigViews(Context context) {

        }

        @Override
        protected void onSetData(int position, WaterTicketUseHistory waterTicketUseHistory) {
            nameTextView.setText(waterTicketUseHistory.getName());

            // The use count is concatenated with "" so setText receives a String; an int argument
            // would be read as a string resource id.
            useNumberTextView.setText(waterTicketUseHistory.getUseNumber() + "");

            // The record supplies the already formatted time string, so the row does no date
            // formatting of its own.
            dateTextView.setText(waterTicketUseHistory.getCreateTimeFormatted());
        }
    }
}
