/*
 * Shows a one-button alert with the ui_title_not_download_zigbee_rom text;
 * FirmwareDownloadCallback posts it to the fragment's handler when a freshly downloaded file fails
 * the MD5 check.
 */
package com.bravitor.c01.firmware.upgrade;

import drarolin.com.bravitor.R;

class ShowDownloadErrorTask implements Runnable {
  final FirmwareDownloadCallback downloadTask;

  ShowDownloadErrorTask(FirmwareDownloadCallback downloadTask) {
    this.downloadTask = downloadTask;
  }

  @Override
  public void run() {
    // The fragment's activity supplies the dialog context, so the fragment has to be attached when
    // this runs.
    androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(
        downloadTask.fragment.getActivity());
    alertBuilder.setMessage(
        downloadTask.fragment.getResources().getString(R.string.ui_title_not_download_zigbee_rom));
    alertBuilder.setPositiveButton(R.string.i_know, new DismissDialogListener(this));
    alertBuilder.show();
  }
}
