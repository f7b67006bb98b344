/*
 * Labels chart x-axis positions from a list of Entry objects. The axis value is truncated to an
 * index, and the label comes from that entry's data. When dataType is 30 the data is a Long
 * formatted as month-day; otherwise it is used as a String.
 */
package com.bravitor.ui.activity.wrist;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.bravitor.c01.util.DateUtils2;

import java.util.ArrayList;

class WristSportDataDateAxisFormatter implements IAxisValueFormatter {
    final WristSportDataActivity activity;
    final ArrayList list;
    final int dataType;

    WristSportDataDateAxisFormatter(WristSportDataActivity activity, ArrayList list, int dataType) {
        this.activity = activity;
        this.list = list;
        this.dataType = dataType;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = (int) value;
        String text = "";
        // An out-of-range index or a null Long gives an empty label. Because (int) truncates
        // toward zero, -0.5 maps to index 0 and 2.7 maps to index 2.
        if (index >= 0 && index < this.list.size()) {
            if (this.dataType == 30) {
                Long time = (Long) ((Entry) this.list.get(index)).getData();
                if (time != null) {
                    text = DateUtils2.formatTime(time.longValue(), "MM-dd");
                }

            } else {
                text = (String) ((Entry) this.list.get(index)).getData();
            }
        }
        return text;
    }
}
