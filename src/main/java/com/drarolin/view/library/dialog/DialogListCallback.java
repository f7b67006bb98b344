package com.drarolin.view.library.dialog;

import android.app.Dialog;

/**
 * Receives the list dialog's OK click with the chosen row index.
 */
public interface DialogListCallback {

    void onOkPress(Dialog dialogInterface, int which);

    void onCancelPress(Dialog dialog);

}
