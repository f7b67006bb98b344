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
  final GatewayFirmwareFragment fragment4;

  FirmwareVersionCallback(GatewayFirmwareFragment fragment, BaseFragment base0) {
    super(base0);
    this.fragment4 = fragment;
  }

  @Override
  public void onSuccess(GetFirmwareResult data) {
    if (fragment4.getActivity() != null && fragment4.isAdded()) {
      if (data != null) {
        fragment4.firmwareData = data.getData();
        if (fragment4.firmwareData != null) {
          StringBuffer info = new StringBuffer(
              fragment4.getResources().getString(R.string.new_otas));
          boolean added = false;
          fragment4.videoFirmware = fragment4.firmwareData.getVideo();
          if (fragment4.videoFirmware != null) {
            String version = fragment4.videoFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment4.lock.getVideo_sw_version(),
                version)) {
              if (!TextUtils.isEmpty(fragment4.lock.getSsid())) {
                fragment4.firmwareList.add(fragment4.videoFirmware);
                fragment4.videoAvailable = true;
                info.append(fragment4.getResources().getString(R.string.wifi_video_ota));
                added = true;
              }
            }
          }

          fragment4.wifiFirmware = fragment4.firmwareData.getWifi();
          if (fragment4.wifiFirmware != null) {
            String version = fragment4.wifiFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment4.lock.getWifi_ver(),
                version)) {
              //wifi版本小于要下载的版本，ssid不空
              if (!TextUtils.isEmpty(fragment4.lock.getSsid())) {
                fragment4.firmwareList.add(fragment4.wifiFirmware);
                fragment4.wifiAvailable = true;
                if (added) {
                  info.append(",");
                }
                info.append(fragment4.getResources().getString(R.string.wifi_ota));
                added = true;
              }
            }
          }

          fragment4.tpFirmware = fragment4.firmwareData.getTp();
          if (fragment4.tpFirmware != null) {
            String version = fragment4.tpFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment4.lock.getTp_ver(),
                version)) {
              fragment4.firmwareList.add(fragment4.tpFirmware);
              if (added) {
                info.append(",");
              }
              info.append(fragment4.getResources().getString(R.string.tp_ota));
              added = true;
            }
          }

          fragment4.mcuFirmware = fragment4.firmwareData.getMcu();
          if (fragment4.mcuFirmware != null) {
            String version = fragment4.mcuFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment4.lock.getSw_ver(),
                version)) {
              fragment4.firmwareList.add(fragment4.mcuFirmware);
              if (added) {
                info.append(",");
              }
              info.append(fragment4.getResources().getString(R.string.stm_ota));
              added = true;
            }
          }

          fragment4.zigbeeFirmware = fragment4.firmwareData.getZigBee();
          if (fragment4.zigbeeFirmware != null) {
            String version = fragment4.zigbeeFirmware.getVersion();
            String zb_ver = fragment4.lock.getZb_ver();
            if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(
                zb_ver)) {
              if (VersionUtils.isVersionLower(zb_ver, version)) {
                if (!"0.0.0".equals(fragment4.lock.getZb_ver()) && !" "
                    .equals(fragment4.lock.getZb_ver()) && !TextUtils
                    .isEmpty(fragment4.lock.getGateway_sn()) && fragment4.lock
                    .getModels() != 0 && fragment4.lock.getStatus() == 1) {
                  fragment4.firmwareList.add(fragment4.zigbeeFirmware);
                  if (added) {
                    info.append(",");
                  }
                  info.append(fragment4.getResources().getString(R.string.zigbee_ota));
                  added = true;
                }
              }
            }
          }

          fragment4.securityChipFirmware = fragment4.firmwareData.getSecurityChip();
          if (fragment4.securityChipFirmware != null) {
            String version = fragment4.securityChipFirmware.getVersion();
            if (VersionUtils.isVersionLower(fragment4.lock.getSc_ver(),
                version)) {
              fragment4.firmwareList.add(fragment4.securityChipFirmware);
              if (added) {
                info.append(",");
              }
              info.append(fragment4.getResources().getString(R.string.security_chip_ota));
              added = true;
            }
          }

          fragment4.bleFirmware = fragment4.firmwareData.getBle();
          if (fragment4.bleFirmware != null) {
            String version = fragment4.bleFirmware.getVersion();
            String ble_ver = fragment4.lock.getBle_ver();
            if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(
                ble_ver)) {
              if (VersionUtils.isVersionLower(ble_ver, version)) {
                fragment4.firmwareList.add(fragment4.bleFirmware);
                if (added) {
                  info.append(",");
                }
                info.append(fragment4.getResources().getString(R.string.ble_ota));
              }
            }
          }

          int numUpgrades = fragment4.firmwareList.size();
          if (fragment4.wifiAvailable) {
            fragment4.pendingDownloads.set(numUpgrades - 1);
          } else if (fragment4.videoAvailable) {
            fragment4.pendingDownloads.set(numUpgrades - 1);
          } else {
            fragment4.pendingDownloads.set(numUpgrades);
          }

          Logger2.warn("添加的固件数为：" + "size" + numUpgrades);
          if (numUpgrades > 0) {
            fragment4.upgradeButton.setVisibility(View.VISIBLE);
            if (numUpgrades == 1 && fragment4.firmwareList.get(0) == fragment4.bleFirmware) {
              fragment4.popupWifiView.setVisibility(View.GONE);
            } else {
              fragment4.popupWifiView.setVisibility(View.VISIBLE);
            }

            fragment4.infoText.setText(info);
          } else {
            Drawable drawable = fragment4.getResources().getDrawable(R.drawable.ui_icon_15);
            fragment4.iconView.setImageDrawable(drawable);
            fragment4.statusText.setText(R.string.ui_title_gateway_lastest);
            fragment4.infoText.setText(R.string.ui_title_gateway_lastest_info);
            fragment4.hintView.setVisibility(View.INVISIBLE);
            fragment4.detailButton.setVisibility(View.INVISIBLE);
            fragment4.upgradeButton.setVisibility(View.INVISIBLE);
          }
        }
      }
    }
  }

  @Override
  public void onFailure(ApiError ae) {
    if (ae != null) {
      fragment4.showToastById(ErrorMessages.getMessage(ae.getCode()));
    }
  }

  @Override
  public void onStart() {
    fragment4.dismissLoadingDialog();
    EventBus.getDefault().post(new FirmwareDataHolder(fragment4.firmwareData));
  }
}
