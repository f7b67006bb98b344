/*
 * Records a voice clip for a lock, lets the user audition it or record again, then delivers the
 * WAV either to the lock over Bluetooth or to the server over HTTP. startRecordingUi and
 * stopRecordingUi start and stop capture, the round progress animation and the RecordTimer, and
 * they post status codes to RecordStateHandler. On submit, the lock model and gateway state choose
 * the path. playVoice checks Bluetooth, location and file size, then schedules VoiceUploadTask.
 * uploadVoice posts a JSON body holding the Base64 file. UploadHandler, the shared BLE device
 * callback and one OtaVoiceTransmitter tie scanning, login failure and the file transfer to the
 * progress dialog.
 */
package com.bravitor.c01.voice.bind;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.audio.OtaVoiceTransmitter;
import com.bravitor.c01.audio.VoiceMessages;
import com.bravitor.c01.audio.VoicePlayer;
import com.bravitor.c01.audio.VoiceRecorder;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.ble.LockBleCallback;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.RoundProgressBar;
import com.bravitor.c01.customview.ripplediffuse.RippleDiffuse;
import com.bravitor.c01.event.VoiceInfoHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.net.EventRegistry;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.Md5Util;

import drarolin.com.bravitor.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击语音后界面，开始录音，成功后上传云端或通过蓝牙发送
 */
public class VoiceRecordFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = VoiceRecordFragment.class.getSimpleName();

    LinearLayout recordPanel;
    LinearLayout resultPanel;

    private RoundProgressBar progressBar;
    private RippleDiffuse rippleView;
    private TextView statusText;

    TextView playButton;
    private TextView resetButton;
    private TextView submitButton;
    FrameLayout contentPanel;

    /**
     * Set from the "EXTRA_VOICE_INFO" argument, restored state or the latest VoiceInfoHolder
     * event. Every audio file path is derived from its voice name.
     */
    VoiceInfo voiceInfo;   //点击的那个语音
    Lock lock;        //门锁
    BleDevice device;
    private User user;

    /**
     * Requested with request code 1 from initViews.
     */
    private static String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    private View rootView;
    private PopupWindow popupWindow;
    ProgressDialog progressDialog;

    /**
     * Stays -1 until stopRecordingUi stores the recorder's result.
     */
    private int recordResult = -1;  //获取录音结果，成功还是失败
    /**
     * When true, buildUploadBody writes transfer_type 1; otherwise it writes 0.
     */
    boolean mode = false; //选择上传方式

    private void initDevice() {
        // BaseApplication supplies one shared device. Setting this callback routes its BLE events
        // to OtaProgressCallback. deviceListener is a field initialised at construction, so it is
        // already set when onCreateView calls this.
        device = BaseApplication.getDevice();  //拿到实例
        device.setCallback(deviceListener);
    }

    private void initPopup() {
        // The popup offers two send paths: its cancel button still sends over Bluetooth through
        // onClick, and network_up uploads over HTTP.
        View view = View.inflate(getActivity(), R.layout.popup_voice_send_way, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_network_up).setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popup_animation_instance);
    }

    /**
     * 初始化
     */
    private void initViews() {
        progressBar = (RoundProgressBar) rootView.findViewById(R.id.view_progresswheel);
        // Both listeners are constructed with this fragment, which is how a finished progress ring
        // and touches on the record button reach it.
        progressBar.setProgressListener(new ProgressFinishListener(this));
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        rippleView = (RippleDiffuse) rootView.findViewById(R.id.btn_record);
        rippleView.setBtnOnTouchListener(new ProgressTouchListener(this)); //JAVA这边点击录音代码写在这里

        contentPanel = (FrameLayout) rootView.findViewById(R.id.panel_content);
        recordPanel = (LinearLayout) rootView.findViewById(R.id.panel_record);
        resultPanel = (LinearLayout) rootView.findViewById(R.id.panel_result);
        playButton = (TextView) rootView.findViewById(R.id.btn_audition);
        playButton.setOnClickListener(this);
        resetButton = (TextView) rootView.findViewById(R.id.tv_reset);
        resetButton.setOnClickListener(this);
        submitButton = (TextView) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // Asks for RECORD_AUDIO only when it is not already granted.
        if (!hasRecordPermission()) {   //是否有录音权限
            requestPermissions(PERMISSIONS, 1);
        }
    }

    /**
     * 是否有录音权限
     *
     * @return true | false
     */
    final boolean hasRecordPermission() {
        int result = ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 点击试听语音文件。播放音频
     */
    private void togglePlayback() {   //点击声音播放后听自己录音的声音
        // Auditions the raw recording, not the WAV that gets sent. A tap while playing stops
        // playback. The icon shows what the next tap will do: pause while playing, play when
        // stopped.
        String rawFilePath = AudioFileHelper.getRawPath(lock, voiceInfo.getVoice_name());
        File rawFile = new File(rawFilePath);
        if (!rawFile.exists()) {
            showToast("音频文件不存在");
            return;
        }
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        // The shared player's finish listener is replaced on every tap, so its completion reaches
        // this fragment's AudioCompleteListener.
        voicePlayer.setListener(recorderListener);
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
            Drawable hlistenDrawable = getResources().getDrawable(R.mipmap.ic_playing);
            playButton.setCompoundDrawablesWithIntrinsicBounds(null, hlistenDrawable, null, null);
        } else {
            voicePlayer.play(rawFile);
            Drawable hlistenDrawable = getResources().getDrawable(R.mipmap.ic_pause);
            playButton.setCompoundDrawablesWithIntrinsicBounds(null, hlistenDrawable, null, null);
        }
    }

    /**
     * 上传语音文件
     */
    final void uploadVoice() {
        // The lock is needed for both the file path and the URL. A missing WAV returns quietly,
        // before any dialog is shown.
        if (lock == null) {
            return;
        }

        String wavFilePath = AudioFileHelper.getWavPath(lock, voiceInfo.getVoice_name());
        File wavFile = new File(wavFilePath);
        if (!wavFile.exists()) {
            Logger2.error("Reporting the family voice file is null");
            return;
        }
        showLoadingDialogWithText(R.string.uploading_voice);
        // buildUploadBody reads mode, so mode must be set before this call. It returns an empty
        // string when info or the file is missing.
        String requestBody = buildUploadBody(voiceInfo, wavFile);
        // The URL path ends in the lock serial number, and ReportVoiceCallback receives the
        // response.
        HttpClient.post("/app/voice/upload/android/" + lock.getSn(), UserSession.getToken(), requestBody, new ReportVoiceCallback(this, this));
    }

    /**
     * Created at construction, so startRecording, stopRecording and RecordTimer can post to it at
     * any time.
     */
    private RecordStateHandler stateHandler = new RecordStateHandler(this);

    private void playVoice() {
        // Bluetooth path. The checks run in this order: Bluetooth on, location ready, WAV present,
        // WAV at least 5 KB. The transfer is scheduled only when all four pass.
        if(!BleUtils.isBluetoothEnabled()){
            showToastById(R.string.bluetooth_off);
            return;
        }
        if(!LocationUtil.isLocationReady()){
            showToastById(R.string.location_off);
            return;
        }
        String filePath = AudioFileHelper.getWavPath(lock, voiceInfo.getVoice_name());
        File resultFile = new File(filePath);
        Logger2.info("Voice directory：" + filePath);
        if(!resultFile.exists()){//如果不存在
            showToastById(R.string.voice_file_missing);
            return;
        }

        long size = AudioFileHelper.getFileLength(filePath);
        Logger2.info("The size of the family voice is：" + size);
        // The limit is 5*1024 = 5120 bytes. For example, a 4000-byte file is rejected and both the
        // WAV and the raw file are deleted, so the user has to record again.
        if(size < 5*1024){//判断录音文件大小，低于5KB不发送
            showToastById(R.string.audio_too_short);
            resultFile.delete();
            String rawFilePath = AudioFileHelper.getRawPath(lock, voiceInfo.getVoice_name());
            File rawFile = new File(rawFilePath);
            if(rawFile.exists()){
                rawFile.delete();
            }

            return;
        }
        showDefaultProgress();
        // VoiceUploadTask runs 3000 ms later on uiHandler's thread, while the default progress
        // indicator is shown.
        uiHandler.postDelayed(new VoiceUploadTask(this, filePath, resultFile), 3000L);
    }

    /**
     * Removes three derived files by name: the 14k raw, the compressed raw and the WAV.
     * deleteVoiceFile calls deleteAllFiles instead.
     */
    public void deleteVoiceFiles(String fileName) {
        AudioFileHelper.deleteRaw14kFile(lock, fileName);
        AudioFileHelper.deleteRawCompressFile(lock, fileName);
        AudioFileHelper.deleteWavFile(lock, fileName);
    }

    final void stopRecordingUi() {
        // The order matters: cancel the ring animation, stop the recorder and timer through
        // stopRecording, then read the recorder's result. After that the record panels are hidden
        // and only the result panel shows.
        Logger2.info(TAG + " Stop recording voice");
        statusText.setText(R.string.recording_finished);

        if (progressBar != null) {
            progressBar.cancelAnimation();
        }
        stopRecording();
        // When mState was 0, stopRecording has already called stop on the recorder before this
        // result is read.
        recordResult = VoiceRecorder.getInstance().stopAndGetResult();//返回是成功还是失败

        contentPanel.setVisibility(View.GONE);
        recordPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);
    }


    final void showDeleteDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(getContext());
        builder.create();
        builder.hideView(1);
        builder.setTitle(R.string.permission_needed);
        builder.setMessage(R.string.record_permission_message);

        // Confirm runs DeleteConfirmListener with this fragment; the negative button has no
        // listener.
        builder.setPositiveButton(R.string.ok, new DeleteConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    /* 音频数据传输模块 */
    OtaVoiceTransmitter audioRecorder = new OtaVoiceTransmitter(this);

    private VoicePlayer.PlayFinishListener recorderListener = new AudioCompleteListener(this);
    /**
     * Field initialisers run in textual order, so audioRecorder is already built when it is passed
     * in here.
     */
    private LockBleCallback deviceListener = new OtaProgressCallback(this, this, audioRecorder);

    @Subscribe
    public void onEventNextPager(VoiceInfoHolder event) {
        if(event!= null){
            voiceInfo = event.getVoiceInfo();
        }
    }

    /**
     * 点击弹出来的列表框
     */
    private void showPopupWindow() {
        if (popupWindow != null) {
            // Shown at the bottom of the window at full width, anchored to statusText's window.
            popupWindow.showAtLocation(statusText, Gravity.BOTTOM, 0, 0);
        }
    }


    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancelling the popup still sends the voice, over Bluetooth.
            case R.id.btn_cancel:
                dismissPopup();
                playVoice();
                break;

            case R.id.btn_network_up:
                dismissPopup();
                // mode must be set before uploadVoice so that buildUploadBody writes transfer_type
                // 1. The Bluetooth path and the report callback set it back to false.
                mode =true;
                uploadVoice();  //网络发送
                break;

            case R.id.btn_submit:   //点击提交按钮
                // Models E1, C1N and C1 always go over Bluetooth. Other models get the choice of
                // path only when status is 1 and a gateway serial is set.
                if(lock.getModel().equals("E1") || lock.getModel().equals("C1N") || lock.getModel().equals("C1")){
                    playVoice();
                }else {
                    if (lock.getStatus() == 1 && !TextUtils.isEmpty(lock.getGateway_sn())) { //若关联网关，弹出上传方式选择
                        showPopupWindow();
                    } else {
                        playVoice();
                    }
                }

                break;
            case R.id.btn_audition:
                togglePlayback();//播放声音
                break;

            case R.id.tv_reset:
                // The progress values are reset only if the dialog exists. The voice's files are
                // then deleted and the record panels come back for a new take.
                if (progressDialog != null) {
                    progressDialog.setProgress(0);
                    progressBar.setProgress(0);
                }
                deleteVoiceFile(voiceInfo.getVoice_name());
                contentPanel.setVisibility(View.VISIBLE);
                recordPanel.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.GONE);

                break;

            case R.id.tv_delete:
                // Deletes the files, stops any audition and closes the host activity.
                deleteVoiceFile(voiceInfo.getVoice_name());
                stopPlaying();
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
                break;
        }
    }

    /**
     * 删除录音文件
     *
     * @param fileName 文件名
     */
    private void deleteVoiceFile(String fileName) {
        // Files are located from the lock and the voice name.
        AudioFileHelper.deleteAllFiles(lock, fileName);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Missing arguments leave voiceInfo and lock null. newInstance leaves out EXTRA_VOICE_INFO
        // when given null, and voiceInfo then depends on a VoiceInfoHolder event.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            voiceInfo = (VoiceInfo) bundle.getSerializable("EXTRA_VOICE_INFO");
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (null != lock) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the cached view after detaching it from any old parent. initDevice, initViews,
        // initPopup and the dialog setup therefore run once per fragment instance.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }

            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_voice_record, container, false);
        initDevice();
        initViews();

        initPopup();   //点击弹出列表框

        //上传进度条  ProgressDialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.sending_voice_to_lock));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops any scan and disconnects the shared device, so it is not left busy after this
        // screen goes away.
        super.onDestroy();
        if (null != device) {
            if (device.isScanning()) {
                device.stopScan();
            }
            if (device.isConnected()) {
                device.disconnectByUser();
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        // This state key is "EXTRA_VOICEINFO", different from the "EXTRA_VOICE_INFO" argument key.
        // onViewStateRestored reads the same "EXTRA_VOICEINFO".
        outState.putSerializable("EXTRA_VOICEINFO", voiceInfo);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onCreate, so saved values replace the argument values. With no saved state
        // the fields stay as they are.
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (null != lock) {
                user = lock.getUser();
            }
            voiceInfo = (VoiceInfo) savedInstanceState.getSerializable("EXTRA_VOICEINFO");
        }
    }

    /**
     * 创建录音界面
     */
    public static VoiceRecordFragment newInstance(final Lock lock, VoiceInfo voiceInfo) {
        // The lock is always stored; voiceInfo is stored only when it is non-null.
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        if (voiceInfo != null) {
            args.putSerializable("EXTRA_VOICE_INFO", voiceInfo);
        }
        VoiceRecordFragment fragment = new VoiceRecordFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private RecordTimer recordTimer;
    /**
     * -1 means idle and 0 means recording on channel 0. startRecording sets it and stopRecording
     * clears it.
     */
    private int mState = -1;

    /*** 处理 语音状态 的Handler*/
    private class RecordStateHandler extends Handler {
        private WeakReference<VoiceRecordFragment> activityRef;

        public RecordStateHandler(VoiceRecordFragment fragment) {
            activityRef = new WeakReference<VoiceRecordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                Bundle data = msg.getData();
                int cmd = data.getInt("cmd");
                switch (cmd) {
                    // The seconds count from RecordTimer arrives under "msg".
                    case 2000: // 录音计时
                        data.getInt("msg");
                        break;
                    case 2001: // 录音状态，错误码
                        // An error code passed to VoiceMessages: 1002 when a start is tried while
                        // already recording, or any start result other than 1000.
                        int errorCode = data.getInt("msg");
                        VoiceMessages.show(getActivity(), errorCode);
                        break;
                    case 2002: // 停止录音
                        // "msg" holds the mState at stop time. For channel 0 the recorder is
                        // released, one second after the stop.
                        int isover = data.getInt("msg");
                        if (isover == 0) {
                            VoiceRecorder.getInstance().release();
                        }
                        break;
                }
            }
        }
    }

    // 线程，做计时
    class RecordTimer implements Runnable {
        int seconds = 0;
        boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                seconds++;
                Log.d("thread", "mThread........" + seconds);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", 2000);
                bundle.putInt("msg", seconds);
                msg.setData(bundle);
                stateHandler.sendMessage(msg);
            }
        }

        public void stop() {
            running = false;
        }
    }

    // 开始录音
    final void startRecordingUi() {
        // Starts capture on channel 0 before the ring animation.
        Logger2.info(TAG + " Start recording voice");
        statusText.setText(R.string.recording);
        startRecording(0);
        if (progressBar != null) {
            progressBar.startAnimation();
        }
    }

    /*** 开始录音 */
    private void startRecording(int channel) {
        // 判断 是不是 正在录音
        if (mState != -1) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", 2001);
            bundle.putInt("msg", 1002);
            msg.setData(bundle);
            stateHandler.sendMessage(msg);
            return;
        }
        // 开始录音
        int result = -1;
        if (channel == 0) {
            result = VoiceRecorder.getInstance().start(lock, voiceInfo.getVoice_name());
        }
        // Only a start result of 1000 creates the timer and sets mState. Any other result is
        // reported through cmd 2001 and leaves mState at -1, so a retry is allowed.
        if (result == 1000) { // 开始录音成功
            recordTimer = new RecordTimer();
            EventRegistry.register(recordTimer);

            // 修改 录音 状态
            mState = channel;

        } else {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", 2001);
            bundle.putInt("msg", result);
            msg.setData(bundle);
            stateHandler.sendMessage(msg);
        }
    }

    /***停止录音*/
    private void stopRecording() {
        // Does nothing when idle, so a repeated stop has no effect.
        if (mState != -1) {
            if (mState == 0) {
                VoiceRecorder.getInstance().stop();
            }

            // 恢复录音状态
            if (recordTimer != null) {
                recordTimer.stop();
            }

            //取消 录音记时 的 旧任务，线程
            if (stateHandler != null)
                stateHandler.removeCallbacks(recordTimer);

            // The release message carries the old mState and is delayed 1000 ms. mState is reset
            // right away, so a new start is allowed at once.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", 2002);
            bundle.putInt("msg", mState);
            msg.setData(bundle);
            stateHandler.sendMessageDelayed(msg, 1000);

            mState = -1;
        }
    }

    /*** 停止播放*/
    private void stopPlaying() {
        // Acts only while playing, and restores the play icon.
        VoicePlayer audioPlayer = VoicePlayer.getInstance();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            Drawable audioDrawable = getResources().getDrawable(R.mipmap.ic_playing);
            playButton.setCompoundDrawablesWithIntrinsicBounds(null, audioDrawable, null, null);
        }
    }

    UploadHandler uiHandler = new UploadHandler(this);

    /**
     * Drives the Bluetooth send: what 0 starts a scan for the lock, 2 aborts after a login
     * failure, and 91 starts the file transfer. Each case needs the fragment to still be alive.
     */
    class UploadHandler extends Handler {
        private WeakReference<VoiceRecordFragment> activityRef;

        public UploadHandler(VoiceRecordFragment fragment) {
            activityRef = new WeakReference<VoiceRecordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 0: //扫描门锁
                        device.startScanForLock(lock);
                        break;
                    case 2: // 失败
                        dismissProgressDialog();
                        //停止流程
                        if (audioRecorder != null) {
                            audioRecorder.cancelTransfer();
                        }
                        if (device != null) {
                            device.disconnectByUser();
                        }
                        // msg.obj is cast to LoginCommand, and its result picks the error string.
                        // A null obj skips the toast.
                        BaseCommand loginCommand = (LoginCommand) msg.obj;
                        if (null != loginCommand) {
                            int result = loginCommand.getResult();
                            showToastById(LoginCommand.getErrorRes(result));
                        }
                        break;
                    case 91:  //进度条推进
                        dismissProgressDialog();
                        if (audioRecorder != null) {
                            // The transfer starts only when the transmitter reports
                            // AUDIO_FILE_READY. Otherwise the spinner closes and nothing else
                            // happens.
                            if (audioRecorder.getState() == OtaVoiceTransmitter.TransmitState.AUDIO_FILE_READY) {
                                progressDialog.show();
                                audioRecorder.startTransfer();   //开始传送文件
                            }
                        }
                        break;
                }
            }
        }
    }

    public void setProgress(int progress) {
        // Takes a value from 0 to 100, matching setMax(100).
        if (progressDialog != null) {
            progressDialog.setProgress(progress);  //加载进度条
        }
    }

    public void dismissProgress() {
        if (null != progressDialog) {
            // Resets to 0 before dismissing, so the next transfer starts from empty.
            progressDialog.setProgress(0);  //加载进度条
            progressDialog.dismiss();
        }
    }

    /**
     * Build an HTTP request body
     * 组装 音频文件请求体
     *
     * @param info 语音信息
     * @param file 音频文件
     * @return 请求体 JSON，失败时为空字符串
     */
    private String buildUploadBody(VoiceInfo info, File file) {
        String body = "";
        if (null == info) {
            Logger2.error("Stitching audio file request body null = info");
            return "";
        }

        if (null == file || !file.exists()) {
            Logger2.error("The stitched audio file request file does not exist");
            return "";
        }

        // The body has the shape {"file": Base64 of the whole file, "info": {metadata}}.
        JSONObject json = new JSONObject();
        //file
        String encoded = "";
        FileInputStream fis = null;
        double size = 0.0;
        try {
            fis = new FileInputStream(file);
            // available() sizes the buffer for the whole local file, and one read fills it. size
            // is the number of bytes actually read: for example, a 20 KB WAV gives 20480.0 as
            // file_size. If reading fails, encoded stays "" and size stays 0.0, and the body is
            // still built.
            byte[] array = new byte[fis.available()];
            int len = fis.read(array);
            size = len;
            // Base64.DEFAULT wraps the output with line breaks.
            encoded = Base64.encodeToString(array, 0, len, Base64.DEFAULT);
        } catch (Exception e) {
            Logger2.error("Stitching audio file request body reads file exception" + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Logger2.error("Stitching audio file request body closes file exception" + e);
                }
            }
        }
        //info
        try {
            JSONObject object = new JSONObject();
            object.put("file_type", 3);
            // The metadata is read from the voiceInfo field, not the info parameter. uploadVoice
            // passes the field, so the two are the same there.
            object.put("voice_name", voiceInfo.getVoice_name());
            object.put("finger_id", voiceInfo.getFinger_id());
            object.put("finger_remark", voiceInfo.getFinger_remark());
            object.put("file_id", voiceInfo.getVoice_id());
            object.put("voice_uid", voiceInfo.getVoice_uid());
            object.put("voice_type", voiceInfo.getVoice_type());
            object.put("voice_week", voiceInfo.getVoice_week());
            object.put("voice_start", voiceInfo.getVoice_start());
            object.put("voice_end", voiceInfo.getVoice_end());
            object.put("file_size", size);
            if (mode) {//网络上传方式
                object.put("transfer_type", 1);
            } else {
                object.put("transfer_type", 0);
            }
            // The MD5 is taken over the same file whose bytes are encoded above.
            object.put("app_md5", Md5Util.computeFileMd5(file));

            json.put("file", encoded);
            json.put("info", object);
            body = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }
}
