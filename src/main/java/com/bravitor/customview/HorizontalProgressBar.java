package com.bravitor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar that also holds a duration value, which is 5 until setDuration changes it.
 */
public class HorizontalProgressBar extends ProgressBar {
    private int duration = 5;

    public HorizontalProgressBar(Context paramContext) {
        super(paramContext);
    }

    public HorizontalProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public HorizontalProgressBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public void setDuration(int paramInt) {
        this.duration = paramInt;
    }
}
