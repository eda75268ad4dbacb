// Stand-in for the com.baoyz swipemenulistview library, which no registry serves: only the members this app calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
