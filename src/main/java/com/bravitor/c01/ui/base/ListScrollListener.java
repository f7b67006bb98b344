package com.bravitor.c01.ui.base;

import android.widget.AbsListView;

import com.daimajia.swipe.SwipeLayout;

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
        // adapter is null or adapter.b() is empty.
        if (activity.adapter != null && activity.adapter.b().size() > 0) {
            activity.adapter.a((SwipeLayout) null);
        }
    }
}
