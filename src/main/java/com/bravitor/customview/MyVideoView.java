/*
 * A VideoView whose size is replaced after the normal measurement. getDefaultSize takes the
 * parent's offered size for exact and at-most specs, and falls back to 1920 by 1080 only when a
 * dimension is unspecified.
 */
package com.bravitor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    private int videoWidth = 1920, videoHeight = 1080;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        int i = displayMetrics.widthPixels;
        int j = displayMetrics.heightPixels;
        // This overrides the size that VideoView's own onMeasure just set; for example, an at-most
        // spec of 1080 by 2000 yields exactly 1080 by 2000.
        setMeasuredDimension(
                getDefaultSize(this.videoWidth, widthMeasureSpec),
                getDefaultSize(this.videoHeight, heightMeasureSpec));
    }
}
