/*
 * Runnable that shows the given KeyboardPopupWindow over the anchor's window at offset 0,0 with no
 * gravity; showDeferred posts it.
 */
package com.bravitor.c01.util;

import android.view.Gravity;
import android.view.View;

class ShowPopupTask implements Runnable {
    final KeyboardPopupWindow popup;
    final View anchor;

    ShowPopupTask(KeyboardPopupWindow popup, View anchor) {
        this.popup = popup;
        this.anchor = anchor;
    }

    @Override
    public void run(){
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }
}
