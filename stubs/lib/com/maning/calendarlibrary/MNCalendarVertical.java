package com.maning.calendarlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.maning.calendarlibrary.listeners.OnCalendarRangeChooseListener;
import com.maning.calendarlibrary.model.MNCalendarVerticalConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for MNCalendar's vertical calendar (com.maning.calendarlibrary, not served by any
 * registry): the last countMonth months up to this one, one under the other, each a title and a
 * grid of days (Sunday first); the selected day is highlighted and a tapped day is reported to
 * onChooseDate.
 */
public class MNCalendarVertical extends ScrollView {

    private final LinearLayout mMonths;
    private MNCalendarVerticalConfig mConfig = new MNCalendarVerticalConfig.Builder().build();
    private OnCalendarRangeChooseListener mListener;

    public MNCalendarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonths = new LinearLayout(context);
        mMonths.setOrientation(LinearLayout.VERTICAL);
        addView(mMonths);
        draw(mConfig);
    }

    public void setConfig(MNCalendarVerticalConfig config) {
        mConfig = config;
        draw(config);
    }

    public void setOnCalendarRangeChooseListener(OnCalendarRangeChooseListener listener) {
        mListener = listener;
    }

    private void draw(MNCalendarVerticalConfig config) {
        mMonths.removeAllViews();
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, 1 - config.countMonth);
        SimpleDateFormat title = new SimpleDateFormat(config.titleFormat, Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String selected = config.selectDate == null ? null : day.format(config.selectDate);
        for (int m = 0; m < config.countMonth; m++) {
            mMonths.addView(text(title.format(month.getTime()), Color.parseColor(config.colorTitle)));
            if (config.showWeek) {
                LinearLayout week = row();
                for (String name : new String[]{"S", "M", "T", "W", "T", "F", "S"}) {
                    week.addView(text(name, Color.parseColor(config.colorWeek)), cell());
                }
                mMonths.addView(week);
            }
            Calendar date = (Calendar) month.clone();
            LinearLayout week = row();
            for (int i = 1; i < date.get(Calendar.DAY_OF_WEEK); i++) {
                week.addView(text("", Color.BLACK), cell());
            }
            int days = date.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= days; d++, date.add(Calendar.DAY_OF_MONTH, 1)) {
                final Date chosen = date.getTime();
                TextView cell = text(String.valueOf(d), Color.BLACK);
                if (day.format(chosen).equals(selected)) {
                    cell.setBackgroundColor(Color.parseColor("#FFC107"));
                }
                cell.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onChooseDate(chosen);
                    }
                });
                week.addView(cell, cell());
                if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || d == days) {
                    mMonths.addView(week);
                    week = row();
                }
            }
            month.add(Calendar.MONTH, 1);
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setWeightSum(7);
        return row;
    }

    private static LinearLayout.LayoutParams cell() {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        return view;
    }
}
