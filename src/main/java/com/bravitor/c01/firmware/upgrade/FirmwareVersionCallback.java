/*
 * Turns the server's firmware version response into the fragment's upgrade plan. For each
 * component it compares the lock's current version with the offered one, adds newer firmware to
 * the shared firmwareList, stores it in the matching fragment field and appends its label to a
 * comma-separated summary. It then sets pendingDownloads for FirmwareDownloadCallback to count
 * down, and switches the screen between the upgrade view and the up-to-date view.
 */
package com.bravitor.c01.firmware.upgrade;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bravitor.c01.event.FirmwareDataHolder;
import com.bravitor.c01.httpresult.GetFirmwareResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.VersionUtils;

import drarolin.com.bravitor.R;

import org.greenrobot.eventbus.EventBus;

class FirmwareVersionCallback extends ResultCallback<GetFirmwareResult> {
  final GatewayFirmwareFragment fragment;

  FirmwareVersionCallback(GatewayFirmwareFragment fragment, BaseFragment base0) {
    super(base0);
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(GetFirmwareResult data) {
    // Results that arrive after the fragment has left its activity are dropped, since resources
    // and views are read below.
    if (fragment.getActivity() != null && fragment.isAdded()) {
      if (data != null) {
        // firmwareData stays on the fragment, because the detail screen receives it when the
        // detail button is tapped.
        fragment.firmwareData = data.getData();
        if (fragment.firmwareData != null) {
          // The summary starts with the new-updates label, and the added flag decides whether a
          // comma goes before the next label; e.g. with video and mcu newer, the text reads
          // new-updates label, video label, a comma, then the mcu label.
          StringBuffer info = new StringBuffer(
              fragment.getResources().getString(R.string.new_otas));
          boolean added = false;
          fragment.videoFirmware = fragment.firmwareData.getVideo();
          if (fragment.videoFirmware != null) {
            String version = fragment.videoFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment.lock.getVideo_sw_version(),
                version)) {
              // Video and wifi firmware are offered only when the lock reports a non-empty SSID.
              if (!TextUtils.isEmpty(fragment.lock.getSsid())) {
                fragment.firmwareList.add(fragment.videoFirmware);
                fragment.videoAvailable = true;
                info.append(fragment.getResources().getString(R.string.wifi_video_ota));
                added = true;
              }
            }
          }

          fragment.wifiFirmware = fragment.firmwareData.getWifi();
          if (fragment.wifiFirmware != null) {
            String version = fragment.wifiFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment.lock.getWifi_ver(),
                version)) {
              //wifi版本小于要下载的版本，ssid不空
              if (!TextUtils.isEmpty(fragment.lock.getSsid())) {
                fragment.firmwareList.add(fragment.wifiFirmware);
                fragment.wifiAvailable = true;
                if (added) {
                  info.append(",");
                }
                info.append(fragment.getResources().getString(R.string.wifi_ota));
                added = true;
              }
            }
          }

          fragment.tpFirmware = fragment.firmwareData.getTp();
          if (fragment.tpFirmware != null) {
            String version = fragment.tpFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment.lock.getTp_ver(),
                version)) {
              fragment.firmwareList.add(fragment.tpFirmware);
              if (added) {
                info.append(",");
              }
              info.append(fragment.getResources().getString(R.string.tp_ota));
              added = true;
            }
          }

          fragment.mcuFirmware = fragment.firmwareData.getMcu();
          if (fragment.mcuFirmware != null) {
            String version = fragment.mcuFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment.lock.getSw_ver(),
                version)) {
              fragment.firmwareList.add(fragment.mcuFirmware);
              if (added) {
                info.append(",");
              }
              info.append(fragment.getResources().getString(R.string.stm_ota));
              added = true;
            }
          }

          fragment.zigbeeFirmware = fragment.firmwareData.getZigBee();
          if (fragment.zigbeeFirmware != null) {
            String version = fragment.zigbeeFirmware.getVersion();
            String zb_ver = fragment.lock.getZb_ver();
            // Zigbee needs both versions non-empty before comparing, and is offered only when the
            // lock's zigbee version is neither "0.0.0" nor a single space, it has a gateway
            // serial, models is non-zero and status equals 1.
            if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(
                zb_ver)) {
              if (VersionUtils.isVersionLower(zb_ver, version)) {
                if (!"0.0.0".equals(fragment.lock.getZb_ver()) && !" "
                    .equals(fragment.lock.getZb_ver()) && !TextUtils
                    .isEmpty(fragment.lock.getGateway_sn()) && fragment.lock
                    .getModels() != 0 && fragment.lock.getStatus() == 1) {
                  fragment.firmwareList.add(fragment.zigbeeFirmware);
                  if (added) {
                    info.append(",");
                  }
                  info.append(fragment.getResources().getString(R.string.zigbee_ota));
                  added = true;
                }
              }
            }
          }

          fragment.securityChipFirmware = fragment.firmwareData.getSecurityChip();
          if (fragment.securityChipFirmware != null) {
            String version = fragment.securityChipFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment.lock.getSc_ver(),
                version)) {
              fragment.firmwareList.add(fragment.securityChipFirmware);
              if (added) {
                info.append(",");
              }
              info.append(fragment.getResources().getString(R.string.security_chip_ota));
              added = true;
            }
          }

          fragment.bleFirmware = fragment.firmwareData.getBle();
          if (fragment.bleFirmware != null) {
            String version = fragment.bleFirmware.getVersion();
            String ble_ver = fragment.lock.getBle_ver();
            // BLE is compared only when both versions are non-empty; as the last component it
            // leaves added unchanged.
            if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(
                ble_ver)) {
              if (VersionUtils.isVersionLower(ble_ver, version)) {
                fragment.firmwareList.add(fragment.bleFirmware);
                if (added) {
                  info.append(",");
                }
                info.append(fragment.getResources().getString(R.string.ble_ota));
              }
            }
          }

          // When wifi or video firmware is in the list, the download count is one less than the
          // list size, e.g. three entries including wifi give 2; otherwise it equals the size.
          int numUpgrades = fragment.firmwareList.size();
          if (fragment.wifiAvailable) {
            fragment.pendingDownloads.set(numUpgrades - 1);
          } else if (fragment.videoAvailable) {
            fragment.pendingDownloads.set(numUpgrades - 1);
          } else {
            fragment.pendingDownloads.set(numUpgrades);
          }

          Logger2.warn("添加的固件数为：" + "size" + numUpgrades);
          if (numUpgrades > 0) {
            fragment.upgradeButton.setVisibility(View.VISIBLE);
            // The wifi popup option is hidden only when the single entry is the very BLE firmware
            // object found above, compared by reference.
            if (numUpgrades == 1 && fragment.firmwareList.get(0) == fragment.bleFirmware) {
              fragment.popupWifiView.setVisibility(View.GONE);
            } else {
              fragment.popupWifiView.setVisibility(View.VISIBLE);
            }

            fragment.infoText.setText(info);
          } else {
            // No newer firmware was found: show the up-to-date icon and texts and hide the hint,
            // detail and upgrade controls.
            Drawable drawable = fragment.getResources().getDrawable(R.drawable.ui_icon_15);
            fragment.iconView.setImageDrawable(drawable);
            fragment.statusText.setText(R.string.ui_title_gateway_lastest);
            fragment.infoText.setText(R.string.ui_title_gateway_lastest_info);
            fragment.hintView.setVisibility(View.INVISIBLE);
            fragment.detailButton.setVisibility(View.INVISIBLE);
            fragment.upgradeButton.setVisibility(View.INVISIBLE);
          }
        }
      }
    }
  }

  @Override
  public void onFailure(ApiError ae) {
    // A null error shows nothing; otherwise its code is mapped to a message resource for a toast.
    if (ae != null) {
      fragment.showToastById(ErrorMessages.getMessage(ae.getCode()));
    }
  }

  @Override
  public void onStart() {
    // Publishes firmwareData as it stands when onStart runs, which is null until some onSuccess
    // has stored a result.
    fragment.dismissLoadingDialog();
    EventBus.getDefault().post(new FirmwareDataHolder(fragment.firmwareData));
  }
}
