/*
 * Handles one firmware file download: it saves the stream to disk, checks the saved file's MD5
 * against the server value, and drops the firmware from the fragment's shared firmwareList when
 * saving or checking fails. Each instance counts down the fragment's pendingDownloads in onStart;
 * the call that brings the counter to zero closes the loading dialog and posts the remaining list
 * on the EventBus for the next stage.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.event.FirmwareListHolder;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.Md5Util;

import java.io.File;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

class FirmwareDownloadCallback extends ResultCallback<String> {
  final GatewayFirmwareFragment fragment;
  final String firmwareName;
  final Firmware firmware;

  FirmwareDownloadCallback(GatewayFirmwareFragment fragment, BaseFragment base0, String fiName,
      Firmware fw) {
    super(base0);
    this.fragment = fragment;
    this.firmwareName = fiName;
    this.firmware = fw;
  }

  @Override
  public void onStream(InputStream inputStream) {
    FileUtil2.SaveResult result = FileUtil2.saveOtaFile(inputStream, firmwareName);

    // SUCC and EXIST both re-check the file at the firmware's local path; only a fresh download
    // with a bad checksum shows the error dialog, while an existing bad file is removed without
    // one.
    switch (result) {
      case SUCC:
        File file = new File(firmware.getLocalPath());
        if (file.exists()) {
          String serverFileMd5 = firmware.getMd5();
          Logger2.warn("Server upgrade file md5:" + serverFileMd5 + "   firmwar:" + firmware
              .getFirmware_name());
          String localFileMd5 = Md5Util.computeFileMd5(file);
          Logger2.warn(
              "Local upgrade file md5:" + localFileMd5 + "   firmwar:" + firmware.getFirmware_name());
          // The comparison is exact string equality, so a checksum that differs only in letter
          // case counts as a mismatch.
          if (!serverFileMd5.equals(localFileMd5)) {
            Logger2.warn(firmware.getFirmware_name()
                + "Server firmware file verification is unsuccessful");

            // The dialog is posted to the fragment's handler, so it is built on that handler's
            // thread and not inside the download callback.
            fragment.handler.post(new ShowDownloadErrorTask(FirmwareDownloadCallback.this));

            boolean b = file.delete();

            Logger2.warn(file.getName() + "Check is not successful _ delete the file" + b);
            fragment.firmwareList.remove(firmware);
          } else {
            Logger2.warn(firmware.getFirmware_name() + "SUCC" + " upgrade file "
                + "download completion check: = server MD5:"
                + serverFileMd5 + ",Local file MD5:" + localFileMd5);
          }
        } else {
          // A missing file after a reported success is treated like a failed download.
          fragment.firmwareList.remove(firmware);
        }
        break;

      case EXIST:
        File file1 = new File(firmware.getLocalPath());
        if (file1.exists()) {
          String serverFileMd51 = firmware.getMd5();
          String localFileMd51 = Md5Util.computeFileMd5(file1);
          if (!serverFileMd51.equals(localFileMd51)) {
            fragment.firmwareList.remove(firmware);
            file1.delete();
          } else {
            Logger2.warn(firmware.getFirmware_name() + "The EXIST upgrade file has "
                + "a local comparison: = server MD5:"
                + firmware.getMd5() + ",Local file MD5:"
                + Md5Util.computeFileMd5(file1));
          }
        } else {
          fragment.firmwareList.remove(firmware);
        }

        break;

      case FAIL:
        Logger2.warn(firmware.getFirmware_name() + "File download failed");
        fragment.firmwareList.remove(firmware);
        break;
      default:
        Logger2.warn(firmware.getFirmware_name() + "default");
        break;
    }
  }

  @Override
  public void onFailure(ApiError ae) {
    fragment.firmwareList.remove(firmware);
  }

  @Override
  public void onStart() {
    // Example: with pendingDownloads set to 2, the first onStart leaves 1 and does nothing, and
    // the second reaches 0 and publishes the list.
    int ret = fragment.pendingDownloads.decrementAndGet();
    if (ret == 0) {
      fragment.dismissLoadingDialog();
      EventBus.getDefault()
          .post(new FirmwareListHolder(fragment.firmwareList));
    }
  }
}
