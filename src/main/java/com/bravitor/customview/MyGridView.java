/*
 * A GridView that consumes every ACTION_MOVE event in dispatchTouchEvent before the grid or its
 * items see it. Finger drags therefore cannot scroll the grid, while down and up events still
 * reach it for taps.
 */
package com.bravitor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
    }
}
