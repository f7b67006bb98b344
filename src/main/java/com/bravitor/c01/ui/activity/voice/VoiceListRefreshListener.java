/*
 * Handles a pull-to-refresh gesture on the voice list. It labels the loading layout with the
 * current abbreviated date and time and closes any open swipe rows. With no network available, it
 * shows the activity's no-network notice and stops the refresh. Otherwise it reloads voices,
 * passing false when pulled from the start and true for any other mode.
 */
package com.bravitor.c01.ui.activity.voice;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.util.NetworkUtils;

class VoiceListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    final VoiceListActivity activity;

    VoiceListRefreshListener(VoiceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(
                BaseApplication.getApplication(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Open swipe rows are closed before the network check.
        if (activity.adapter != null) {
            activity.adapter.closeAllExcept(null);
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showNoNetwork();
            activity.stopRefresh();
            return;
        }

        if (refreshView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            activity.reloadVoices(false);
        } else {
            activity.reloadVoices(true);
        }
    }
}
