/*
 * Relays pull gestures from the list to its owning fragment: each pull stamps the current date and
 * time as the last-updated label, then either loads data or, without a network, shows the owner's
 * no-network state and ends the refresh.
 */
package com.bravitor.c01.pulllist;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.custom.pinnedheaderlistview.PinnedHeaderListView;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.util.NetworkUtils;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView> {
    final PullRefreshListFragment owner;

    PullRefreshListener(PullRefreshListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
        // The label is set before the network check, so it updates even when nothing is loaded.
        String label = DateUtils.formatDateTime(BaseApplication.getApplication(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        if (!NetworkUtils.isNetworkAvailable()) {
            owner.showNoNetwork();
            // Ending the refresh here is needed because loadData is skipped; it happens 100 ms
            // later through the owner's handler.
            owner.scheduleRefreshComplete();
        } else {
            // A pull down reloads from the first page; a pull up (below) appends the next one.
            owner.loadData(false);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {
        String label = DateUtils.formatDateTime(BaseApplication.getApplication(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        if (!NetworkUtils.isNetworkAvailable()) {
            owner.showNoNetwork();
            owner.scheduleRefreshComplete();
        } else {
            owner.loadData(true);
        }
    }
}
