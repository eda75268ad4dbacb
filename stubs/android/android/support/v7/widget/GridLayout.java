// Stand-in for the support library's gridlayout-v7 (android.support.v7.widget.GridLayout), which no registry serves:
// the framework's android.widget.GridLayout does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Reads framework android: grid attributes, not the library's app: ones.
 */
public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
