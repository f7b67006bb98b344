/*
 * Reads a video lock's credentials over BLE, submits them to the server as the initial video
 * password, and shows a spinner followed by a success or failure page. initView binds the shared
 * device and posts 0 to scan, or 161 to sync when already connected. 4 chains to 161, 161 sends
 * syncVideoInfo, and 162 stores the returned uid and password on the lock, posts them to
 * /app/E2/initialPwd and saves the lock. Messages 5 and 163, and callers of setSyncing, end the
 * attempt through showSyncResult, which wires the result buttons according to videoType.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.VideoInfoCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class YJVideoInfoActivity extends BaseActivity {

    private TextView statusText;
    private TextView detailText;
    private LinearLayout loadingLayout;
    private LinearLayout resultLayout;
    Animation rotateAnimation;
    ImageView loadingImage;

    private ImageView resultImage;
    private TextView resultText;
    private Button primaryButton;
    private Button secondaryButton;
    BleDevice device;
    Lock lock;
    /**
     * Read from the VIDEO_INFO extra. Only the value 8974 is told apart, and it changes what the
     * result page's second button does.
     */
    private int videoType;

    private TitleBar titleBar;
    YJVideoInfoHandler handler = new YJVideoInfoHandler(this);
    /**
     * Also drives the timeout: restartTimer arms it at scan, at sync and when the syncing state
     * starts, and cancelTimer stops it in showSyncResult.
     */
    private AbsBleCallback deviceCallback = new VideoInfoCommandCallback(this, this);

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_add_yjvideo_1, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        Bundle intent = getIntent().getExtras();
        // A null lock finishes the screen. If VIDEO_INFO is missing, Bundle.getInt returns 0,
        // which takes the non-8974 paths.
        if (intent != null) {
            lock = (Lock) intent.getSerializable("EXTRA_LOCK");
            videoType = intent.getInt("VIDEO_INFO");
            if (lock == null) {
                finish();
                return;
            }
        }
        titleBar = initTitleBar();
        titleBar.setTitle("同步设备");
        titleBar.setStyle(1);

        // 绑定设备
        bindDevice();

        statusText = (TextView) findViewById(R.id.result_text);
        detailText = (TextView) findViewById(R.id.error_code_detail);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        loadingImage = (ImageView) view.findViewById(R.id.sync_loading_icon);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_cw);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        // 已连接则直接同步，否则先扫描连接设备
        if (device != null) {
            // The messages are queued and handled only after initView returns, so the views that
            // the handler cases use are already bound by then.
            boolean connected = device.isConnected();
            if (connected) {
                handler.sendEmptyMessage(161);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 显示同步状态
     */
    final void showSyncingState() {
        // Swaps to the loading layout, starts the spinner 200 ms later through
        // VideoInfoAnimationRunnable on a Handler bound to the calling thread's looper, and rearms
        // the timeout.
        resultLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        // 延时200毫秒
        handler.postDelayed(new VideoInfoAnimationRunnable(this), 200);
        // 开启定时器
        deviceCallback.restartTimer();
    }

    /**
     * 提交初始密码
     */
    private void requestInitialPassword() {
        // The response goes to VideoInfoRequestCallback, which receives this activity; setSyncing
        // is the entry point such callbacks use to show the outcome.
        String json = buildPasswordJson();
        HttpClient.post("/app/E2/initialPwd", UserSession.getToken(), json, new VideoInfoRequestCallback(this, this));
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    /**
     * 构造初始密码JSON，用于提交
     */
    private String buildPasswordJson() {
        // Returns an empty body when there is no lock or the JSON cannot be built. The stored
        // password is sent as both pwd and confirmPwd, so the two fields always match.
        if (lock == null) {
            return "";
        }
        String original = "";
        JSONObject json = new JSONObject();
        try {
            json.put("sn", lock.getSn());
            json.put("uid", lock.getVideo_uid());
            json.put("pwd", lock.getVideo_pwd());
            json.put("confirmPwd", lock.getVideo_pwd());
            original = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return original;
    }

    // 供回调类调用
    static void setSyncing(YJVideoInfoActivity activity, boolean isSuccess) {
        activity.showSyncResult(isSuccess);
    }

    private void showSyncResult(boolean isSuccess) {
        // Stops the timeout first, so no later expiry acts on the page being shown, then swaps
        // from the loading layout to the result layout.
        deviceCallback.cancelTimer();
        // 取消循环动画
        loadingImage.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultImage = (ImageView) findViewById(R.id.result_image);
        resultText = (TextView) findViewById(R.id.sync_result_text);
        primaryButton = (Button) findViewById(R.id.btn_back);
        secondaryButton = (Button) findViewById(R.id.btn_next);
        // On success, the first button is hidden, and the second closes the screen for 8974 or
        // continues through VideoInfoWifiClickListener otherwise. On failure, the first button
        // opens the solution page, and the second resyncs for 8974 or continues through
        // VideoInfoNetConfigClickListener.
        if (isSuccess) {
            // 同步成功
            resultText.setText(R.string.device_sync_success);
            resultImage.setImageResource(R.mipmap.ic_result_success);
            primaryButton.setVisibility(View.INVISIBLE);
            if (videoType == 8974) {
                secondaryButton.setText("确定");
                secondaryButton.setOnClickListener(new VideoInfoCloseClickListener(this));
            } else {
                secondaryButton.setText("下一步");
                secondaryButton.setOnClickListener(new VideoInfoWifiClickListener(this));
            }
        } else {
            // 同步失败
            resultText.setText(R.string.device_sync_fail_new);
            resultImage.setImageResource(R.mipmap.ic_result_fail);
            primaryButton.setOnClickListener(new VideoInfoFailSolutionClickListener(this));
            if (videoType == 8974) {
                secondaryButton.setText("重新同步");
                secondaryButton.setOnClickListener(new VideoInfoStartClickListener(this));
            } else {
                secondaryButton.setText("下一步");
                secondaryButton.setOnClickListener(new VideoInfoNetConfigClickListener(this));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects whether the device is still scanning or already connected, so leaving
        // mid-flow does not leave the shared device busy.
        super.onDestroy();
        if (device != null && device.isScanning()) {
            device.disconnectByUser();
        }
        if (device != null && device.isConnected()) {
            device.disconnectByUser();
        }
    }

    class YJVideoInfoHandler extends Handler {
        private WeakReference<YJVideoInfoActivity> activityRef;

        public YJVideoInfoHandler(YJVideoInfoActivity activity) {
            activityRef = new WeakReference<YJVideoInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Queued messages are dropped once the referenced activity has been collected.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0: // 开始扫描
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 4:
                    // 连接成功后，执行同步设备操作
                    sendEmptyMessage(161);
                    break;
                case 5:
                    SetNetworkTimeCommand timeCommand = (SetNetworkTimeCommand) msg.obj;
                    int status = timeCommand.getResult();
                    showSyncResult(false);
                    break;
                case 161: // 同步设备信息
                    deviceCallback.restartTimer();
                    detailText.setText(R.string.sync_device_info);
                    BleCommands.syncVideoInfo();
                    break;
                case 162:
                    // A null command only logs and toasts; no result page is shown.
                    VideoInfoCommand command = (VideoInfoCommand) msg.obj;
                    if (command != null) {
                        onDeviceInfoReceived(command);
                    } else {
                        Logger2.error("Get video info is null");
                        showToastById(R.string.failed_to_sync_video_password);
                    }
                    break;
                case 163:
                    showSyncResult(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 收到设备信息
     */
    private void onDeviceInfoReceived(VideoInfoCommand command) {
        // The uid and password are set on the lock before both uses, so the JSON body and the
        // database row carry the new values; with a null lock, the request still goes out with an
        // empty body.
        Logger2.error("GetDeviceInfoCommand = " + command.toString());
        if (lock != null) {
            lock.setVideo_uid(command.getVideoUid());//保存视频uid 密码
            lock.setVideo_pwd(command.getVideoPwd());
        }
        requestInitialPassword();
        DBHelper.getInstance().insertLock(lock);
    }

}
