/*
 * Declares the first-page and next-page loading calls, each handed the RefreshLayout driving it.
 */
package com.fenbetia.common.ui.sharingcircle.adapter;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface SharingListDataI {
    void initData(RefreshLayout refreshLayout);

    void loadMoreData(RefreshLayout refreshLayout);
}
