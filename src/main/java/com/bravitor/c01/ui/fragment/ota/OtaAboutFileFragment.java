/*
 * Shows which firmware packages for a lock have newer versions on the server and starts their
 * update, either by downloading them to the phone or by asking the server to push them through a
 * gateway. The lock arrives as a serialized argument, a version request runs shortly after the
 * view is first built, and its result fills the shared firmwares list and the adapter. Pressing
 * update checks Bluetooth and location, then offers the two ways in a bottom popup. Downloads
 * verify each file, drop failed entries from firmwares, and post the remaining list on the event
 * bus once pendingCount reaches zero.
 */
package com.bravitor.c01.ui.fragment.ota;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.R;
import com.bravitor.c01.a.BaseItemAdapter;
import com.bravitor.c01.c.BleUtils;
import com.bravitor.c01.e.FirmwareSelectedEvent;
import com.bravitor.c01.f.ApiResponse;
import com.bravitor.c01.f.ErrorMessages;
import com.bravitor.c01.f.HttpCallback;
import com.bravitor.c01.f.HttpClient;
import com.bravitor.c01.g.UserSession;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetFirmwareResult;
import com.bravitor.c01.i.FileSaver;
import com.bravitor.c01.i.FileUtil;
import com.bravitor.c01.i.LocationChecker;
import com.bravitor.c01.i.Logger;
import com.bravitor.c01.i.VersionUtils;
import com.bravitor.c01.ui.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class OtaAboutFileFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView downloadingIcon;
    private Animation rotateAnimation;
    private TextView needUpdateText;
    private ListView firmwareListView;
    private FirmwareAdapter firmwareAdapter;
    private Button updateButton;

    /**
     * Used here only to post the delayed version request; a Handler built with no arguments runs
     * posted tasks on the thread that created it, which is the one creating the fragment.
     */
    private WeakHandler handler4 = new WeakHandler(this);

    /**
     * Number of downloads still outstanding. It is set to the list size when versions load and
     * when startUpdate begins, and each download's onFinish counts it down.
     */
    private AtomicInteger pendingCount = new AtomicInteger();

    /**
     * Firmware found to be newer than the lock's versions; filled by loadFirmwareVersion, shown by
     * the adapter, shrunk by failed downloads and finally sent in FirmwareSelectedEvent.
     */
    private ArrayList<Firmware> firmwares = new ArrayList<>();

    /**
     * Server entries for each module, kept even when not updatable, so startUpdate and the gateway
     * check must test list membership rather than null alone.
     */
    private Firmware tpFirmware;
    private Firmware mcuFirmware;
    private Firmware bleFirmware;

    private PopupWindow popupWindow;
    private TextView bleUpdateText;
    private TextView gatewayUpdateText;

    private Lock lock;

    /**
     * Stores the lock under EXTRA_LOCK; onCreate and onViewStateRestored read it back from that
     * same key.
     */
    public static OtaAboutFileFragment newInstance(Lock lock) {

        Bundle args = new Bundle();

        OtaAboutFileFragment fragment = new OtaAboutFileFragment();
        args.putSerializable("EXTRA_LOCK", lock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments lock stays null, and loadFirmwareVersion then logs and returns without
        // sending a request.
        if (null != arguments && !arguments.isEmpty()) {
            lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent before being returned,
        // since a view may have only one parent; views, popup and version request are therefore
        // set up only on the first inflation.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_ota_about_file, container, false);
            initViews();
            initPopupWindow();

            // Version loading waits 500 ms; it needs lock, which onCreate has already read by this
            // point.
            handler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFirmwareVersion();
                }
            }, 500);
        }

        return rootView;
    }

    private void initViews() {
        downloadingIcon = (ImageView) rootView.findViewById(R.id.iv_downloading);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating_searching);

        needUpdateText = (TextView) rootView.findViewById(R.id.tv_need_update);
        firmwareListView = (ListView) rootView.findViewById(R.id.lv_firmware);

        // The empty view shows while the adapter has no items, which holds until a version result
        // adds at least one firmware.
        View emptyView = rootView.findViewById(R.id.ll_empty);
        firmwareListView.setEmptyView(emptyView);

        firmwareAdapter = new FirmwareAdapter();
        firmwareListView.setAdapter(firmwareAdapter);

        updateButton = (Button) rootView.findViewById(R.id.btn_update);
        // Stays hidden until loadFirmwareVersion finds at least one updatable package.
        updateButton.setVisibility(View.GONE);
        updateButton.setOnClickListener(this);
    }

    private void initPopupWindow() {
        View popupView = View.inflate(getActivity(), R.layout.layout_select_update_way_pop, null);
        bleUpdateText = (TextView) popupView.findViewById(R.id.tv_ble_update);
        bleUpdateText.setOnClickListener(this);

        gatewayUpdateText = (TextView) popupView.findViewById(R.id.tv_gateway_update);
        gatewayUpdateText.setOnClickListener(this);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus plus a non-null background let the popup take key events and close on outside
        // touches.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ppw_animation);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument key so onViewStateRestored can put it back after the fragment
        // is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                // The update popup opens only when Bluetooth and location are both on; Bluetooth
                // is checked first, and each missing one shows its own message.
                if (!BleUtils.isBluetoothEnabled()) {
                    showMessage(R.string.please_turn_on_ble);
                } else if (!LocationChecker.isLocationEnabled()) {
                    showMessage(R.string.please_allow_gps_permission);
                } else {
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
                break;
            // Both popup choices close the popup before starting their own update route.
            case R.id.tv_ble_update:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                startUpdate();
                break;
            case R.id.tv_gateway_update:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                updateViaGateway();
                break;
        }
    }

    private void loadFirmwareVersion() {
        if (null == lock) {
            Logger.error("获取固件版本时,extra_lock = null");
            return;
        }

        showProgress();

        // The lock's model selects the server path, and the session token authorizes the request.
        HttpClient.get("/firmware/version/" + lock.getModel(), UserSession.getToken(), new HttpCallback<GetFirmwareResult>(this) {
            @Override
            public void onSuccess(GetFirmwareResult result) {
                // Results arriving after the fragment is detached are ignored, so no views or
                // resources are touched.
                if (getActivity() == null || !isAdded() || result == null) {
                    return;
                }

                GetFirmwareResult.FirmwareData data = result.getData();
                if (data == null) {
                    return;
                }

                // A module is added only when both version strings are non-empty and VersionUtils
                // reports that the lock's version can move to the server one; tp compares with
                // getTp_ver and mcu with getSw_ver.
                tpFirmware = data.getTp();
                if (tpFirmware != null) {
                    String serverVersion = tpFirmware.getVersion();
                    String currentVersion = lock.getTp_ver();
                    //如果服务器上的固件版本大于锁上的固件版本,需要更新
                    if (!TextUtils.isEmpty(serverVersion) && !TextUtils.isEmpty(currentVersion) && VersionUtils.isUpdatable(currentVersion, serverVersion)) {
                        firmwares.add(tpFirmware);//将可升级的固件加入列表
                    }
                }

                mcuFirmware = data.getMcu();
                if (mcuFirmware != null) {
                    String serverVersion = mcuFirmware.getVersion();
                    String currentVersion = lock.getSw_ver();
                    //如果服务器上的固件版本大于锁上的固件版本,需要更新
                    if (!TextUtils.isEmpty(serverVersion) && !TextUtils.isEmpty(currentVersion) && VersionUtils.isUpdatable(currentVersion, serverVersion)) {
                        firmwares.add(mcuFirmware);
                    }
                }

                bleFirmware = data.getBle();
                if (bleFirmware != null) {
                    String serverVersion = bleFirmware.getVersion();
                    String currentVersion = lock.getBle_ver();
                    // BLE follows the same rule, compared with the lock's BLE version.
                    if (!TextUtils.isEmpty(serverVersion) && !TextUtils.isEmpty(currentVersion) && VersionUtils.isUpdatable(currentVersion, serverVersion)) {
                        firmwares.add(bleFirmware);
                    }
                }

                // The list holds tp, mcu and BLE in that order, whichever passed.
                firmwareAdapter.setData(firmwares);

                int updateAmount = firmwares.size();
                // Seeds the download counter with the package count; startUpdate sets it again
                // before downloading.
                pendingCount.set(updateAmount);

                // With nothing to update, the count text and button stay as inflated and the list
                // shows its empty view.
                if (updateAmount > 0) {
                    needUpdateText.setText(getResources().getString(R.string.find_update, updateAmount));
                    updateButton.setVisibility(View.VISIBLE);
                    //如果有多个升级包或者有tp或mcu升级包,则显示网关更新方式
                    if (updateAmount == 1 && bleFirmware != null && firmwares.contains(bleFirmware)) {
                        gatewayUpdateText.setVisibility(View.GONE);
                    }else {
                        gatewayUpdateText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse error) {
                // A null error shows nothing; otherwise its code is mapped to a message.
                if (error != null) {
                    showToast(ErrorMessages.getMessage(error.getCode()));
                }
            }

            @Override
            public void onFinish() {
                // Progress closes after both success and failure.
                dismissProgress();
            }
        });
    }

    /**
     * Starts one download per listed package, in tp, mcu, BLE order, while the rotating icon runs
     * until the last one finishes.
     */
    private void startUpdate() {
        downloadingIcon.startAnimation(rotateAnimation);//开启下载动画
        // The counter is set before any download begins so each onFinish counts down from the full
        // number; three packages give 3, and the third onFinish brings it to 0.
        pendingCount.set(firmwares.size());
        // only firmware counted in pendingCount is downloaded
        if (tpFirmware != null && firmwares.contains(tpFirmware)) {
            downloadFirmware(tpFirmware);
        }
        if (mcuFirmware != null && firmwares.contains(mcuFirmware)) {
            downloadFirmware(mcuFirmware);
        }
        if (bleFirmware != null && firmwares.contains(bleFirmware)) {
            downloadFirmware(bleFirmware);
        }
    }

    /**
     * Keeps a package in firmwares only if it is saved, exists at its local path, and its MD5
     * matches the server value; every other outcome, including a request failure, removes it.
     */
    private void downloadFirmware(final Firmware firmware) {
        if (firmware == null) {
            Logger.error("下载升级文件时,firmware = null");
            return;
        }

        showProgressWithMessage(R.string.downloading_ota_file);
        String url = firmware.getPath();
        final String fileName = firmware.getFirmware_name();
        HttpClient.download(url, UserSession.getToken(), new HttpCallback<String>(this) {
            @Override
            public void onSuccess(InputStream inputStream) {
                // The stream is written under the firmware name; a FAIL result drops the entry.
                FileSaver.SaveResult result = FileSaver.save(inputStream, fileName);
                switch (result) {
                    case FAIL:
                        firmwares.remove(firmware);
                        break;
                    case SUCC:
                        // Verification reads the file from the entry's local path, not from
                        // fileName.
                        File apk = new File(firmware.getLocalPath());
                        if (apk.exists()) {
                            String server_md5 = firmware.getMd5();//服务器md5
                            Logger.info("服务器升级文件md5:" + server_md5);
                            String local_md5 = FileUtil.calculateMd5(apk);//本地md5
                            Logger.info("本地升级文件md5:" + local_md5);
                            // Comparison is exact string equality, so hashes differing only in
                            // letter case count as a mismatch.
                            if (!server_md5.equals(local_md5)) {
                                firmwares.remove(firmware);
                            }
                        } else {
                            firmwares.remove(firmware);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(ApiResponse error) {
                firmwares.remove(firmware);
            }

            @Override
            public void onFinish() {
                // Only the last download to finish ends the progress and animation and posts the
                // list; with tp, mcu and BLE pending and the mcu hash mismatching, the final
                // onFinish posts tp and BLE.
                if (pendingCount.decrementAndGet() == 0) {//所有升级文件下载完成
                    dismissProgress();
                    downloadingIcon.clearAnimation();
                    EventBus.getDefault().post(new FirmwareSelectedEvent(firmwares));
                }
            }
        });
    }

    /**
     * Asks the server, by the lock's serial number and with an empty body, to deliver the update
     * through the gateway; nothing is downloaded to the phone.
     */
    private void updateViaGateway() {
        if (lock == null) {
            Logger.error("通过网关ota升级时,null = extra_lock");
            return;
        }

        showProgress();
        String sn = lock.getSn();
        HttpClient.post("/notice/gateway/ota/upload/" + sn,UserSession.getToken(),"",new HttpCallback(this){
            @Override
            public void onSuccess(Object object) {
                // The success result is treated as an ApiResponse and its code shown as a toast,
                // the same as on failure.
                ApiResponse result = (ApiResponse) object;
                handleError(result);
            }

            public void handleError(ApiResponse error) {
                if (error != null) {
                    showToast(ErrorMessages.getMessage(error.getCode()));
                }
            }

            @Override
            public void onFailure(ApiResponse apiResponse) {
                ApiResponse error = apiResponse;
                if (error != null) {
                    showToast(ErrorMessages.getMessage(error.getCode()));
                }
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }
        });

    }

    //---------------------------Inner class----------------------------------------------------

    private class WeakHandler extends Handler {
        /**
         * Holds the fragment weakly; this handler adds no message handling of its own.
         */
        private final WeakReference<OtaAboutFileFragment> fragmentRef;

        public WeakHandler(OtaAboutFileFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Renders each firmware as a row whose root is a swipe layout.
     */
    private class FirmwareAdapter extends BaseItemAdapter {

        @Override
        public int getSwipeLayoutId(int position) {
            return R.id.item_ll_firmware;
        }

        @Override
        public View createView(int position, ViewGroup root) {
            View firmwareView = View.inflate(getActivity(), R.layout.item_firmware, null);

            // The swipe layout is found by the id from getSwipeLayoutId; rows close when tapped
            // and cannot be swiped right.
            SwipeLayout swipeLayout = (SwipeLayout) firmwareView.findViewById(getSwipeLayoutId(position));
            swipeLayout.setClickToClose(true);
            swipeLayout.setRightSwipeEnabled(false);
            return firmwareView;
        }

        @Override
        public void bindView(int position, View convertView) {
            ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_ota_model);
            TextView modelView = (TextView) convertView.findViewById(R.id.tv_ota_model);
            TextView versionView = (TextView) convertView.findViewById(R.id.tv_model_version);
            Firmware item = (Firmware) getItem(position);
            if (item != null) {
                // Type 0 shows MCU, 1 TOUCH and 2 BLE; any other type sets no icon or name, only
                // the version.
                switch (item.getType()) {
                    case 0:
                        iconView.setBackgroundResource(R.mipmap.ota_ic_mcu);
                        modelView.setText("mcu".toUpperCase());
                        break;
                    case 1:
                        iconView.setBackgroundResource(R.mipmap.ota_ic_touch);
                        modelView.setText("touch".toUpperCase());
                        break;
                    case 2:

                        iconView.setBackgroundResource(R.mipmap.ota_ic_ble);
                        modelView.setText("ble".toUpperCase());
                        break;
                }
                versionView.setText(item.getVersion());
            }
        }
    }
}
