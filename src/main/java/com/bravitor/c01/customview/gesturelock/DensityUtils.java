package com.bravitor.c01.customview.gesturelock;

import android.content.Context;

import java.util.List;

public class DensityUtils {

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The stored form of a gesture: the dots' numbers 1 to 9 in drawing order, e.g. "1235789".
     */
    public static String patternToString(List<LockPatternView.PatternCell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.PatternCell cell : pattern) {
            sb.append(cell.getIndex());
        }
        return sb.toString();
    }
}
