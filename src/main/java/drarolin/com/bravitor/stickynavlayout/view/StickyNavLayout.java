package drarolin.com.bravitor.stickynavlayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout of three children: a top view, a navigation bar and a scrolling content view.
 * Scrolling the content up first scrolls the top view away until the navigation bar sticks at the
 * top; scrolling down at the start of the content brings the top view back.
 */
public class StickyNavLayout extends LinearLayout {
    private OnStickStateChangeListener mListener;
    private boolean mStick;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnStickStateChangeListener(OnStickStateChangeListener listener) {
        mListener = listener;
    }

    private int topHeight() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 3) {
            return;
        }
        // the content fills what the navigation bar leaves once the top view is scrolled away
        int contentHeight = getMeasuredHeight() - getChildAt(1).getMeasuredHeight();
        getChildAt(2).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), topHeight() + getChildAt(1).getMeasuredHeight() + contentHeight);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hideTop = dy > 0 && getScrollY() < topHeight();
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(y, topHeight()));
        super.scrollTo(x, y);
        if (mListener != null) {
            boolean stick = y == topHeight();
            if (stick != mStick) {
                mStick = stick;
                mListener.isStick(stick);
            }
            mListener.scrollPercent(topHeight() == 0 ? 0 : (float) y / topHeight());
        }
    }

    public interface OnStickStateChangeListener {
        /** Whether the navigation bar now sticks at the top. */
        void isStick(boolean isStick);

        /** How far the top view is scrolled away, 0 (shown) to 1 (gone). */
        void scrollPercent(float percent);
    }
}
