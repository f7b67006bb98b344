package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for handmark's Android-PullToRefresh (com.handmark.pulltorefresh.library), written from
 * the project's calls only. A vertical layout of a loading header, the refreshable view and a loading
 * footer: pulling the view past its top (or its bottom, where the mode allows it) and letting go, or
 * calling setRefreshing(), shows the header or footer and calls the refresh listener;
 * onRefreshComplete() hides it again. OnRefreshListener2 tells a pull down from the start from a pull
 * up from the end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Handmark's Mode also has MANUAL_REFRESH_ONLY and the aliases PULL_DOWN_TO_REFRESH and
     * PULL_UP_TO_REFRESH, which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The header (or footer) shown while pulling and refreshing.
     */
    public static class LoadingLayout extends LinearLayout {
        final TextView label;
        final TextView lastUpdated;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            label = new TextView(context);
            lastUpdated = new TextView(context);
            lastUpdated.setVisibility(GONE);
            addView(label);
            addView(lastUpdated);
            setVisibility(GONE);
        }

        public void setLastUpdatedLabel(CharSequence text) {
            lastUpdated.setText(text);
            // Empty text still shows the line here; handmark's LoadingLayout hides it for empty
            // text as well as null.
            lastUpdated.setVisibility(text == null ? GONE : VISIBLE);
        }
    }

    private final T refreshableView;
    final FrameLayout refreshableWrapper;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean pulling;
    private float initialY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableWrapper = new FrameLayout(context);
        refreshableWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(refreshableWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the view shows its first row at the top, so a pull down starts a refresh.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        // Only one layout comes back here, picked by the last pull's direction; handmark's proxy
        // forwards each call to both header and footer.
        return currentMode == Mode.PULL_FROM_END ? footer : header;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Shows the refreshing header (or the footer when only pulls from the end are allowed) and calls
     * the listener, as a pull would.
     */
    public final void setRefreshing() {
        if (!refreshing && mode != Mode.DISABLED) {
            startRefreshing(mode.fromStart() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        // The layouts vanish at once here, where handmark's scrolls the header back out of view.
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void startRefreshing(Mode direction) {
        refreshing = true;
        currentMode = direction;
        LoadingLayout layout = getLoadingLayoutProxy();
        // Fixed English labels here; handmark reads its labels from string resources.
        layout.label.setText("Loading\u2026");
        layout.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (direction == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dy > touchSlop && mode.fromStart() && isReadyForPullStart()) {
                    beginPull(Mode.PULL_FROM_START);
                } else if (dy < -touchSlop && mode.fromEnd() && isReadyForPullEnd()) {
                    beginPull(Mode.PULL_FROM_END);
                }
                break;
        }
        return pulling;
    }

    private void beginPull(Mode direction) {
        pulling = true;
        currentMode = direction;
        getLoadingLayoutProxy().setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        float distance = Math.abs(event.getY() - initialY);
        LoadingLayout layout = getLoadingLayoutProxy();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                layout.label.setText(distance > getPullThreshold() ? "Release to refresh" : "Pull to refresh");
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (distance > getPullThreshold()) {
                    startRefreshing(currentMode);
                } else {
                    layout.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                layout.setVisibility(GONE);
                return true;
        }
        return true;
    }

    /**
     * A fixed 64 dp against the raw finger travel here; handmark divides the travel by a friction
     * of 2 and compares it with the loading layout's size.
     */
    private float getPullThreshold() {
        return 64 * getResources().getDisplayMetrics().density;
    }
}
