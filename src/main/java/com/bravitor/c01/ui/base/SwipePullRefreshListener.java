/*
 * Pull-to-refresh handler for list screens whose adapter has swipeable rows; the label update,
 * network check and load choice match the base listener, and the activity's adapter field is read
 * directly, so it may still be null when a refresh arrives.
 */
package com.bravitor.c01.ui.base;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.util.NetworkUtils;

/**
 * Same refresh flow as BasePullRefreshListener, plus a call to the adapter's closeAllExcept(null)
 * before the network check.
 */
class SwipePullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final BaseSwipeAdapterPullRefreshListViewActivity activity;

    SwipePullRefreshListener(BaseSwipeAdapterPullRefreshListViewActivity listActivity) {
        this.activity = listActivity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(BaseApplication.getApplication(), System.currentTimeMillis(), 524305);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Passing null to closeAllExcept keeps no row open, so every swiped row is shut before the
        // list contents may be reloaded or the no-network state is shown.
        if (this.activity.adapter != null) {
            this.activity.adapter.closeAllExcept(null);
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            this.activity.showNoNetwork();
            this.activity.completeRefresh();
        } else if (refreshView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            this.activity.onLoadData(false);
        } else {
            this.activity.onLoadData(true);
        }

    }

}
