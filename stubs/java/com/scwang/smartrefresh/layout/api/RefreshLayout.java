// Stand-in for the SmartRefreshLayout 1.1 API (com.scwang.smartrefresh:SmartRefreshLayout), not
// served here: the old-package view of the served refresh-layout-kernel 2.0.5.
package com.scwang.smartrefresh.layout.api;

/**
 * The members of the 1.1 RefreshLayout that the app calls; SmartRefreshLayout implements them by
 * handing on to the 2.x kernel.
 */
public interface RefreshLayout {

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMoreWithNoMoreData();
}
