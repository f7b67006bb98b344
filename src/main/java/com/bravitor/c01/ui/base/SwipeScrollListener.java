/*
 * Shuts every open swipe row on the owning activity's adapter whenever the list's scroll state
 * changes; scroll positions themselves are ignored.
 */
package com.bravitor.c01.ui.base;

import android.widget.AbsListView;

class SwipeScrollListener implements AbsListView.OnScrollListener {
    final BaseSwipeAdapterPullRefreshListViewActivity activity;

    SwipeScrollListener(BaseSwipeAdapterPullRefreshListViewActivity listActivity) {
        this.activity = listActivity;
    }

    /**
     * Runs on every state change, including the return to idle; the size check skips the close
     * call when no row is open.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // close any open swipe items while scrolling
        if (this.activity.adapter != null && this.activity.adapter.getOpenLayouts().size() > 0) {
            this.activity.adapter.closeAllExcept(null);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
