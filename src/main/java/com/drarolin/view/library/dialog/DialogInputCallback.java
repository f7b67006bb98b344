package com.drarolin.view.library.dialog;

import android.app.Dialog;

/**
 * Receives the input dialog's OK click together with the trimmed entered text.
 */
public interface DialogInputCallback {
    void onOkPress(Dialog dialog, String name);

    void onCancelPress(Dialog dialog);

}
