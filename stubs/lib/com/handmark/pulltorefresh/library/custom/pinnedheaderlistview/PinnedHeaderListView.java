package com.handmark.pulltorefresh.library.custom.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the PinnedHeaderListView library: a ListView of a SectionedBaseAdapter that draws the
 * header of the topmost section pinned at the top, pushed up by the next section's header.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private OnScrollListener userScrollListener;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private float pinnedOffset;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View previous = pinnedHeader;
        pinnedHeader = null;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        int position = firstVisibleItem - getHeaderViewsCount();
        if (!(adapter instanceof SectionedBaseAdapter) || position < 0 || position >= adapter.getCount()
                || getChildCount() == 0) {
            return;
        }
        SectionedBaseAdapter sections = (SectionedBaseAdapter) adapter;
        int section = sections.getSectionForPosition(position);
        View header = sections.getSectionHeaderView(section, section == pinnedSection ? previous : null, this);
        pinnedSection = section;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        pinnedOffset = 0;
        View next = getChildAt(1);
        if (next != null && position + 1 < adapter.getCount() && sections.isSectionHeader(position + 1)
                && next.getTop() < header.getMeasuredHeight()) {
            pinnedOffset = next.getTop() - header.getMeasuredHeight();
        }
        pinnedHeader = header;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), pinnedOffset);
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
