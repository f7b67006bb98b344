package com.bravitor.c01.firmware.upgrade;

import drarolin.com.bravitor.R;

class ShowDownloadErrorTask implements Runnable {
  final FirmwareDownloadCallback downloadTask;

  ShowDownloadErrorTask(FirmwareDownloadCallback downloadTask) {
    this.downloadTask = downloadTask;
  }

  @Override
  public void run() {
    androidx.appcompat.app.m.a_2 alertBuilder = new androidx.appcompat.app.m.a_2(
        downloadTask.fragment5.getActivity());
    alertBuilder.a(
        downloadTask.fragment5.getResources().getString(R.string.ui_title_not_download_zigbee_rom));
    alertBuilder.b(R.string.i_know, new DismissDialogListener(this));
    alertBuilder.c();
  }
}
