/*
 * Shows each ServiceArea as a single line of text holding its name, using the platform's
 * simple_list_item_1 layout and its text1 view. Unlike the other factories here, the row is
 * inflated inside the item's constructor rather than in createAssemblyItem.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.bean.ServiceArea;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

public class ServiceAreaItemFactory
        extends AssemblyItemFactory<ServiceAreaItemFactory.ServiceAreaItem> {

    @Override
    public Class<?> getBeanClass() {
        return ServiceArea.class;
    }

    @Override
    public ServiceAreaItem createAssemblyItem(ViewGroup parent) {
        return new ServiceAreaItem(parent, this);
    }

    public static class ServiceAreaItem extends AssemblyItem<ServiceArea, ServiceAreaItemFactory> {

        private TextView textView;

        protected ServiceAreaItem(ViewGroup parent, ServiceAreaItemFactory factory) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false), factory);
        }

        @Override
        protected void onFindViews(View itemContentView) {
            // The platform layout inflated in the constructor carries its TextView under the id
            // android.R.id.text1.
            textView = (TextView) itemContentView.findViewById(android.R.id.text1);
        }

        @Override
        protected void onConfigViews(Context context) {

        }

        @Override
        protected void onSetData(int position, ServiceArea serviceArea) {
            // The text is set on every bind, so a recycled row always shows the current area's
            // name.
            textView.setText(serviceArea.getName());

        }
    }

}
