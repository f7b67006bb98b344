/*
 * Shows an alert dialog with a 24-hour time spinner seeded from the current time and keeps the
 * selection as HH:mm text in the time field. showDialog inflates the layout, stores the picker,
 * seeds it, recolors dividers and the title, then builds the dialog. Each time change reruns
 * updateTimeText, and TimeSetClickListener copies time into the target TextView when the positive
 * button is pressed.
 */
package com.bravitor.customview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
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

public class TimePickerDialog implements TimePicker.OnTimeChangedListener {
    /**
     * Package-visible so TimeSetClickListener can read the last HH:mm value.
     */
    String time;

    private TimePicker timePicker;  //时分选择器
    private FragmentActivity activity;
    private AlertDialog dialog;

    public TimePickerDialog(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateTimeText(null, 0, 0, 0);
    }

    /**
     * 初始化时间选择器
     *
     * @param timePicker 时间选择器
     */
    public void initTimePicker(final TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        timePicker.setIs24HourView(true);
        // The listener is registered before hour and minute are set, so those setters may reach
        // updateTimeText, which reads this.timePicker; showDialog assigns that field before
        // calling here.
        timePicker.setOnTimeChangedListener(this);
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        timePicker.setCurrentHour(curHour);
        timePicker.setCurrentMinute(curMinute);
    }

    /**
     * 弹出时间选择器对话框
     */
    public AlertDialog showDialog(final TextView v) {
        LinearLayout timeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.time_picker, null);

        timePicker = timeLayout.findViewById(R.id.timePicker);
        initTimePicker(timePicker);
        Resources system = Resources.getSystem();
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);
        setNumberPickerDivider(hourNumberPicker);
        setNumberPickerDivider(minuteNumberPicker);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A fixed string resource; unlike the date-time dialog, the selection is not echoed in the
        // title.
        builder.setTitle(R.string.app_name_game);
        builder.setView(timeLayout);
        builder.setPositiveButton(R.string.ok, new TimeSetClickListener(this, v));
        // A null listener still closes the dialog, leaving the TextView unchanged.
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF0076FF);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF5F646E);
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
        // Fills time up front, so pressing the positive button at once writes the seeded time.
        updateTimeText(null, 0, 0, 0);
        return dialog;
    }

    /**
     * Ignores its parameters; the date is zeroed and only hour and minute reach "HH:mm", so 9 and
     * 7 give "09:07".
     */
    public void updateTimeText(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(0, 0, 0,
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        time = sdf.format(calendar.getTime());
    }

    /**
     * Swaps mSelectionDivider for the line_c0c3c6 color via reflection; failures are only logged.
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
