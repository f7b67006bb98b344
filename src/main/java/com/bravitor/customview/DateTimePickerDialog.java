/*
 * Shows an alert dialog holding a date spinner and a 24-hour time spinner, starting from a parsed
 * "年月日 时:分" string or from the current moment. The title echoes the chosen value as yyyy-MM-dd
 * HH:mm:ss. showDialog builds the views, seeds them through initPickers, recolors dividers and the
 * title via reflection, and only then assigns dialog. The class listens to both pickers, and each
 * change reads both back and rewrites the title, so change callbacks need showDialog to have run
 * first.
 */
package com.bravitor.customview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import drarolin.com.bravitor.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择控件
 */
public class DateTimePickerDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;  //年月日选择器
    private TimePicker timePicker;  //时分选择器
    /**
     * Shown as the first title; initPickers fills it from the clock when it is empty.
     */
    private String initialDateTime;  //初始日期时间值
    private FragmentActivity activity;
    /**
     * Upper date bound in epoch milliseconds; -1 means no bound.
     */
    private long maxDate = -1L;
    private AlertDialog dialog;
    String title;

    public DateTimePickerDialog(FragmentActivity activity, String initialDateTime) {
        this.activity = activity;
        this.initialDateTime = initialDateTime;
    }

    /**
     * Ignores its arguments and reads both pickers, so callers can pass placeholders. set with
     * five fields keeps the current seconds, so 2020, month 0, day 5, 9:07 gives "2020-01-05
     * 09:07:" plus the current second.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        //获得日历实例
        Calendar calendar = Calendar.getInstance();
        //通过DateTimePicker对象获得当前的年月日时分，并设置在日历实例中
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        //新建Date格式化对象，设置格式
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Reapplied on each change, so a bound given before showDialog takes effect when
        // showDialog calls this method at its end.
        if (maxDate != -1) {
            datePicker.setMaxDate(maxDate);
        }
        datePicker.setMinDate(1514736000000L);

        title = sdf.format(calendar.getTime());
        dialog.setTitle(title);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Routes time changes through the date handler so both pickers feed one title.
        onDateChanged(null, 0, 0, 0);
    }

    /**
     * 弹出日期时间选择器对话框
     */
    public AlertDialog showDialog(final TextView v) {

        // The layout must provide a DatePicker and a TimePicker with ids datePicker and
        // timePicker.
        LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.datetime_picker, null);

        datePicker = dateTimeLayout.findViewById(R.id.datePicker);
        // Keeps the spinners' text fields from taking focus, so values change by scrolling.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        timePicker = dateTimeLayout.findViewById(R.id.timePicker);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // Seeding runs before the time listener is registered, so setting hour and minute does not
        // reach onTimeChanged while dialog is still null.
        initPickers(datePicker, timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        setDatePickerDividers(datePicker);
        Resources system = Resources.getSystem();
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);
        setNumberPickerDivider(hourNumberPicker);
        setNumberPickerDivider(minuteNumberPicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(initialDateTime);
        builder.setView(dateTimeLayout);
        builder.setPositiveButton(R.string.ok, new SetTextClickListener(this, v));
        builder.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
        // getButton returns the buttons only after show, hence the colors come afterwards.
        dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF0076FF);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF5F646E);
        // Reaches the title TextView through the non-public mAlert and mTitleView fields; a
        // missing field or access failure is printed and the title keeps its default color.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertObj = mAlert.get(dialog);
            Field dialogTitle = mAlertObj.getClass().getDeclaredField("mTitleView");
            dialogTitle.setAccessible(true);
            TextView txtTtile = (TextView) dialogTitle.get(mAlertObj);
            txtTtile.setTextColor(0xff1d2023);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Replaces the initial title with the pickers' formatted value now that dialog is
        // assigned.
        onDateChanged(null, 0, 0, 0);
        return dialog;
    }

    /**
     * 初始化日期时间选择器
     *
     * @param datePicker 日期选择器
     * @param timePicker 时间选择器
     */
    public void initPickers(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(initialDateTime)) {
            calendar = parseDateTime(initialDateTime);
        } else {
            // 初始化设置日期时间值
            initialDateTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        }
        // 初始化DatePicker
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
        // 初始化TimePicker
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * Splits on 日, then 年, 月 and the colon: "2020年3月5日 9:07" gives year "2020", month "3", day
     * "5", hour " 9", minute "07" before trimming. A missing separator leaves a part empty and
     * Integer.valueOf throws NumberFormatException.
     */
    private Calendar parseDateTime(String initialDateTime) {
        Calendar calendar = Calendar.getInstance();
        String substring = substringAround(initialDateTime, "日", "index", "front");
        String substring2 = substringAround(initialDateTime, "日", "index", "back");
        //年
        String year = substringAround(substring, "年", "index", "front");
        //月日
        String substringMonth = substringAround(substring, "年", "index", "back");
        //月
        String month = substringAround(substringMonth, "月", "index", "front");
        //日
        String day = substringAround(substringMonth, "月", "index", "back");
        //时
        String hour = substringAround(substring2, ":", "index", "front");
        //分
        String minute = substringAround(substring2, ":", "index", "back");

        // Subtracts 1 because Calendar months start at 0.
        calendar.set(Integer.valueOf(year.trim()), Integer.valueOf(month.trim())-1, Integer.valueOf(day.trim()),
                Integer.valueOf(hour.trim()), Integer.valueOf(minute.trim()));

        return calendar;
    }

    /**
     * param1 "index" (any case) finds the first match, anything else the last; param2 "front"
     * returns the text before it, anything else the text after. Returns "" without a match. One
     * character is skipped, so ("a:b:c", ":", "index", "back") gives "b:c", and with "last" gives
     * "c".
     */
    public static String substringAround(String value, String separator, String param1, String param2) {
        int index2;
        if (param1.equalsIgnoreCase("index"))
            index2 = value.indexOf(separator);
        else
            index2 = value.lastIndexOf(separator);

        if (param2.equalsIgnoreCase("front")) {
            return index2 != -1 ? value.substring(0, index2) : "";
        } else {
            return index2 != -1 ? value.substring(index2 + 1, value.length()) : "";
        }
    }

    /**
     * Only stored; onDateChanged applies it.
     */
    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Expects DatePicker's first child's first child to be a LinearLayout of NumberPickers, and
     * sets each one's mSelectionDivider to a ColorDrawable; reflection failures are printed and
     * that picker keeps its divider.
     */
    private void setDatePickerDividers(DatePicker datePicker) {
        //Android中没有暴露获取DatePicker分割线接口 需要通过反射机制
        LinearLayout rootView = (LinearLayout) ((LinearLayout) datePicker.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < rootView.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) rootView.getChildAt(i);
            for (Field pf : NumberPicker.class.getDeclaredFields()) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);// 设置私有属性访问权限
                    try {
                        pf.set(picker, new ColorDrawable(Color.parseColor("#1D2023")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * getDeclaredField runs on the runtime class, so a NumberPicker subclass lacks the field and
     * the failure is only logged.
     */
    private void setNumberPickerDivider(NumberPicker timePicker) {
        final int count = timePicker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                Field selectionDivider = timePicker.getClass().getDeclaredField("mSelectionDivider");
                selectionDivider.setAccessible(true);
                selectionDivider.set(timePicker, new ColorDrawable(androidx.core.content.ContextCompat.getColor(activity, R.color.line_c0c3c6)));
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                Log.w("setNumberPickerTxtClr", e);
            }
        }
    }
}
