/*
 * Displays water tickets in a RecyclerView, one row per WaterTicket, through AssemblyAdapter's
 * recycler item factory. createAssemblyItem inflates list_item_water_ticket, and onFindViews
 * caches the icon and count views. onSetData then loads the ticket's icon URL into the MyImageView
 * and writes its count.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.bean.WaterTicket;
import cn.tortador.widget.MyImageView;

import me.xiaopan.assemblyadapter.AssemblyRecyclerItem;
import me.xiaopan.assemblyadapter.AssemblyRecyclerItemFactory;

public class WaterTicketItemFactory
        extends AssemblyRecyclerItemFactory<WaterTicketItemFactory.WaterTicketItem> {
    @Override
    public Class<?> getBeanClass() {
        return WaterTicket.class;
    }

    @Override
    public WaterTicketItem createAssemblyItem(ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the RecyclerView
        // attaches the row itself.
        return new WaterTicketItem(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_water_ticket, parent, false), this);
    }

    public static class WaterTicketItem extends AssemblyRecyclerItem<WaterTicket, WaterTicketItemFactory> {

        private MyImageView imageView;

        private TextView numberTextView;

        protected WaterTicketItem(View convertView, WaterTicketItemFactory factory) {
            super(convertView, factory);
        }

        @Override
        protected void onFindViews(View contentView) {
            imageView = (MyImageView) contentView.findViewById(R.id.image_waterTicketListItem_icon);

            numberTextView = (TextView) contentView.findViewById(R.id.text_waterTicketListItem_number);
        }

        @Override
        protected void onConfigViews(Context context) {

        }

        @Override
        protected void onSetData(int position, WaterTicket waterTicket) {
            imageView.displayImage(waterTicket.getIconUrl());

            // Appending "" turns the number into a String; passing the int alone would pick the
            // setText(int) overload, which looks up a string resource by id.
            numberTextView.setText(waterTicket.getNumber() + "");
        }
    }
}
