/*
 * Add-device screen with two tabs, a Bluetooth search fragment and a QR-code fragment, stacked in
 * one container and switched by show and hide. 300 ms after initView it requests any missing
 * location permissions. Once none are missing, or once the user has answered, it checks that
 * location and Bluetooth are on and opens a dialog for each one that is off. That dialog's
 * settings button goes through SettingsClickListener. EventBus events received here decide the
 * next step: CodeHolder opens the QR scanner, IntHolder opens the device list, and FinishEvent
 * closes this screen.
 */
package com.bravitor.lock.ui.activity.adddevice;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravitor.ble.BleUtils;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.CodeHolder;
import com.bravitor.c01.event.FinishEvent;
import com.bravitor.c01.event.IntHolder;
import com.bravitor.c01.scan.ButtonFragment;
import com.bravitor.c01.scan.SearchDeviceFragment;
import com.bravitor.c01.ui.activity.addlock.ScanQRActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;

import drarolin.com.bravitor.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 添加设备页面
 */
public class AddDeviceActivity extends BaseActivity implements  View.OnClickListener {
    //标题栏控件
    private TextView bleTab, qrTab;
    /**
     * The visibility of each underline is also the selected-tab state: onClick treats the tab
     * whose line is VISIBLE as the current one.
     */
    private View bleTabLine, qrTabLine;
    //fragment控件
    private SearchDeviceFragment bleFragment;
    private ButtonFragment qrFragment;
    /**
     * Both fragments are added to the same container once and later toggled with show and hide, so
     * neither is recreated on a tab switch. The listener lets the BLE fragment switch the screen
     * to the QR tab.
     */
    private void initFragment(){   //初始化fragment。
        bleFragment=new SearchDeviceFragment();
        bleFragment.setListener(new TabSwitchCallback(this));
        qrFragment=new ButtonFragment();
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction ft=manager.beginTransaction();
        ft.add(R.id.fragment_content, bleFragment);
        ft.add(R.id.fragment_content, qrFragment);
        ft.show(bleFragment);
        ft.hide(qrFragment);
        ft.commit();
    }
    //检查定位和蓝牙是否开启
    private void checkServicesEnabled() {
        // Each check runs on its own, so with both services off two dialogs are opened, location
        // first and then Bluetooth.
        if (!LocationUtil.isGpsEnabled()) {
            showPermissionDialog("location");
        }
        if (!BleUtils.isBluetoothEnabled()) {
            showPermissionDialog("bluetooth");
        }
    }
    /**
     * Called from RequestPermissionsRunnable after the delay. Request code 101 must match the case
     * in onRequestPermissionsResult, which then runs the service checks. When nothing is missing,
     * the checks run at once.
     */
    final void requestRequiredPermissions() {
        final String[] permissions = LocationUtil.getMissingLocationPermissions(this);
        if (permissions.length > 0) {  //申请缺少的定位权限
            ActivityCompat.requestPermissions(this, permissions, 101);
        } else {
            checkServicesEnabled();
        }
    }
    /**
     * Text colours, underlines and fragment visibility change together, so the underline state
     * that onClick reads stays in step with the visible fragment.
     */
    private void showBleTab() {
        bleTab.setTextColor(getResources().getColor(R.color.theme_color));   //标题栏文字颜色设置
        qrTab.setTextColor(getResources().getColor(R.color.text_normal));
        bleTabLine.setVisibility(View.VISIBLE);
        qrTabLine.setVisibility(View.GONE);
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction ft=manager.beginTransaction();
        ft.show(bleFragment);
        ft.hide(qrFragment);
        ft.commit();
    }
    /**
     * Package-private so that TabSwitchCallback can call it.
     */
    final void showQrTab() {
        bleTab.setTextColor(getResources().getColor(R.color.text_normal));
        qrTab.setTextColor(getResources().getColor(R.color.theme_color));
        bleTabLine.setVisibility(View.GONE);
        qrTabLine.setVisibility(View.VISIBLE);
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction ft=manager.beginTransaction();
        ft.show(qrFragment);
        ft.hide(bleFragment);
        ft.commit();
    }
    @Override
    public boolean hasTitleBar() {
        return true;
    }
    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_add_device, null);
    }
    @Override
    public void initView(View fragmentContentView) {
        TitleBar titleBar = initTitleBar(); //TitleBar是自定义控件
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.titlebar_add);
        //控件点击监听
        bleTab = findViewById(R.id.ble_tab);
        bleTab.setOnClickListener(this);
        bleTabLine = findViewById(R.id.ble_line);
        bleTabLine.setOnClickListener(this);
        qrTab = findViewById(R.id.qr_tab);
        qrTab.setOnClickListener(this);
        qrTabLine = findViewById(R.id.qr_line);
        qrTabLine.setOnClickListener(this);
        // Sets the starting underline state before initFragment shows the BLE fragment, so onClick
        // sees BLE as the current tab.
        bleTabLine.setVisibility(View.VISIBLE);
        qrTabLine.setVisibility(View.GONE);
        //fragment控件初始化
        initFragment();
        // The Handler binds to the Looper of the calling thread, the main thread in initView, and
        // runs the permission request 300 ms after setup rather than inside initView.
        new Handler().postDelayed(new RequestPermissionsRunnable(this), 300);  //延迟申请权限
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ble_tab:
            case R.id.ble_line:
                // A tap on the tab that is already selected does nothing, which avoids a redundant
                // fragment transaction.
                if (bleTabLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                showBleTab();
                break;
            case R.id.qr_tab:
            case R.id.qr_line:
                if (qrTabLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                showQrTab();
                break;
        }
    }

    @Subscribe
    public void onEvent(CodeHolder codeHolder) {
        // Code 0 opens the scanner with scan mode 1 and code 1 with mode 3. Any other code is
        // ignored.
        int code = codeHolder.getCode();
        switch (code) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_SCAN_MODE", 1);
                openActivity(ScanQRActivity.class, bundle);
                break;
            case 1:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("EXTRA_SCAN_MODE", 3);
                openActivity(ScanQRActivity.class, bundle1);
                break;
        }
    }

    //请求权限的结果回调函数。
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // The service checks run whatever the user answered. Only the first returned
                // permission is examined, and a denial of coarse location adds a dialog that leads
                // to the app's settings page.
                checkServicesEnabled();
                //如果用户拒绝，弹出提示
                if (permissions.length >= 1 && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                    if (grantResults.length >= 1) {
                        //若用户未允许应用访问该权限，则弹出提示框
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialog(Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    private void showPermissionDialog(String type) {
        // Skips the dialog when the activity is finishing, because this can run from the delayed
        // runnable after the user has left.
        if (isFinishing()) {
            return;
        }
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.hideView(1);
        int messageId;
        // type picks the message here and, through SettingsClickListener, the settings screen. An
        // unknown type returns before anything is shown.
        switch (type) {
            case "bluetooth":
                messageId = R.string.add_device_bluetooth_off;
                break;
            case "wifi":
                messageId = R.string.add_device_wifi_off;
                break;
            case "location":
                messageId = R.string.add_device_location_off;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                messageId = R.string.permission_denied_settings;
                break;
            default:
                return;
        }
        builder.setTitle(R.string.dialog_page_alert_title);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.dialog_settings, new SettingsClickListener(this, type));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
    @Subscribe
    public void onEvent(IntHolder intHolder) {
        int value = intHolder.getValue();
        // Only the values 0 and 1 open the device list.
        if (value == 0 || value == 1) {
            openActivity(DevicesListActivity.class);
        }
    }
    @Subscribe
    public void onEvent(FinishEvent finishEvent) {
        finish();
    }
}
