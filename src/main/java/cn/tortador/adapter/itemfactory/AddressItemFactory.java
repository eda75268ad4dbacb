/*
 * Builds address list rows for an AssemblyAdapter. The factory matches Address beans and creates
 * AddressItem holders that inflate list_item_address. A single flag given at construction decides
 * whether rows are in selection mode. In that mode each row shows a check mark image that reflects
 * the address's checked state. Views are looked up once in onFindViews and reused by the config
 * and data callbacks.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.bean.Address;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

public class AddressItemFactory extends AssemblyItemFactory<AddressItemFactory.AddressItem>{
    /**
     * When true, rows show the check flag image; when false the image is hidden and onSetData
     * leaves it untouched.
     */
    private boolean selectAddress;

    public AddressItemFactory(boolean selectAddress) {
        this.selectAddress = selectAddress;
    }

    @Override
    public Class<?> getBeanClass() {
        return Address.class;
    }

    @Override
    public AddressItem createAssemblyItem(ViewGroup parent) {
        return new AddressItem(parent, this);
    }

    public static class AddressItem extends AssemblyItem<Address, AddressItemFactory>{
        private TextView nameTextView;
        private TextView phoneTextView;
        private TextView addressTextView;

        private ImageView checkedFlagImageView;

        /**
         * Inflates with attachToRoot false so the parent's layout params apply without adding the
         * row to the parent itself.
         */
        protected AddressItem(ViewGroup parent, AddressItemFactory factory) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address, parent, false), factory);
        }

        @Override
        protected void onFindViews(View itemView) {
            checkedFlagImageView = (ImageView) itemView.findViewById(R.id.image_addressListItem_checkedFlag);
            nameTextView = (TextView) itemView.findViewById(R.id.text_addressListItem_name);
            phoneTextView = (TextView) itemView.findViewById(R.id.text_addressListItem_phone);
            addressTextView = (TextView) itemView.findViewById(R.id.text_addressListItem_address);
        }

        @Override
        protected void onConfigViews(Context context) {
            // Visibility depends only on the factory flag, not on the bound address.
            checkedFlagImageView.setVisibility(getItemFactory().selectAddress ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onSetData(int position, Address data) {
            nameTextView.setText(data.getShipName());
            phoneTextView.setText(data.getShipMobilePhone());
            addressTextView.setText(data.getShowAddress());
            // Only in selection mode is the image switched between the checked and unchecked
            // drawables, according to Address.isChecked.
            if(getItemFactory().selectAddress){
                checkedFlagImageView.setImageResource(data.isChecked() ? R.drawable.checkbox_address_checked : R.drawable.checkbox_address_unchecked);
            }
        }
    }
}
