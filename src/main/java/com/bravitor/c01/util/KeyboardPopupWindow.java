/*
 * Measures the soft keyboard's height with an invisible popup of zero width and full height that
 * resizes with the input method. On each layout change it compares the visible frame's bottom with
 * the largest bottom seen so far and reports the gap to the listener. showDeferred hands the
 * showing to ShowPopupTask through the decor view's queue.
 */
package com.bravitor.c01.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardPopupWindow extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    private View contentView;
    private Activity activity;
    /**
     * Largest visible-frame bottom seen so far, taken as the bottom when no keyboard is shown; it
     * starts at 0 and only grows.
     */
    private int maxBottom;
    private KeyboardListener listener;

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = new View(activity);
        setContentView(contentView);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Posting delays showing until the decor view's message queue runs the task. A popup already
     * showing is left alone, and the method returns this for chaining.
     */
    public KeyboardPopupWindow showDeferred() {
        if (!isShowing()) {
            View decor = activity.getWindow().getDecorView();
            decor.post(new ShowPopupTask(this, decor));
        }
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        // For example, maxBottom 1920 and a frame bottom of 1100 give 820, and with the keyboard
        // hidden the gap is 0. If the keyboard is already up at the first layout, that lower
        // bottom becomes the baseline and 0 is reported until a taller frame appears.
        maxBottom = maxBottom > rect.bottom ? maxBottom : rect.bottom;
        int keyboard = maxBottom - rect.bottom;
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboard);
        }
    }

    public KeyboardPopupWindow setListener(KeyboardListener listener) {
        this.listener = listener;
        return this;
    }

    public interface KeyboardListener {
        void onKeyboardHeightChanged(int y);
    }
}
