/*
 * Screen for checking and starting firmware upgrades of one lock. Shortly after its view is first
 * built, it asks the server which firmware versions exist; FirmwareVersionCallback fills the
 * firmware fields, firmwareList, the availability flags and pendingDownloads. An upgrade tap, once
 * Bluetooth and location are ready, either downloads each listed file through
 * FirmwareDownloadCallback or asks the server to push the update through the gateway. The
 * callbacks and posted tasks read and write the package-private fields directly, so the version
 * request has to finish before downloads use firmwareList.
 */
package com.bravitor.c01.firmware.upgrade;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravitor.ble.BleUtils;
import com.bravitor.c01.event.FirmwareListHolder;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetFirmwareResult;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.ui.activity.gateway.GatewayUpgradeDetailActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.LocationUtil;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class GatewayFirmwareFragment extends BaseFragment implements View.OnClickListener {
  private View rootView;
  TextView popupWifiView;
  private PopupWindow popupWindow;
  /**
   * The lock being upgraded, read from the arguments and from saved state under the same
   * EXTRA_LOCK key; when it is null, both server requests stop early.
   */
  Lock lock;
  Button upgradeButton;
  ImageView iconView;
  TextView infoText;
  TextView detailButton;
  TextView statusText;
  TextView hintView;
  private TextView popupVideoView;
  Firmware videoFirmware;
  Firmware wifiFirmware;
  Firmware tpFirmware;
  Firmware mcuFirmware;
  Firmware bleFirmware;
  Firmware zigbeeFirmware;
  Firmware securityChipFirmware;
  GetFirmwareResult.FirmwareData firmwareData;
  /**
   * Handler that the callbacks post UI work to, such as the MD5 error dialog and the delayed
   * version request.
   */
  UiHandler handler = new UiHandler(GatewayFirmwareFragment.this);
  /**
   * Set by FirmwareVersionCallback when wifi or video firmware qualifies; they change the download
   * count and the single-entry shortcut in downloadAllFirmware.
   */
  boolean wifiAvailable = false;
  boolean videoAvailable = false;
  /**
   * Atomic counter shared with the download callbacks, which decrement it and publish the list
   * when it reaches zero.
   */
  AtomicInteger pendingDownloads = new AtomicInteger();
  /**
   * Firmware chosen for upgrade; the download callbacks remove entries that fail to download or
   * fail the checksum.
   */
  ArrayList<Firmware> firmwareList = new ArrayList<>();

  public static GatewayFirmwareFragment newInstance(Lock lock) {
    Bundle args = new Bundle();
    args.putSerializable("EXTRA_LOCK", lock);
    GatewayFirmwareFragment fragment = new GatewayFirmwareFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // The upgrade button and the video popup option both take the download path, and the wifi
    // popup option asks the gateway to update; every branch first requires Bluetooth on and
    // location ready, and stops with a toast otherwise.
    switch (id) {
      case R.id.upgradeButton:
        if (!BleUtils.isBluetoothEnabled()) {
          showToastById(R.string.bluetooth_is_close);
          return;
        }

        if (!LocationUtil.isLocationReady()) {
          showToastById(R.string.location_service_close);
          return;
        }

        if (popupWindow != null) {
          popupWindow.dismiss();
        }
        downloadAllFirmware();
        break;
      case R.id.detailButton:
        Bundle bundle = new Bundle();
        // The detail screen receives the raw version data and the lock as serializable extras.
        bundle.putSerializable("EXTRA_OTA", firmwareData);
        bundle.putSerializable("EXTRA_LOCK", lock);
        openActivity(GatewayUpgradeDetailActivity.class, bundle);
        break;
      case R.id.popupWifiView:
        if (!BleUtils.isBluetoothEnabled()) {
          showToastById(R.string.bluetooth_is_close);
          return;
        }

        if (!LocationUtil.isLocationReady()) {
          showToastById(R.string.location_service_close);
          return;
        }

        if (popupWindow != null) {
          popupWindow.dismiss();
        }
        uploadGatewayOta();
        break;
      case R.id.popupVideoView:
        if (!BleUtils.isBluetoothEnabled()) {
          showToastById(R.string.bluetooth_is_close);
          return;
        }

        if (!LocationUtil.isLocationReady()) {
          showToastById(R.string.location_service_close);
          return;
        }

        if (popupWindow != null) {
          popupWindow.dismiss();
        }
        downloadAllFirmware();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null && !bundle.isEmpty()) {
      lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // A retained root view is detached from its old parent before being returned, because a view
    // may have only one parent; the delayed version request is scheduled only on the first
    // inflation.
    if (rootView != null) {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    } else {
      rootView = inflater.inflate(R.layout.fragment_gateway_firmware, container, false);
      initViews();
      initPopupWindow();
      handler.postDelayed(new VersionRequestRunnable(this), 500);
    }

    return rootView;
  }

  private void initPopupWindow() {
    View popup = View.inflate(getActivity(), R.layout.activity_upgrade_category_popwindow, null);
    popupVideoView = (TextView) popup.findViewById(R.id.popupVideoView);
    popupVideoView.setOnClickListener(this);

    popupWifiView = (TextView) popup.findViewById(R.id.popupWifiView);
    popupWifiView.setOnClickListener(this);

    popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setAnimationStyle(R.style.take_photo_anim);
  }

  private void initViews() {
    infoText = (TextView) rootView.findViewById(R.id.infoText);
    detailButton = (TextView) rootView.findViewById(R.id.detailButton);
    iconView = (ImageView) rootView.findViewById(R.id.iconView);
    statusText = (TextView) rootView.findViewById(R.id.statusText);
    hintView = (TextView) rootView.findViewById(R.id.hintView);
    detailButton.setOnClickListener(GatewayFirmwareFragment.this);

    upgradeButton = (Button) rootView.findViewById(R.id.upgradeButton);
    // Hidden until FirmwareVersionCallback finds newer firmware.
    upgradeButton.setVisibility(View.GONE);
    upgradeButton.setOnClickListener(GatewayFirmwareFragment.this);
  }

  private void downloadAllFirmware() {
    // A single entry with wifi or video flagged skips downloading and publishes the list at once;
    // otherwise each entry whose type is not 9 starts its own download, e.g. three entries with
    // one of type 9 start two.
    if (firmwareList.size() == 1 && (wifiAvailable || videoAvailable)) {
      EventBus.getDefault().post(new FirmwareListHolder(firmwareList));
    } else {
      for (int i = 0; i < firmwareList.size(); i++) {
        if (firmwareList.get(i).getType() != 9) {
          downloadFirmware(firmwareList.get(i));
        }
      }
      Logger2.warn("下载固件数为：" + "size" + firmwareList.size());
    }
  }

  private void uploadGatewayOta() {
    if (lock == null) {
      Logger2.error("When upgrading via gateway ota,null = extra_lock");
      return;
    }

    showDefaultProgress();
    // POST with an empty body to a path ending in the lock serial; UpgradeRequestCallback only
    // reports errors and closes the loading dialog.
    HttpClient
        .post("/notice/gateway/ota/upload/" + lock.getSn(), UserSession.getToken(), "",
            new UpgradeRequestCallback(GatewayFirmwareFragment.this,
                GatewayFirmwareFragment.this));
  }

  final void requestFirmwareVersion() {
    if (lock == null) {
      Logger2.error("When getting the firmware version,extra_lock = null");
      return;
    }

    showDefaultProgress();

    // The version path joins the lock model and serial with a hyphen.
    HttpClient
        .get("/app/voice/version/" + lock.getModel() + "-" + lock.getSn(),
            UserSession.getToken(),
            new FirmwareVersionCallback(GatewayFirmwareFragment.this,
                GatewayFirmwareFragment.this));
  }

  private void downloadFirmware(Firmware f) {
    if (f == null) {
      Logger2.error("Firmware = null when downloading the upgrade file");
      return;
    }

    // Each download shows the progress dialog; the callback that brings pendingDownloads to zero
    // dismisses it.
    showProgressDialog(R.string.c_upgrading_c01);

    String relativePath = f.getPath();
    String fileName = f.getFirmware_name();
    HttpClient.download(relativePath, UserSession.getToken(),
        new FirmwareDownloadCallback(GatewayFirmwareFragment.this,
            GatewayFirmwareFragment.this, fileName, f));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the arguments' key, so onViewStateRestored can read it back after recreation.
    outState.putSerializable("EXTRA_LOCK", lock);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
    }
  }

  /**
   * Handler holding a weak reference to the fragment, with no message handling of its own; it only
   * runs the Runnables posted to it.
   */
  class UiHandler extends Handler {
    private final WeakReference<GatewayFirmwareFragment>
        fragmentRef;

    public UiHandler(GatewayFirmwareFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }
  }
}
