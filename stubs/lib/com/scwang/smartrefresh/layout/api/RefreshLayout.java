package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
 * the layout handed to OnRefreshListener.onRefresh.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
