/*
 * Handles a pull-to-refresh gesture on a list screen: it stamps the loading header with the
 * current time, then either reports no network and ends the refresh at once, or asks the owning
 * activity to load data, passing false for a pull from the start of the list and true for any
 * other mode.
 */
package com.bravitor.c01.ui.base;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.util.NetworkUtils;

class BasePullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final BasePullRefreshListViewActivity activity;

    BasePullRefreshListener(BasePullRefreshListViewActivity listActivity) {
        this.activity = listActivity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(BaseApplication.getApplication(), System.currentTimeMillis(), 524305);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        if (!NetworkUtils.isNetworkAvailable()) {
            this.activity.showNoNetwork();
            // No load starts on this path, so the activity is told to end the refresh directly.
            this.activity.completeRefresh();
        } else if (refreshView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            this.activity.onLoadData(false);
        } else {
            this.activity.onLoadData(true);
        }

    }
}
