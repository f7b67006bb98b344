package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the pull-to-refresh wrapper of a HeaderGridView (a grid with full-width header rows).
 */
public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView gridView = new HeaderGridView(context, attrs);
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
