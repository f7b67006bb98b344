package com.bravitor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off at runtime. Paging starts enabled.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context paramContext) {
        super(paramContext);
    }

    public CustomViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    /**
     * When paging is disabled, touches are neither intercepted nor consumed, so children and
     * parents still get them.
     */
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        return (this.pagingEnabled) && (super.onInterceptTouchEvent(paramMotionEvent));
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        return (this.pagingEnabled) && (super.onTouchEvent(paramMotionEvent));
    }

    public void setPagingEnabled(boolean paramBoolean) {
        this.pagingEnabled = paramBoolean;
    }
}
