/*
 * Labels chart axis values as whole numbers followed by 日. The cast truncates toward zero, so 3.9
 * shows as 3日 and -0.5 as 0日.
 */
package com.bravitor.ui.activity.wrist;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class WristSportDataValueFormatter implements IAxisValueFormatter {
    final WristSportDataActivity activity;

    WristSportDataValueFormatter(WristSportDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return (int) value + "日";
    }
}
