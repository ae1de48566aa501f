// Stand-in for the SmartRefreshLayout 1.1 API (com.scwang.smartrefresh:SmartRefreshLayout), not
// served here: the old-package view of the served refresh-layout-kernel 2.0.5.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
