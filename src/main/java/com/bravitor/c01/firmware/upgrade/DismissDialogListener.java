/*
 * Handler for the i_know button of the download error alert; its body does nothing, and the alert
 * closes when the button is pressed.
 */
package com.bravitor.c01.firmware.upgrade;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final ShowDownloadErrorTask showDialogTask;

  DismissDialogListener(ShowDownloadErrorTask showDialogTask) {
    this.showDialogTask = showDialogTask;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }
}
