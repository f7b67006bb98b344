/*
 * Shows a rotating status image while it connects to the lock over Bluetooth and logs in, then
 * routes by the network module type that the login reports. initView binds the application device
 * to DetectionBleCallback and, 300 ms later, runs DetectionDelayTask to log in or scan. A 15 s
 * TimeoutTimer reports through DetectionTimerListener to that same callback. navigateByNetModule
 * opens the next screen and closes this one, and onDestroy clears the pending task, scan,
 * connection and timer.
 */
package com.bravitor.c01.ui.activity.net;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.activity.addlock.ScanQRActivity;
import com.bravitor.c01.ui.activity.net.nbiot.NbIotNetActivity;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * 检测网关模块界面
 */

public class DetectionNetModuleActivity extends BaseActivity  {

    Lock lock;

    ImageView statusImage;

    BleDevice device;

    private Animation animation;

    private final Handler delayHandler = new Handler();

    /**
     * Must stay declared before bleCallback: fields initialise in textual order, so the callback
     * would otherwise receive null. 15000 ms with 1000 ms ticks gives about 15 ticks before the
     * timeout.
     */
    private TimeoutTimer countDownTimer = new TimeoutTimer(15000L, 1000L, new DetectionTimerListener(this));

    AbsBleCallback bleCallback = new DetectionBleCallback(this, this, countDownTimer);
    /**
     * 设备操作对象初始化
     */
    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(bleCallback);

    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_detection_net, null);
    }

    @Override
    public void initView(View rootView) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Read from the EXTRA_LOCK extra, the same key NotDetectionNetModuleActivity uses
                // when it reopens this screen.
                lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            }


        TitleBar titleBar = this.initTitleBar();
        titleBar.setStyle(2);
        titleBar.setTitle(R.string.title_activity_detection_net);

        statusImage = findViewById(R.id.ivStatus);


        animation = AnimationUtils.loadAnimation(this,R.anim.rotate);
        // Must come before the delayed task is posted, because DetectionDelayTask reads device.
        initDevice();

        statusImage.startAnimation(animation);
        // The 300 ms delay defers the login or scan until after initView; onDestroy removes the
        // task if the screen closes first.
        delayHandler.postDelayed(new DetectionDelayTask(this),300);

    }


    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }


    @Override
    protected void onDestroy() {
        // Drops the pending DetectionDelayTask so it cannot run after destruction. Device clean-up
        // then stops scanning, disconnects and cancels the timer, the last step only when a device
        // was obtained.
        delayHandler.removeCallbacksAndMessages(null);
        //停止动画
        statusImage.clearAnimation();
        if (device != null) {
            if (device.isScanning()) {
                device.stopScan();
            }
            if (device.isConnected()) {
                device.disconnectByUser();
            }
            if (bleCallback != null) {
                bleCallback.cancelTimer();
            }
        }
        super.onDestroy();
    }

    /**
     * 网关模块登录成功后跳转
     */
    void navigateByNetModule(LoginCommand loginCommand) {
        if(loginCommand==null){
            return;
        }

        // The login type chooses the route. 1 opens the QR scanner in scan mode 2 unless the MAC
        // check below sends it to the not-detected screen, 2 opens NbIotNetActivity, and any other
        // value opens the not-detected screen. For example, type 2 goes straight to
        // NbIotNetActivity.
        int netModule = loginCommand.getLoginType();

        //跳转页面: a Zigbee module that reports no MAC counts as not detected
        if(netModule == 1 && lock.getZb_mac().equals("0000000000000000")){
            // zb_mac was set from the login serial number by DetectionBleCallback just before this
            // call.
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_LOCK", lock);
            openActivity(NotDetectionNetModuleActivity.class,bundle);
        }
        else{
            switch (netModule){
                case 1:
                    //启动扫描二维码界面
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    bundle.putInt("EXTRA_SCAN_MODE", 2);
                    openActivity(ScanQRActivity.class, bundle);
                    break;
                case 2:
                    bundle = new Bundle();
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    openActivity(NbIotNetActivity.class,bundle);

                    break;
                default:
                    bundle = new Bundle();
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    openActivity(NotDetectionNetModuleActivity.class,bundle);

                    break;
            }
        }
        // The screen finishes after every route, so back navigation skips it; a null login
        // returned earlier without finishing.
        finish();



    }

}
