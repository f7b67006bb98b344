package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves.
 * Wraps one content view. When the content is at its top and the user pulls down past the header
 * height, letting go shows "Refreshing..." and calls the OnRefreshListener; finishRefresh() closes
 * the header again.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final int mTriggerHeight;
    private ClassicsHeader mHeader;
    private OnRefreshListener mRefreshListener;
    /** Pulling up to load more needs an OnLoadMoreListener, which the project never sets. */
    private boolean mEnableLoadMore;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        setRefreshHeader(new ClassicsHeader(context));
    }

    public SmartRefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /**
     * The flag is stored but never read here, so enabling it adds no pull-up loading. In
     * SmartRefreshLayout, setEnableLoadMore turns pulling up to load more on or off.
     */
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * Here the header drops to zero height at once, so the "Refresh finished" title that onFinish
     * sets is never seen. SmartRefreshLayout animates the header closed instead.
     */
    @Override
    public SmartRefreshLayout finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.onFinish();
        }
        setHeaderHeight(0);
        return this;
    }

    private boolean canPull() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return isEnabled() && mRefreshListener != null && !mRefreshing && content != null
                && !content.canScrollVertically(-1);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && canPull()
                && ev.getY() - mDownY > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (mDragging || canPull()) {
                    mDragging = true;
                    int height = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
                    setHeaderHeight(height);
                    mHeader.onPull(height >= mTriggerHeight);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mHeader.getLayoutParams().height >= mTriggerHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mTriggerHeight);
                        mHeader.onRefreshing();
                        mRefreshListener.onRefresh(this);
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
