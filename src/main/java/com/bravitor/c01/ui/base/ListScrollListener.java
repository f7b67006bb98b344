package com.bravitor.c01.ui.base;

import android.widget.AbsListView;

/**
 * Attached to BaseListViewActivity's list in initView.
 */
class ListScrollListener implements android.widget.AbsListView.OnScrollListener {
    final BaseListViewActivity activity;

    ListScrollListener(BaseListViewActivity baselistviewactivity) {
        activity = baselistviewactivity;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k) {
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i) {
        // Runs on every scroll state change, including the return to idle. It does nothing while
        // adapter is null or has no open rows.
        if (activity.adapter != null && activity.adapter.getOpenLayouts().size() > 0) {
            activity.adapter.closeAllExcept(null);
        }
    }
}
