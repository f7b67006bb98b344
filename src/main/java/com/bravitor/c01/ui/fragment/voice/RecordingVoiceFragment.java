/*
 * Records a voice clip for a lock while the user holds a button, lets them replay it in a popup,
 * and then delivers it either to the lock over Bluetooth or to a server as a base64 JSON upload. A
 * touch on the ripple view starts VoiceRecorder and a one-second TimerThread. Releasing the
 * button, or the ring progress filling up, stops both and opens the completion popup showing the
 * duration. Saving prepares a VoiceTransferManager after a three-second delay, then either
 * connects the BleDevice (MainHandler message 0) or starts the transfer (message 91). The
 * BleCallback steps the transfer through battery, voice-id and control/data-packet replies, and
 * when the lock reports completion it uploads the same WAV to the server. CommandHandler carries
 * recorder events as "cmd"/"msg" bundle pairs, and MainHandler switches on message what codes;
 * both hold the fragment only weakly.
 */
package com.bravitor.c01.ui.fragment.voice;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.audio.AudioFileStore;
import com.bravitor.c01.audio.AudioPlayer;
import com.bravitor.c01.audio.RecordErrorNotifier;
import com.bravitor.c01.audio.VoiceRecorder;
import com.bravitor.c01.audio.VoiceTransferManager;
import com.bravitor.c01.ble.packet.BlePacket;
import com.bravitor.c01.ble.packet.BatteryResponse;
import com.bravitor.c01.ble.packet.VoiceIdResponse;
import com.bravitor.c01.ble.packet.CommandResponse;
import com.bravitor.c01.ble.BleCallback;
import com.bravitor.c01.ble.ota.ControlPacket;
import com.bravitor.c01.ble.BleDevice;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.customview.HorizontalProgressBar;
import com.bravitor.c01.customview.RoundProgressBar;
import com.bravitor.c01.customview.ripplediffuse.RippleDiffuse;
import com.bravitor.c01.event.VoiceInfoEvent;
import com.bravitor.c01.event.LockBatteryEvent;
import com.bravitor.c01.event.VoiceUploadedEvent;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.http.ErrorMessages;
import com.bravitor.c01.http.TaskRunner;
import com.bravitor.c01.session.UserSession;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.util.AppUtil;
import com.bravitor.c01.util.ByteUtil;
import com.bravitor.c01.util.LocationChecker;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.FileUtil;
import com.bravitor.c01.ui.base.BaseFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the buttons of both popups share the single switch in
 * onClick.
 */
public class RecordingVoiceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the Lock. onSaveInstanceState reuses this key, so arguments and saved state
     * agree for the lock.
     */
    private static final String EXTRA_LOCK = "EXTRA_LOCK";

    /**
     * Argument key for the optional VoiceInfo. Saved state stores the voice info under the
     * separate literal "EXTRA_VOICEINFO" instead.
     */
    private static final String EXTRA_VOICE_INFO = "EXTRA_VOICE_INFO";
    //主线程
    private MainHandler mainHandler = new MainHandler(this);

    /**
     * Kept for the fragment's whole life, so onCreateView can return the same view and skip
     * re-initialisation.
     */
    private View rootView;
    private RippleDiffuse rippleDiffuse;

    private RoundProgressBar roundProgressBar;
    private TextView gestureText;

    private PopupWindow sendWayPopup;
    private PopupWindow completePopup;

    private TextView cancelView;
    private TextView rerecordingView;
    private TextView saveToLockView;

    private HorizontalProgressBar voiceProgress;
    private TextView totalTimeText;
    private ImageButton auditionButton;
    /**
     * Taken from BaseApplication in bindDevice, which also points its callback at bleCallback.
     */
    private BleDevice device;
    private Lock lock;
    private User user;
    /**
     * Its voice name selects every recording, WAV and cache path. The lock's voice-id reply writes
     * its voice id, which the upload body later sends as file_id. A VoiceInfoEvent can replace it.
     */
    private VoiceInfo voiceInfo;//语音

    /**
     * Runs when playback ends and posts the icon reset through mainHandler, so the button change
     * happens on the thread that owns that handler.
     */
    private AudioPlayer.PlayerListener playerListener = new AudioPlayer.PlayerListener() {
        @Override
        public void onPlayComplete() {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        auditionButton.setBackgroundResource(R.mipmap.ic_playing);
                    }
                });

            }
        }
    };
    /**
     * -1 means idle. 0 means VoiceRecorder is recording. It becomes 0 only after start returns
     * 1000, and stopRecordTask sets it back to -1.
     */
    private int recordState = -1;
    /**
     * Must be created before any TimerThread runs, because every tick and every recorder error is
     * sent through it.
     */
    private CommandHandler commandHandler = new CommandHandler(this);
    /**
     * Horizontal transfer progress dialog, range 0..100, driven by updateProgress and shown by
     * MainHandler message 91.
     */
    private ProgressDialog progressDialog2;
    private TimerThread timerThread;
    /**
     * Must stay declared above bleCallback. Field initialisers run in textual order, and
     * bleCallback's constructor is handed this instance.
     */
    private VoiceTransferManager transferManager = new VoiceTransferManager(this);


    /**
     * A null info leaves EXTRA_VOICE_INFO unset, so voiceInfo stays null until a VoiceInfoEvent
     * arrives. Most click and send paths call voiceInfo.getVoice_name() without a null check.
     */
    public static RecordingVoiceFragment newInstance(Lock lock, VoiceInfo info) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_LOCK, lock);
        if (info != null) {
            args.putSerializable(EXTRA_VOICE_INFO, info);
        }
        RecordingVoiceFragment fragment = new RecordingVoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, lock, user and voiceInfo all stay null, and every AudioFileStore path
        // call then receives a null lock.
        if (args != null && !args.isEmpty()) {
            voiceInfo = (VoiceInfo) args.getSerializable(EXTRA_VOICE_INFO);
            lock = (Lock) args.getSerializable(EXTRA_LOCK);
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a second onCreateView the cached view is detached from its old parent before being
        // returned. This means bindDevice, the popups and the dialog are set up once per fragment
        // instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_recording_voice, container, false);
            // Must run before any send, since it installs bleCallback as the device's listener.
            bindDevice();


            initRecordButton();

            initCompletePopup(); //录音完成之后显示的弹窗

            initSendWayPopup();

            // Built with the activity as context. Max 100 matches the percentages passed to
            // updateProgress.
            progressDialog2 = new ProgressDialog(getActivity());
            progressDialog2.setTitle("传输语音");
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog2.setCanceledOnTouchOutside(false);
            progressDialog2.setProgress(0);
            progressDialog2.setMax(100);

        }
        return rootView;
    }

    private void initRecordButton() {
        roundProgressBar = (RoundProgressBar) rootView.findViewById(R.id.roundProgressBar); //录音环形进度条

        // Ends the recording when the ring completes, even if the user is still pressing. The
        // later release calls stopRecording again, but recordState is already -1, so the recorder
        // is stopped only once.
        roundProgressBar.setProgressListener(new RoundProgressBar.ProgressListener() {

            @Override
            public void onProgressComplete() {
                stopRecording();
            }
        });

        gestureText = (TextView) rootView.findViewById(R.id.tv_gesture);//手势

        rippleDiffuse = (RippleDiffuse) rootView.findViewById(R.id.ripple_duffuse); //长按录音

        rippleDiffuse.setBtnOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                // ACTION_DOWN starts recording and ACTION_UP or ACTION_CANCEL stops it. The
                // listener returns true for every action except up and cancel, and that value goes
                // back to RippleDiffuse.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 开始录音
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:// 停止录音
                    case MotionEvent.ACTION_CANCEL:
                        result = false;
                        stopRecording();
                        break;
                    default:
                        break;
                }
                return result;
            }
        });
    }

    /**
     * Full-screen, focusable popup with the duration, playback bar and four buttons, all routed to
     * onClick.
     */
    private void initCompletePopup() {
        View contentView = View.inflate(getActivity(), R.layout.layout_voice_recording_complete, null);

        totalTimeText = (TextView) contentView.findViewById(R.id.tv_total_time); //语音时长
        voiceProgress = (HorizontalProgressBar) contentView.findViewById(R.id.voice_progress); //语音播放进度条

        auditionButton = (ImageButton) contentView.findViewById(R.id.imbtn_audition); //试听
        auditionButton.setOnClickListener(this);

        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        rerecordingView = (TextView) contentView.findViewById(R.id.tv_rerecording);
        rerecordingView.setOnClickListener(this);

        saveToLockView = (TextView) contentView.findViewById(R.id.tv_save_to_lock);
        saveToLockView.setOnClickListener(this);

        // MATCH_PARENT in both directions makes the popup cover the screen. R.style.ppw_animation
        // sets its enter and exit animation.
        completePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        completePopup.setFocusable(true);
        completePopup.setAnimationStyle(R.style.ppw_animation);
    }

    /**
     * Popup offering delivery by Bluetooth or by gateway. Both choices dismiss it before sending.
     */
    private void initSendWayPopup() {
        View contentView = View.inflate(getActivity(), R.layout.layout_select_sned_by_way_pop, null);
        contentView.findViewById(R.id.tv_send_by_ble).setOnClickListener(this);
        contentView.findViewById(R.id.tv_send_by_gateway).setOnClickListener(this);
        sendWayPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendWayPopup.setFocusable(true);
        sendWayPopup.setBackgroundDrawable(new BitmapDrawable());
        sendWayPopup.setAnimationStyle(R.style.ppw_animation);
    }

    /**
     * Replaces the device's callback with this fragment's bleCallback, so connection, packet and
     * OTA events from that device arrive here.
     */
    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(bleCallback);
    }

    /**
     * Saves lock and voiceInfo so onViewStateRestored can override the argument values after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_LOCK, lock);
        outState.putSerializable("EXTRA_VOICEINFO", voiceInfo);
    }

    /**
     * Runs after onCreate, so when saved state exists its lock, user and voiceInfo replace those
     * read from the arguments.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable(EXTRA_LOCK);
            if (lock != null) {
                user = lock.getUser();
            }
            voiceInfo = (VoiceInfo) savedInstanceState.getSerializable("EXTRA_VOICEINFO");
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel deletes the recording, stops playback and closes the activity. Re-record resets
        // the transfer progress, deletes the file and hides the popup so the button can be held
        // again. Both save options end in sendByBle, and the gateway option uploads directly.
        switch (view.getId()) {
            case R.id.imbtn_audition:
                toggleAudition();
                break;
            case R.id.tv_cancel:
                // Deletes the file before stopping playback, so voiceInfo must be set whenever the
                // popup is visible.
                deleteVoiceFile(voiceInfo.getVoice_name());
                stopAudition();
                FragmentActivity activity = getActivity();
                if (activity != null) {

                    activity.finish();
                }

                break;
            case R.id.tv_rerecording:
                if (progressDialog2 != null) {

                    progressDialog2.setProgress(0);


                }
                deleteVoiceFile(voiceInfo.getVoice_name());

                dismissCompletePopup();
                break;
            case R.id.tv_save_to_lock:
                sendByBle();
                break;
            case R.id.tv_send_by_ble:
                dismissSendWayPopup();
                sendByBle();

                break;
            case R.id.tv_send_by_gateway:
                dismissSendWayPopup();
                uploadToGateway();

                break;
        }
    }

    /**
     * Anchored to gestureText, which lends its window for the popup. The view must already be
     * attached when this runs.
     */
    private void showCompletePopup() {
        if (completePopup == null) {
            return;
        }
        // Gravity.BOTTOM with zero offsets puts the popup flush with the bottom of the window.
        completePopup.showAtLocation(gestureText, Gravity.BOTTOM, 0, 0);

    }

    private void dismissCompletePopup() {
        if (completePopup == null) {
            return;
        }
        completePopup.dismiss();

    }

    private void dismissSendWayPopup() {
        if (sendWayPopup == null) {
            return;
        }
        sendWayPopup.dismiss();
    }

    /**
     * Deletes through AudioFileStore.deleteRecording for this lock, which is the path used by
     * cancel and re-record.
     */
    private void deleteVoiceFile(String voiceName) {
        AudioFileStore.deleteRecording(lock, voiceName);

    }

    /**
     * Removes the recording, WAV and cache copies one by one. It is called after a successful
     * server upload, so no local trace of the clip remains.
     */
    public void removeVoiceFiles(String voiceName) {
        AudioFileStore.deleteRecordFile(lock, voiceName);
        AudioFileStore.deleteWavFile(lock, voiceName);
        AudioFileStore.deleteCacheFile(lock, voiceName);
    }

    /**
     * The ring starts whatever startRecordTask returns. If the recorder fails to start, an error
     * message is queued to commandHandler instead.
     */
    private void startRecording() {
        gestureText.setText(R.string.loosen_to_finish);

        startRecordTask(0);

        if (roundProgressBar != null) {

            roundProgressBar.start();
        }
    }

    /**
     * The order matters: the recorder must stop before getDuration is read, or the popup would
     * show a partial length.
     */
    private void stopRecording() {
        gestureText.setText(R.string.press_to_recording);

        if (roundProgressBar != null) {
            roundProgressBar.stop();
        }
        stopRecordTask();

        int duration = VoiceRecorder.getInstance().getDuration();

        // Shows the value with a trailing double quote, so a duration of 7 becomes 7".
        totalTimeText.setText(duration + "\"");

        // Gives the playback bar the same length the recorder reported, so its progress spans the
        // whole clip.
        voiceProgress.setDuration(duration);

        showCompletePopup();
    }


    /**
     * Plays the raw recording path, not the WAV used for sending. The player's current state
     * decides the action: playing means stop, showing ic_playing; idle means play, showing
     * ic_pause. playerListener resets the icon when the clip ends on its own.
     */
    private void toggleAudition() {
        String path = AudioFileStore.getRecordPath(lock, voiceInfo.getVoice_name());
        File file = new File(path);

        if (!file.exists()) {
            showToast("音频文件不存在");
            return;
        }

        AudioPlayer player = AudioPlayer.getInstance();

        player.setListener(playerListener);

        if (player.isPlaying()) {

            if (voiceProgress != null) {
                voiceProgress.stop();
            }
            player.stop();
            auditionButton.setBackgroundResource(R.mipmap.ic_playing);
        } else {

            if (voiceProgress != null) {
                voiceProgress.start();
            }
            player.play(file);
            auditionButton.setBackgroundResource(R.mipmap.ic_pause);
        }
    }

    /**
     * Only acts when the shared player is playing, so it can be called safely even when nothing
     * was auditioned.
     */
    private void stopAudition() {
        AudioPlayer player = AudioPlayer.getInstance();
        if (player.isPlaying()) {
            player.stop();
            auditionButton.setBackgroundResource(R.mipmap.ic_playing);
        }
    }


    /**
     * state picks the recorder, and only 0 is handled. Any other state leaves resultCode at -1,
     * which is reported as an error. VoiceRecorder returning 1000 means started: the TimerThread
     * is launched and recordState becomes the state. Any other code, for example 1001, is sent as
     * CMD_RECORD_ERROR with that code.
     */
    private void startRecordTask(int state) {
        int resultCode = -1;

        // A second press while recordState is not -1 does not restart the recorder. It reports
        // error code 1002 instead.
        if (recordState != -1) {
            //防止重复触发
            Message m = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", CmdListenr.CMD_RECORD_ERROR);
            bundle.putInt("msg", 1002);
            m.setData(bundle);
            commandHandler.sendMessage(m);

        } else {
            switch (state) {
                case 0:
                    resultCode = VoiceRecorder.getInstance().start(lock, voiceInfo.getVoice_name());
                    break;
            }
            if (resultCode == 1000) {
                timerThread = new TimerThread();
                TaskRunner.execute(timerThread);
                recordState = state;
            } else {
                Message m = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", CmdListenr.CMD_RECORD_ERROR);
                bundle.putInt("msg", resultCode);
                m.setData(bundle);
                commandHandler.sendMessage(m);
            }
        }

    }

    /**
     * Does nothing when idle. Otherwise it stops the recorder, ends the timer loop, and schedules
     * CMD_STOP carrying the old state so the recorder is released later.
     */
    private void stopRecordTask() {
        if (recordState != -1) {
            switch (recordState) {
                case 0:
                    VoiceRecorder.getInstance().stop();
                    break;
            }

            if (timerThread != null) {
                timerThread.stop();
            }
            if (commandHandler != null) {
                commandHandler.removeCallbacks(timerThread);
            }
            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("cmd", CmdListenr.CMD_STOP);
            b.putInt("msg", recordState);
            m.setData(b);
            // The release is deferred by 1000 ms. recordState is reset immediately below, so the
            // next press is not refused as a repeat.
            commandHandler.sendMessageDelayed(m, 1 * 1000);
            recordState = -1;
        }

    }


    /**
     * 上报给服务器
     */


    private void uploadToGateway() {

        // Needs the lock both for the WAV path and for the serial number in the URL, so with no
        // lock nothing is sent and no dialog appears.
        if (lock == null) {
            return;
        }

        // Sends the WAV copy of the recording. A missing file is only logged, and the user sees
        // nothing.
        String path = AudioFileStore.getWavPath(lock, voiceInfo.getVoice_name());

        File file = new File(path);

        if (file == null || !file.exists()) {
            Logger2.error("上报亲情语音文件为null");
            return;
        }

        // The dialog opens before the body is built, and the whole file is read and base64-encoded
        // on this thread.
        showConnectingDialogWithMessage(R.string.ble_report_voice);

        String body = buildUploadBody(voiceInfo, file);

        // POSTs the JSON to /upload/voice/android/<lock serial> with the session token. Success
        // deletes all local copies, posts VoiceUploadedEvent and closes the activity. Failure
        // shows the message mapped from the response code, and onFinish closes the dialog opened
        // above.
        HttpClient.post("/upload/voice/android/" + lock.getSn(), UserSession.getToken(), body, new HttpCallback<ApiResponse>(this) {
            @Override
            public void onSuccess(ApiResponse data) {
                removeVoiceFiles(voiceInfo.getVoice_name());

                EventBus.getDefault().post(new VoiceUploadedEvent());

                Logger2.info("向服务器上报语音文件完毕");

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }


            }

            @Override
            public void onFailure(ApiResponse failure) {
                if (failure != null) {
                    showToast(ErrorMessages.getMessage(failure.getCode()));
                }

            }

            @Override
            public void onFinish() {
                dismissConnectingDialog();
            }
        });


    }


    /**
     * Builds {"file": base64 WAV, "info": {...}} from the voice fields. It returns "" when info is
     * null, the file is missing, or JSON building fails. A read failure still yields a body, with
     * an empty file field and size 0.
     */
    private String buildUploadBody(VoiceInfo info, File file) {
        String result = "";

        if (info == null) {
            Logger2.error("拼接音频文件请求体null = info");
            return result;
        }
        if (file == null || !file.exists()) {
            Logger2.error("拼接音频文件请求体file不存在");
            return result;
        }

        String base64Stream = "";
        double size = 0;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            // available() sizes the buffer and one read fills it. For an empty file the buffer has
            // zero length, size is 0 and the base64 text is empty.
            byte[] buffer = new byte[fis.available()];
            size = fis.read(buffer);
            // Base64.DEFAULT wraps the output with line breaks, and those stay inside the JSON
            // string.
            base64Stream = Base64.encodeToString(buffer, 0, (int) size, Base64.DEFAULT);
        } catch (Exception ex) {
            Logger2.error("拼接音频文件请求体读取file异常" + ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        try {
            JSONObject jObj2 = new JSONObject();

            jObj2.put("file_type", 3);
            jObj2.put("voice_name", info.getVoice_name());
            jObj2.put("finger_id", info.getFinger_id());
            jObj2.put("finger_remark", info.getFinger_remark());
            jObj2.put("file_id", info.getVoice_id());
            jObj2.put("transfer_type", 0);
            jObj2.put("voice_uid", info.getVoice_uid());
            jObj2.put("voice_type", info.getVoice_type());
            jObj2.put("voice_week", info.getVoice_week());
            jObj2.put("voice_start", info.getVoice_start());
            jObj2.put("voice_end", info.getVoice_end());
            // The byte count returned by read, stored as a double.
            jObj2.put("file_size", size);
            // The hash is computed from the same file that was encoded, which is read a second
            // time here.
            jObj2.put("app_md5", FileUtil.md5(file));

            JSONObject jObj = new JSONObject();
            jObj.put("file", base64Stream); //base64流
            jObj.put("info", jObj2);

            result = jObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }







    /**
     * Checks Bluetooth, location permission and the WAV file in that order, showing a message and
     * stopping at the first failure. After three seconds the transfer is prepared. If it is ready,
     * a connected device starts sending at once (message 91). Otherwise the device is connected
     * first (message 0), and the later battery reply sends message 91.
     */
    private void sendByBle() {
        if (!BleUtils.isBluetoothEnabled()) {
            showMessage(R.string.please_turn_on_ble);
            return;
        }
        if (!LocationChecker.hasLocationPermission()) {
            showMessage(R.string.please_allow_gps_permission);
            return;
        }
        final String path = AudioFileStore.getWavPath(lock, voiceInfo.getVoice_name());
        final File file = new File(path);
        if (!file.exists()) {
            showMessage(R.string.voice_wav_not_exist);
            return;
        }
        showProgress();
        // Runs on mainHandler's thread after the delay, so prepare and everything after it run
        // there, not on a worker thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(path);
                transferManager.prepare(voiceInfo, paths);
                VoiceTransferManager.PrepareResult result = transferManager.getPrepareResult();
                dismissProgress();
                // Only PREPARE_FILE_PREPARE continues. Any other result counts as a bad file.
                if (result == VoiceTransferManager.PrepareResult.PREPARE_FILE_PREPARE) {
                    if (device.isConnected()) {
                        mainHandler.sendEmptyMessage(91);
                    } else {
                        mainHandler.sendEmptyMessage(0);
                    }
                } else {
                    // A failed preparation deletes both the WAV and the raw recording, then closes
                    // the activity, so the user must record again.
                    file.delete();
                    String recordPath = AudioFileStore.getRecordPath(lock,
                            voiceInfo.getVoice_name());
                    File recordFile = new File(recordPath);
                    if (recordFile != null && recordFile.exists()) {
                        recordFile.delete();
                    }
                    showMessage(R.string.voice_file_error);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {

                        activity.finish();
                    }
                }
            }
        }, 3 * 1000);
    }


    /**
     * Expects a value inside the dialog's 0..100 range. It has no effect before onCreateView
     * builds the dialog.
     */
    public void updateProgress(int total) {
        if (progressDialog2 != null) {
            progressDialog2.setProgress(total);
        }

    }

    /**
     * Hides the transfer progress dialog if onCreateView has built it.
     */
    public void dismissProgress2() {

        if (progressDialog2 != null) {

            progressDialog2.dismiss();
        }

    }


    /**
     * EventBus handler that replaces voiceInfo with the event's value. A null event leaves the
     * current one in place.
     */
    @Subscribe
    public void onEventNextPager(VoiceInfoEvent event) {
        if (event != null) {
            voiceInfo = event.getVoiceInfo();
        }

    }


    /**
     * Counts seconds while isRun is true and sends each count as CMD_RESUME. stop only clears the
     * flag, so the loop finishes its current sleep and can send one more tick.
     */
    class TimerThread implements Runnable {
        int time = 0;
        boolean isRun = true;

        public void stop() {
            isRun = false;
        }

        public void run() {

            while (isRun) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The count is 1 after the first sleep, so the third tick carries msg 3.
                time++;
                Log.d("thread", "mThread........" + time);

                Message m = new Message();
                Bundle b = new Bundle();
                b.putInt("cmd", CmdListenr.CMD_RESUME);
                b.putInt("msg", time);
                m.setData(b);

                commandHandler.sendMessage(m);

            }
        }
    }

    //Handler-cmd
    private interface CmdListenr {
        /**
         * Values stored under the "cmd" key. The "msg" key carries elapsed seconds, an error code,
         * or the stopped record state, respectively.
         */
        int CMD_RESUME = 2000; // 定时器
        int CMD_RECORD_ERROR = 2001; // 录音失败
        int CMD_STOP = 2002; // 停止录音
    }


    //cmdHandler
    private class CommandHandler extends Handler {
        /**
         * The weak reference lets messages that arrive after the fragment is collected be ignored.
         */
        private WeakReference<RecordingVoiceFragment> fragmentRef;

        public CommandHandler(RecordingVoiceFragment fragment) {
            super();
            fragmentRef = new WeakReference<RecordingVoiceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);

            if (fragmentRef.get() == null) {
                return;
            }

            Bundle b = m.getData();
            switch (b.getInt("cmd")) {
                case CmdListenr.CMD_RESUME:
                    int i = b.getInt("msg");

                    break;

                // errorCode is either the recorder's start result or 1002 for a repeated press,
                // and RecordErrorNotifier turns it into user feedback.
                case CmdListenr.CMD_RECORD_ERROR:
                    int errorCode = b.getInt("msg");
                    //更新ui
                    RecordErrorNotifier.show(getActivity(), errorCode);

                    break;

                // msg is the recordState that stopRecordTask captured before resetting it. Only
                // state 0 releases VoiceRecorder.
                case CmdListenr.CMD_STOP:
                    int record = b.getInt("msg");

                    switch (record) {
                        case 0:
                            VoiceRecorder.getInstance().release();
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * what 0 connects to the lock, 91 starts the transfer once the file is ready, and 2 aborts
     * after a battery error whose BatteryResponse rides in obj.
     */
    private class MainHandler extends Handler {
        private WeakReference<RecordingVoiceFragment> activityRef;

        public MainHandler(RecordingVoiceFragment activity) {
            super();
            activityRef = new WeakReference<RecordingVoiceFragment>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            if (activityRef.get() == null) {
                return;
            }
            switch (m.what) {
                // Connection result arrives later through bleCallback. A successful battery reply
                // then sends message 91.
                case 0:
                    // 连接设备
                    device.connect(lock);
                    break;
                // Reached from sendByBle when already connected, or from the battery reply. The
                // transfer starts only if the manager reports AUDIO_FILE_READY.
                case 91:
                    dismissConnectingDialog();
                    if (transferManager != null
                            && transferManager.getState() == VoiceTransferManager.TransferState.AUDIO_FILE_READY) {
                        progressDialog2.show();
                        transferManager.start();
                    }
                    break;
                // Cancels the transfer and disconnects before showing the text that
                // BatteryResponse maps from the error code.
                case 2:
                    dismissConnectingDialog();
                    if (transferManager != null) {
                        transferManager.cancel();
                    }
                    if (device != null) {
                        device.disconnect();
                    }
                    BatteryResponse resp = (BatteryResponse) m.obj;
                    if (resp != null) {
                        int code = resp.getErrorCode();
                        showMessage(BatteryResponse.describeError(code));
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Receives every event of the bound device. Connect and scan failures cancel the transfer.
     * Response errors and timeouts also disconnect.
     */
    private BleCallback bleCallback = new BleCallback(this, transferManager) {


        @Override
        public boolean isOtaEnabled() {
            return true;
        }

        @Override
        public void onConnected() {
            super.onConnected();
        }

        // Stops the pending timeout first, so onTimeout does not also fire for the same attempt.
        @Override
        public void onConnectFailed() {
            stopTimeout();
            showMessage(R.string.toast_ble_error);

            if (transferManager != null) {
                transferManager.cancel();
            }
        }

        @Override
        public void onScanFailed() {
            stopTimeout();
            showMessage(R.string.toast_ble_error);
            if (transferManager != null) {
                transferManager.cancel();
            }
        }

        @Override
        public void onResponseError() {
            stopTimeout();
            if (transferManager != null) {
                transferManager.cancel();
            }
            if (device != null) {
                device.disconnect();
            }
        }

        // Cancels and disconnects without showing anything to the user.
        @Override
        public void onTimeout() {
            if (transferManager != null) {
                transferManager.cancel();
            }
            if (device != null) {
                device.disconnect();
            }
        }

        // Each reply is parsed and decoded as a ControlPacket. Type 1 answers a control packet:
        // result 1 sends the data group, anything else disconnects. Type 2 answers a data group: 2
        // sends the next control packet, 1 resends, 3 means the whole file arrived, anything else
        // disconnects. A normal run goes control, type 1/1, data, type 2/2, and so on until type
        // 2/3.
        @Override
        protected void onOtaDataReceived(byte[] character) {
            int[] b = ByteUtil.bytesToInts(character);
            ControlPacket packet = new ControlPacket();
            packet.parse(b);
            packet.decode();
            int cmd = packet.getType();
            int result = packet.getResult();
            switch (cmd) {
                // Each accepted step restarts the timeout before sending, so every reply has its
                // own deadline.
                case 1:
                    if (result == 1) {
                        // 成功，开始发送大组数据包
                        startTimeout();

                        Logger2.info("收到控制包回复,发送数据包");

                        if (transferManager != null) {
                            transferManager.sendDataPackets();
                        } else {
                            Logger2.info("收到控制包回复,发送数据包时otaManager=null");
                            stopTimeout();
                            BaseApplication.getDevice().disconnect();
                        }
                    } else {
                        stopTimeout();
                        BaseApplication.getDevice().disconnect();
                    }
                    break;
                case 2:
                    if (result == 2) {
                        // 一组数据包发送并校验成功
                        startTimeout();

                        Logger2.info("一组数据包发送完毕,开始发送下一个控制包");

                        if (transferManager != null) {
                            transferManager.sendControlPacket();
                        } else {
                            Logger2.info("一组数据包发送完毕,开始发送下一个控制包时otaManager=null");
                            stopTimeout();
                            BaseApplication.getDevice().disconnect();
                        }
                    } else if (result == 1) {
                        // Resends while getRetryCount is below 3. For example, a count of 2
                        // resends once more, and a count of 3 stops the timer and disconnects.
                        if (transferManager != null) {
                            if (transferManager.getRetryCount() >= 3) {
                                Logger2.error("连续重传3次失败,断开蓝牙,升级失败");
                                stopTimeout();
                                BaseApplication.getDevice().disconnect();
                            } else {
                                // 需要重发该大组数据包，校验失败
                                startTimeout();
                                Logger2.error("需要重发该大组分包");
                                transferManager.resendPackets();
                            }
                        } else {
                            Logger2.info("需要重发该大组分包时otaManager=null");
                            stopTimeout();
                            BaseApplication.getDevice().disconnect();
                        }
                    } else if (result == 3) {
                        // 语音文件发送完成
                        progressDialog2.dismiss();
                        // Final step: close the popups, finish and release the manager, stop the
                        // timer and disconnect, then upload the same WAV to the server, whose
                        // success closes the activity.
                        dismissCompletePopup();
                        transferManager.finish();
                        transferManager.release();

                        stopTimeout();
                        BaseApplication.getDevice().disconnect();
                        Logger2.info("语音文件发送完毕");

                        uploadToGateway();

                    } else {
                        // 发送失败
                        stopTimeout();
                        BaseApplication.getDevice().disconnect();
                    }
                    break;
            }
        }

        // Cancels the transfer only if it has left UNSTART, so a disconnect before any send leaves
        // the manager untouched.
        @Override
        public void onDisconnected() {
            AppUtil.resetBleState();
            if (transferManager != null
                    && transferManager.getState() != VoiceTransferManager.TransferState.UNSTART) {
                transferManager.cancel();
            }
        }

        // Command 1 carries battery replies and command 12 carries voice-id replies. Invalid
        // payloads go to onResponseError, which cancels and disconnects.
        @Override
        public void onPacketReceived(BlePacket packet) {
            int command = packet.getCommand();
            int[] data = packet.getData();
            int responseType = packet.getResponseType();
            switch (command) {
                case 1:
                    BatteryResponse batteryResponse = new BatteryResponse();
                    batteryResponse.parse(data);

                    if (!batteryResponse.isValid()) {
                        onResponseError();
                    } else {
                        // responseType 1 is success. It stores the level on the lock as text,
                        // announces it, arms the timeout and sends message 91 to start the
                        // transfer. Any other type aborts through message 2.
                        switch (responseType) {
                            case 1:
                                // 更新粗颗粒电量
                                int battery = batteryResponse.getValue();
                                lock.setBattery("" + battery);


                                EventBus.getDefault().post(new LockBatteryEvent(lock));


                                startTimeout();
                                mainHandler.sendEmptyMessage(91);
                                break;
                            default:
                                // 获取电量失败
                                mainHandler.obtainMessage(2, batteryResponse).sendToTarget();
                                break;
                        }
                    }
                    break;
                // A successful voice-id reply records the id on voiceInfo. Only when the manager
                // is in SEND_OTA_AUDIO_COMMAND does it send the first control packet, and other
                // states ignore it.
                case 12:
                    VoiceIdResponse voiceIdResponse = new VoiceIdResponse();
                    voiceIdResponse.parse(data);
                    if (!voiceIdResponse.isValid()) {
                        onResponseError();
                    } else {
                        switch (responseType) {
                            case 1:

                                int voiceId = voiceIdResponse.getValue();
                                voiceInfo.setVoice_id(voiceId);
                                VoiceTransferManager.TransferState state = transferManager.getState();

                                switch (state) {
                                    case SEND_OTA_AUDIO_COMMAND:
                                        transferManager.sendControlPacket();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // A refused voice id stops the timer, cancels the transfer and shows
                            // the text that CommandResponse maps from the code.
                            default:
                                int code = voiceIdResponse.getErrorCode();
                                stopTimeout();
                                if (transferManager != null) {
                                    transferManager.cancel();
                                }

                                showMessage(CommandResponse.getErrorMessage(code));

                                break;
                        }
                    }
                    break;
            }
        }


    };
}
