package com.bravitor.c01.ui.activity;

import android.widget.AbsListView;

import com.bravitor.c01.R;

/**
 * Updates MainActivity's title while the list scrolls.
 */
class TitleScrollListener implements AbsListView.OnScrollListener {
    final MainActivity mainActivity;

    TitleScrollListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The title appears once the first visible row index is past 1. For example, index 2 shows
        // the products title, and index 0 or 1 clears it to an empty string.
        if (firstVisibleItem > 1) {
            mainActivity.titleBar.setTitle(R.string.route_our_products);
        } else {
            mainActivity.titleBar.setTitle("");
        }
    }
}
