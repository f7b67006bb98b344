package com.drarolin.view.library.dialog;

import android.app.Dialog;

/**
 * Receives the prompt dialog's OK and cancel clicks, each with that dialog.
 */
public interface DialogCallback {
    void onOkPress(Dialog dialog);

    void onCancelPress(Dialog dialog);
}
