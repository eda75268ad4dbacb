// Stand-in for the me.xiaopan assemblyadapter library, which no registry serves: only the members this app calls.
package me.xiaopan.assemblyadapter;

import android.view.ViewGroup;

/**
 * Makes the list items of one kind of data for an AssemblyAdapter.
 */
public abstract class AssemblyItemFactory<ITEM extends AssemblyItem> {

    /**
     * The class of the data this factory shows.
     */
    public abstract Class<?> getBeanClass();

    /**
     * Whether this factory shows the given data; by default when it is an instance of getBeanClass().
     */
    public boolean isAssignableFrom(Object itemObject) {
        return itemObject != null && getBeanClass().isInstance(itemObject);
    }

    public abstract ITEM createAssemblyItem(ViewGroup parent);
}
