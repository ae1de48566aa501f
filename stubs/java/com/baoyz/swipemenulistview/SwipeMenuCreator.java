// Stand-in for SwipeMenuListView 1.3 (com.baoyz.swipemenulistview:library), not served by any registry here.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
