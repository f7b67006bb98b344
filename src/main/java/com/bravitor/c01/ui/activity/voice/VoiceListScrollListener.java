package com.bravitor.c01.ui.activity.voice;

import android.widget.AbsListView;

class VoiceListScrollListener implements AbsListView.OnScrollListener {

    final VoiceListActivity activity;

    VoiceListScrollListener(VoiceListActivity activity) {
        this.activity = activity;
    }

    /**
     * Any change of scroll state, a return to idle included, closes the open swipe rows.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (activity.adapter != null && activity.adapter.getOpenLayouts().size() > 0) {
            activity.adapter.closeAllExcept(null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
}
