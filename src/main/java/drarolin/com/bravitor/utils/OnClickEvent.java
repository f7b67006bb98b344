/*
 * Click listener that drops rapid repeats: onClick passes a click on to the subclass's singleClick
 * only when enough time has passed since the last click it passed on.
 */
package drarolin.com.bravitor.utils;

import android.view.View;

import java.util.Calendar;

public abstract class OnClickEvent implements View.OnClickListener{

    /**
     * 两次点击按钮之间的点击间隔不能少于1000毫秒
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater, so a click exactly 1000 ms later is dropped; the first
        // click passes because lastClickTime starts at 0.
        if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
            lastClickTime = currentTime;
            singleClick(view);
        }
    }

    public abstract void singleClick(View v);
}
