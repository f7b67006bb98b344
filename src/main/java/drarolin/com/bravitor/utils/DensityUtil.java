package drarolin.com.bravitor.utils;

import android.content.Context;

/**
 * dp to pixels for the screen's density.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
