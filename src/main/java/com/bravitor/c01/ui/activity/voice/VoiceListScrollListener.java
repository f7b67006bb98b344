package com.bravitor.c01.ui.activity.voice;

import android.widget.AbsListView;

class VoiceListScrollListener implements AbsListView.OnScrollListener {

    final VoiceListActivity activity;

    VoiceListScrollListener(VoiceListActivity activity) {
        this.activity = activity;
    }

    /**
     * Any change of scroll state, a return to idle included, empties a non-empty list. A missing
     * adapter or an empty list is left alone.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (activity.adapter != null && activity.adapter.getItems().size() > 0) {
            activity.adapter.setItems(null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
}
