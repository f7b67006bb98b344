package com.bravitor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    private int videoWidth = 1920, videoHeight = 1080;

    public MyVideoView(Context paramContext) {
        super(paramContext);
    }

    public MyVideoView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public MyVideoView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    /**
     * 1920x1080 is used only when a spec is UNSPECIFIED. Under AT_MOST or EXACTLY, getDefaultSize
     * returns the spec size, so an EXACTLY 720px width gives 720.
     */
    protected void onMeasure(int paramInt1, int paramInt2) {
        super.onMeasure(paramInt1, paramInt2);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        int i = displayMetrics.widthPixels;
        int j = displayMetrics.heightPixels;
        setMeasuredDimension(
                getDefaultSize(this.videoWidth, paramInt1),
                getDefaultSize(this.videoHeight, paramInt2));
    }
}
