package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for SmartRefreshLayout 1.x's ClassicsHeader: a state title ("Pull down to refresh",
 * "Release to refresh", "Refreshing...", "Refresh finished") over the time of the last refresh.
 */
public class ClassicsHeader extends LinearLayout {
    private final TextView mTitleText;
    private final TextView mLastUpdateText;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTitleText = new TextView(context);
        mLastUpdateText = new TextView(context);
        mTitleText.setTextColor(Color.DKGRAY);
        mLastUpdateText.setTextColor(Color.GRAY);
        addView(mTitleText);
        addView(mLastUpdateText);
        onPull(false);
    }

    /** Background colour of the header. */
    public ClassicsHeader setPrimaryColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    /** Colour of the state title. */
    public ClassicsHeader setAccentColor(int color) {
        mTitleText.setTextColor(color);
        return this;
    }

    public ClassicsHeader setTextSizeTitle(float sp) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public ClassicsHeader setTextSizeTime(float sp) {
        mLastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public TextView getLastUpdateText() {
        return mLastUpdateText;
    }

    /** While pulling: whether letting go now starts a refresh. */
    public void onPull(boolean releaseToRefresh) {
        mTitleText.setText(releaseToRefresh ? "Release to refresh" : "Pull down to refresh");
    }

    public void onRefreshing() {
        mTitleText.setText("Refreshing...");
    }

    public void onFinish() {
        mTitleText.setText("Refresh finished");
        mLastUpdateText.setText("Last update " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
    }
}
