/*
 * A ViewPager whose swiping can be switched off at runtime. While pagingEnabled is false, both
 * touch hooks return false without calling ViewPager, so swipes are neither intercepted from
 * children nor used to turn pages.
 */
package com.bravitor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so the pager acts like a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return (this.pagingEnabled) && (super.onInterceptTouchEvent(event));
    }

    public boolean onTouchEvent(MotionEvent event) {
        return (this.pagingEnabled) && (super.onTouchEvent(event));
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
