/*
 * Shows a live video stream from a networked camera, reached with a uid and password taken from
 * doorbell push data or, failing that, from a lock record passed in the intent. Setup creates the
 * camera, picks a software or a MediaCodec monitor by the static isRunSoft flag, and either
 * connects after a short delay or starts the stream at once. Camera callbacks arrive off the UI
 * thread and are forwarded as Messages to eventHandler, while the frame callbacks track the video
 * size and can switch decoding to software. Toolbar clicks drive snapshots, listening, talking,
 * recording and a popup option menu, and configuration changes swap between a portrait layout and
 * a full-screen landscape one, with savePath, recordingPath and the frame-check counters shared
 * across these paths.
 */
package com.bravitor.c01.ui.activity.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.NewMediaCodecMonitor;
import com.bravitor.c01.aliyunpush.DoorBellData;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.tutk.IotcCamera;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.SystemUtils;
import com.bravitor.c01.util.TaskExecutor;
import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveViewActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener, MonitorClickListener, MediaCodecListener, CameraListener, AdapterView.OnItemClickListener {

    private static String[] permissions =  new String[] {
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * Static, so the choice outlives this activity and carries over to later instances in the same
     * process. When true the software monitor (monitorA) shows the stream, otherwise the
     * MediaCodec monitor (monitorB). Unavailable sets it to true, and nothing in this class sets
     * it back to false.
     */
    public static boolean isRunSoft;
    /**
     * Last frame size seen, 0 by default. A change in either value counts as a new video size in
     * both frame callbacks, which then store the new pair.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Runs the start and stop recording work off the UI thread. It is created at the end of
     * initView, so recording cannot be queued before initView has finished.
     */
    private TaskExecutor taskQueue;

    LinearLayout controlBar;
    private LinearLayout infoBar;
    LinearLayout toolBar;

    private TextView moreButton;
    private RelativeLayout monitorContainer;
    private ImageView rotateButton;
    private PopupWindow menuPopup;
    private ListView optionList;

    RelativeLayout reconnectLayout;
    private TextView reconnectButton;

    /**
     * Counts recording time for the status text; stopRecording resets it.
     */
    RecordTimerThread recordTimer;

    private DoorBellData doorBellData;

    private Lock lock;
    String uid;
    private String password;
    private ProgressBar loadingBar;
    private RelativeLayout monitorLayoutA;
    private RelativeLayout monitorLayoutB;
    /**
     * monitorA is the software-decoding view and monitorB the MediaCodec view. Only the one
     * matching isRunSoft is set up, attached and made visible in initViews.
     */
    private IMonitor monitorA;
    private IMonitor monitorB;
    ProgressBar secondaryLoadingBar;
    ImageView soundButton;
    private ImageView speakerButton;
    ImageView listenButton;
    TextView speakButton;
    ImageView recordButton;
    private ImageView snapshotButton;
    TextView recordStatusText;
    private TextView hangUpButton;
    Context appContext;

    /**
     * The one camera session for this screen. retStartListen, receiveChannelInfo,
     * receiveIOCtrlData, receiveFrameData and the debug callbacks compare their camera argument
     * with this field by reference and ignore any other camera.
     */
    IotcCamera camera;
    /**
     * Only AV channel in use; every command, listen, speak and connection check targets channel 0.
     */
    int channel = 0;
    /**
     * I-frames counted on the MediaCodec path while the stored width stays 0; once the count is
     * above 5 the hardware decoder is reported unavailable.
     */
    private int hwCheckCount;
    /**
     * Set once by getContentView on the first I-frame or the first size change; the hardware check
     * runs only after it is true.
     */
    private boolean firstFrameReady;
    /**
     * Frame callbacks return at once until onResume has set this to true.
     */
    private boolean resumed;
    /**
     * Becomes true once the MediaCodec monitor reports a nonzero width, which ends the hardware
     * check for good.
     */
    private boolean hwChecked;
    /**
     * Output path of the latest snapshot or recording; OnSnapshotComplete hands it to the media
     * scanner.
     */
    String savePath;
    /**
     * Copy of the recording path taken in startRecording, so stopRecording scans the video file
     * even if a snapshot replaced savePath meanwhile.
     */
    private String recordingPath;

    private Orientation orientation;
    /**
     * True after the last configuration change reported landscape; the rotate button requests the
     * opposite orientation from this value.
     */
    private boolean landscape;

    Handler handler = new ShowTimerHandler(this);
    /**
     * Receives the Messages built by the camera callbacks. Its what field holds the callback's
     * result code or IO control type, or 95, 96 and 97 for debug events, the listen result and the
     * speak result.
     */
    Handler eventHandler = new LiveViewHandler(this);

    public LiveViewActivity() {
        this.monitorA = null;
        this.monitorB = null;
        this.camera = null;
        this.channel = 0;
        this.hwCheckCount = 0;
        this.firstFrameReady = false;
        this.resumed = false;
        this.hwChecked = false;
        this.savePath = null;
        this.orientation = Orientation.PORTRAIT;
        this.landscape = false;
    }


    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_view_live, null);
    }


    @Override
    public void initView(View contentView) {
        // Session and wake-up settings and Camera.init all run before any camera object is built;
        // onDestroy balances Camera.init with Camera.uninit.
        IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(20);
        IOTCAPIs.IOTC_WakeUp_Setup_Auto_WakeUp(1);
        Camera.init(this);
        setStatusBar(this.getResources().getColor(R.color.status_bar));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.doorBellData = (DoorBellData) bundle.getSerializable("DOORBELL");
            this.lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }

        // Doorbell credentials win when both uid and password are non-empty; otherwise the lock's
        // video uid and password are used under the same test. If neither passes, uid and password
        // stay null and the camera below is built with those values.
        if (this.doorBellData != null && !TextUtils.isEmpty(this.doorBellData.getUid()) && !TextUtils.isEmpty(this.doorBellData.getPwd())) {
            this.uid = this.doorBellData.getUid();
            this.password = this.doorBellData.getPwd();
        } else if (this.lock != null && !TextUtils.isEmpty(this.lock.getVideo_uid()) && !TextUtils.isEmpty(this.lock.getVideo_pwd())) {
            this.uid = this.lock.getVideo_uid();
            this.password = this.lock.getVideo_pwd();
        }
        this.appContext = this;
        // Keeps the display on while the stream is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger2.warn("LiveViewActivity Video uid = " + this.uid);
        // The account name is fixed to "admin"; only the uid and password come from the intent.
        this.camera = new IotcCamera("Test", this.uid, "admin", this.password);
        this.camera.registerIOTCListener(this);
        // initViews reads camera.mEnableDither and attaches the camera to a monitor, so it has to
        // follow the camera's construction.
        this.initViews();
        // When the session is down, pending commands for the channel are dropped and any half-open
        // session is closed before ConnectRunnable runs 800 ms later. When it is already up, the
        // stream starts straight away using the current isRunSoft choice.
        if (!this.camera.isSessionConnected()) {
            Logger2.warn("   myCamera is not connect");
            this.loadingBar.setVisibility(View.VISIBLE);
            this.camera.registerIOTCListener(this);
            this.camera.removeAllCmd(channel);
            this.camera.disconnect();
            new Handler().postDelayed(new ConnectRunnable(this), 800L);
        } else {
            Logger2.warn( "myCamera is connect");
            this.loadingBar.setVisibility(View.GONE);
            this.camera.startShow(channel, true, isRunSoft, false);
        }
        this.taskQueue = new TaskExecutor(2, 3, 10000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close_button:
            this.finish();
                    break;
            case R.id.rotate_button:
                // Only the request happens here; the layout and the landscape flag change later,
                // in onConfigurationChanged, once the system applies the new orientation.
                if (this.landscape) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.snapshot_button:
                // Snapshot, listen, speak and record all return early unless isConnected2 reports
                // both the session and the channel as connected.
                if (!this.isConnected2()) {
                    return;
                }

                // Snapshots are taken only with external storage mounted; with none, the click
                // does nothing.
                if (SystemUtils.isSdCardMounted()) {
                    File rootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Uodi/");
                    File mediaFile = new File(rootFile.getAbsolutePath() + File.separator + "Snapshot");
                    // The root folder is created before its Snapshot child because File.mkdir
                    // makes only one level. A SecurityException is swallowed and the snapshot is
                    // still requested at the computed path.
                    if (!rootFile.exists()) {
                        try {
                            rootFile.mkdir();
                        } catch (SecurityException ignored) {
                            ;
                        }
                    }

                    if (!mediaFile.exists()) {
                        try {
                            mediaFile.mkdir();
                        } catch (SecurityException ignored) {
                            ;
                        }
                    }

                    // The timestamp string becomes the file name, so the file lands at
                    // Uodi/Snapshot/<timestamp>.jpg under external storage.
                    String tsString = SystemUtils.getTimestampString();
                    // savePath is shared by snapshots and recordings. OnSnapshotComplete scans
                    // whichever path was set last; stopRecording scans the path kept at its start.
                    this.savePath = mediaFile.getAbsolutePath() + File.separator + tsString + ".jpg";
                    if (this.camera != null) {
                        // Registered right before each snapshot so OnSnapshotComplete reaches this
                        // activity and scans the new JPEG.
                        this.camera.SetCameraListener(this);
                        this.camera.setSnapshot(this.appContext, this.channel, this.savePath);
                    }
                }
                break;
            case R.id.listen_button:
                if (!this.isConnected2()) {
                    return;
                }

                // The selected state marks an active stream. Stopping clears it here, while
                // starting leaves it to whatever handles the result message.
                if (this.listenButton.isSelected()) {
                    this.stopListening();
                } else {
                    this.startListening();
                }
                break;
            case R.id.speak_button:
                if (!this.isConnected2()) {
                    return;
                }

                // Talking starts only when SystemUtils.canRecordAudio allows it; startSpeaking
                // then checks the RECORD_AUDIO permission as well.
                if (this.speakButton.isSelected()) {
                    this.stopSpeaking();
                } else if (SystemUtils.canRecordAudio(this.appContext)) {
                    this.startSpeaking();
                }
                break;
            case R.id.record_button:
                if (!this.isConnected2()) {
                    return;
                }

                // Stopping clears the button before stopRecording. Starting needs more than 300 MB
                // free and a video codec id of 78 or 80 on the channel, with a different toast for
                // each failed check; for example 250 MB free shows toast_storage_full before the
                // codec is even read. The button is selected before startRecording runs.
                if (this.recordButton.isSelected()) {
                    this.recordButton.setSelected(false);
                    this.stopRecording();
                } else if (SystemUtils.getAvailableSdCardSpaceMb() > 300L) {
                    boolean canRecord = this.camera.getVideoCodecId(this.channel) == 78;
                    boolean canRecord2 = this.camera.getVideoCodecId(this.channel) == 80;
                    if (canRecord || canRecord2) {
                        this.recordButton.setSelected(true);
                        this.startRecording();
                    } else {
                        this.showToastById(R.string.recordui_error);
                    }
                } else {
                    this.showToastById(R.string.toast_storage_full);
                }
                break;
            case R.id.more_button:
                this.showMenu();
                break;
            case R.id.popup_dark_area:
                this.dismissMenu();
                break;
            // Reconnect hides the retry panel, shows the loading bar and closes the session, then
            // ReconnectRunnable runs 500 ms later on a new Handler.
            case R.id.reconnect_button:
                this.showLoading();
                this.reconnectLayout.setVisibility(View.GONE);
                this.camera.disconnect();
                Logger2.warn( "LiveViewActivity.onClick() MyCamera connect!");
                (new Handler()).postDelayed(new ReconnectRunnable(this), 500L);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int systemOrientation = this.getResources().getConfiguration().orientation;
        // Landscape sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN; portrait does the
        // reverse. The rotate button reads `landscape`, so it follows the last configuration
        // change, not the last request.
        if (systemOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.applyLandscapeLayout();
            this.landscape = true;
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.applyPortraitLayout();
            this.landscape = false;
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so only the close button leaves the screen. Every other key
        // returns false, so it also skips the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onDestroy() {
        // The session is closed and the listener removed first; Camera.uninit then balances the
        // Camera.init done in initView.
        if (this.camera != null) {
            this.camera.disconnect();
            this.camera.unregisterIOTCListener(this);
        }

        Camera.uninit();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position is the row index from createMenu: 0 replay video, 1 IR on, 2 IR auto. It goes
        // out as the second argument of sendIoCtrlPair with 0 as the first. The menu closes
        // whether or not the command was sent.
        if (!this.isConnected2()) {
            this.dismissMenu();
        } else {
            this.camera.sendIoCtrlPair(0, position);
            this.dismissMenu();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio is turned off, both monitors detached and the listener removed so no frames or
        // messages reach the paused screen. Speaking and listening are stopped on the camera but
        // their buttons stay selected, which onRestart reads to resume speaking; a running
        // recording is stopped and its button cleared.
        if (this.camera != null) {
            this.camera.audioEnabled = false;
            if (this.monitorA != null) {
                this.monitorA.deattachCamera();
            }

            if (this.monitorB != null) {
                this.monitorB.deattachCamera();
            }

            this.camera.unregisterIOTCListener(this);
            if (this.speakButton.isSelected()) {
                this.camera.stopSpeaking(this.channel);
            }

            if (this.listenButton.isSelected()) {
                this.camera.stopListening(this.channel);
            }

            if (this.recordButton.isSelected()) {
                this.recordButton.setSelected(false);
                this.stopRecording();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After coming back from stopped, speaking (if it was on) and the stream are restarted
        // only while both the session and the channel are connected.
        if (this.isConnected2()) {
            if (this.speakButton.isSelected()) {
                this.camera.startSpeaking(this.channel);
            }
            this.camera.startShow(this.channel, true, isRunSoft, false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        // Setting resumed lets the frame callbacks through, and the listener removed in onPause is
        // registered again.
        if (this.camera != null) {
            this.camera.audioEnabled = true;
            this.camera.registerIOTCListener(this);
        }

        // The monitor matching the current isRunSoft value is attached again after onPause
        // detached both.
        if (isRunSoft) {
            this.monitorA.attachCamera(this.camera, this.channel);
        } else {
            this.monitorB.attachCamera(this.camera, this.channel);
        }

    }

    /**
     * True when RECORD_AUDIO is granted, checked against the application context rather than this
     * activity.
     */
    private boolean hasRecordPermission() {
        boolean ret = ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
        return !ret;
    }

    /**
     * Finds every view and wires clicks for close, more and reconnect; the other toolbar buttons
     * get their listeners only through enableControls. Both monitors are looked up, but only the
     * one matching isRunSoft is configured with up to 10x zoom, attached to the camera and made
     * visible, with the other layout hidden.
     */
    final void initViews() {

        this.monitorContainer = (RelativeLayout) this.findViewById(R.id.monitor_container);
        this.controlBar = (LinearLayout) this.findViewById(R.id.control_bar);
        this.infoBar = (LinearLayout) this.findViewById(R.id.info_bar);
        this.monitorLayoutA = (RelativeLayout) this.findViewById(R.id.monitor_layout_sw);
        this.monitorLayoutB = (RelativeLayout) this.findViewById(R.id.monitor_layout_mc);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.loading_progressbar);
        this.recordStatusText = (TextView) this.findViewById(R.id.record_status_text);
        this.secondaryLoadingBar = (ProgressBar) this.findViewById(R.id.secondary_loading_progressbar);
        this.soundButton = (ImageView) this.findViewById(R.id.sound_button);
        this.speakerButton = (ImageView) this.findViewById(R.id.speaker_button);
        this.listenButton = (ImageView) this.findViewById(R.id.listen_button);
        this.speakButton = (TextView) this.findViewById(R.id.speak_button);
        this.recordButton = (ImageView) this.findViewById(R.id.record_button);
        this.snapshotButton = (ImageView) this.findViewById(R.id.snapshot_button);
        this.moreButton = (TextView) this.findViewById(R.id.more_button);
        this.rotateButton = (ImageView) this.findViewById(R.id.rotate_button);
        this.toolBar = (LinearLayout) this.findViewById(R.id.tool_bar);
        this.hangUpButton = (TextView) this.findViewById(R.id.close_button);
        this.hangUpButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.reconnectLayout = (RelativeLayout) this.findViewById(R.id.reconnect_layout);
        this.reconnectButton = (TextView) this.findViewById(R.id.reconnect_button);
        this.reconnectButton.setOnClickListener(this);

        Logger2.warn("   isRunSoft = " + isRunSoft);

        this.monitorA = (IMonitor) this.findViewById(R.id.camera_sw);
        this.monitorB = (IMonitor) this.findViewById(R.id.camera_mc);
        if (isRunSoft) {//软解
            this.monitorA.setMaxZoom(10.0F);
            this.monitorA.enableDither(this.camera.mEnableDither);
            this.monitorA.setMonitorBackgroundColor(-1);
            this.monitorA.attachCamera(this.camera, this.channel);
            this.monitorA.SetOnMonitorClickListener(this);
            this.monitorLayoutA.setVisibility(View.VISIBLE);
            this.monitorLayoutB.setVisibility(View.GONE);
        } else {                                                    //硬解
            // The hardware path resets the I-frame counter and registers this activity as
            // MediaCodecListener, which is how Unavailable gets called to switch to software.
            this.hwCheckCount = 0;
            this.monitorB.SetOnMonitorClickListener(this);
            this.monitorB.setMaxZoom(10.0F);
            this.monitorB.enableDither(this.camera.mEnableDither);
            this.monitorB.attachCamera(this.camera, this.channel);
            this.monitorLayoutA.setVisibility(View.GONE);
            this.monitorLayoutB.setVisibility(View.VISIBLE);
            this.monitorB.SetOnMonitorClickListener(this);
            this.monitorB.setMediaCodecListener(this);
        }

    }

    /**
     * Starts channel listening with the listen button's current state, then builds
     * Uodi/Video/<timestamp>.mp4 under external storage, creating the root before its child since
     * mkdir makes one level. The path goes into both savePath and recordingPath, and the actual
     * start is queued as StartRecordingRunnable on taskQueue. onClick calls it only after the
     * storage and codec checks pass.
     */
    private void startRecording() {
        this.camera.startListening(this.channel, this.listenButton.isSelected());
        File rootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Uodi/");
        File mediaFile = new File(rootFile.getAbsolutePath() + File.separator + "Video");
        if (!rootFile.exists()) {
            try {
                rootFile.mkdir();
            } catch (SecurityException ignored) {
                ;
            }
        }

        if (!mediaFile.exists()) {
            try {
                mediaFile.mkdir();
            } catch (SecurityException ignored) {
                ;
            }
        }

        String tsString = SystemUtils.getTimestampString();
        String saveFileName = mediaFile.getAbsolutePath() + File.separator + tsString;
        this.savePath = saveFileName + ".mp4";
        this.recordingPath = this.savePath;
        this.taskQueue.submitTask(new StartRecordingRunnable(this));
    }

    /**
     * Queues StopRecordingRunnable on taskQueue, resets the timer and hides the status text, then
     * hands recordingPath to the media scanner with no MIME type and MediaScanToastListener as the
     * callback. onClick and onPause each clear the record button before calling it.
     */
    final void stopRecording() {
        this.taskQueue.submitTask(new StopRecordingRunnable(this));
        this.recordTimer.reset();
        this.recordStatusText.setText("");
        this.recordStatusText.setVisibility(View.GONE);
        MediaScannerConnection.scanFile(this, new String[]{this.recordingPath.toString()}, (String[]) null, new MediaScanToastListener(this));
    }

    /**
     * Shows the loading bar; the camera reports the outcome through retStartListen, which posts
     * message 96 with listenRet.
     */
    final void startListening() {
        this.showLoading();
        this.camera.startListening(this.channel, true);
    }

    private void stopListening() {
        this.listenButton.setSelected(false);
        this.camera.stopListening(this.channel);
    }

    /**
     * Without RECORD_AUDIO it only shows a toast. Otherwise the loading bar shows and any running
     * talk session is stopped before a new one starts; retStartChannel reports the outcome as
     * message 97.
     */
    final void startSpeaking() {
        if (!this.hasRecordPermission()) {
            this.showToastById(R.string.toast_permission_mic);
        } else {
            this.showLoading();
            this.camera.stopSpeaking(this.channel);
            this.camera.startSpeaking(this.channel);
        }
    }

    private void stopSpeaking() {
        this.speakButton.setSelected(false);
        this.camera.stopSpeaking(this.channel);
    }

    /**
     * True only when both the session and channel 0 are connected; the same pair of checks runs
     * once for the log and once for the result.
     */
    private boolean isConnected2() {
        Logger2.warn( "   isConnected()视频流连接 = " + (this.camera.isSessionConnected() && this.camera.isChannelConnected(this.channel) ? "已连接" : "未连接"));
        return this.camera.isSessionConnected() && this.camera.isChannelConnected(this.channel);
    }

    /**
     * Grays the icons and removes the click listeners of speak, more, listen, record, snapshot and
     * rotate; close and reconnect keep theirs. enableControls restores the active icons and sets
     * this activity as listener on the same six views.
     */
    final void disableControls() {
        Drawable iconSpVioletSize = this.getResources().getDrawable(R.drawable.fm_speak_icon_gray);
        this.speakButton.setCompoundDrawablesWithIntrinsicBounds(null, iconSpVioletSize, null, null);
        Drawable iconMoreSize = this.getResources().getDrawable(R.drawable.btn_daoyuan_more_gray);
        this.moreButton.setCompoundDrawablesWithIntrinsicBounds(null, iconMoreSize, null, null);
        this.listenButton.setImageResource(R.drawable.icon_listen_gray);
        this.recordButton.setImageResource(R.drawable.icon_take_video_gray);
        this.snapshotButton.setImageResource(R.drawable.icon_snapshot_gray);
        this.rotateButton.setImageResource(R.drawable.icon_fullscreen_gray);
        this.speakButton.setOnClickListener(null);
        this.moreButton.setOnClickListener(null);
        this.listenButton.setOnClickListener(null);
        this.recordButton.setOnClickListener(null);
        this.snapshotButton.setOnClickListener(null);
        this.rotateButton.setOnClickListener(null);
    }

    final void enableControls() {
        Drawable iconSpVioletSize = this.getResources().getDrawable(R.drawable.btn40_ics_speaker_talk);
        this.speakButton.setCompoundDrawablesWithIntrinsicBounds(null, iconSpVioletSize, null, null);
        Drawable iconMoreSize = this.getResources().getDrawable(R.drawable.btn_daoyuan_more_selector);
        this.moreButton.setCompoundDrawablesWithIntrinsicBounds(null, iconMoreSize, null, null);
        this.listenButton.setImageResource(R.drawable.btn_listen);
        this.recordButton.setImageResource(R.drawable.btn_record);
        this.snapshotButton.setImageResource(R.drawable.btn_snapshot_selector);
        this.rotateButton.setImageResource(R.drawable.btn_fullscreen);
        this.speakButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.listenButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.snapshotButton.setOnClickListener(this);
        this.rotateButton.setOnClickListener(this);
    }

    /**
     * Changes visibility only from GONE, so a bar left INVISIBLE stays that way; hideLoading
     * likewise acts only on VISIBLE.
     */
    public void showLoading() {
        Logger2.warn("   加载中...");
        if (this.loadingBar.getVisibility() == View.GONE) {
            this.loadingBar.setVisibility(View.VISIBLE);
        }

    }

    public final void hideLoading() {
        Logger2.warn( "   取消加载中...");
        if (this.loadingBar.getVisibility() == View.VISIBLE) {
            this.loadingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Monitor taps get a toggle listener, a different class for each decoder. The monitor fills
     * the screen, the info bar hides, and record, listen, snapshot and rotate become equal cells
     * in a 50 dp column. The control bar sits 10 dp above the bottom with 150 dp side margins, and
     * the speak, hang-up and more labels are cleared so only icons show.
     */
    private void applyLandscapeLayout() {
        if (isRunSoft) {
            this.monitorA.SetOnMonitorClickListener(new ToggleViewsClickListener(this));
        } else {
            this.monitorB.SetOnMonitorClickListener(new ToggleBarsClickListener(this));
        }

        this.setContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.infoBar.setVisibility(View.GONE);
        this.toolBar.setOrientation(LinearLayout.VERTICAL);
        this.toolBar.setBackgroundColor(this.getResources().getColor(R.color.bg_tool_bar_landscape));
        // BELOW with anchor 0 removes that rule. The tool bar becomes a 50 dp column down the right
        // edge.
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) this.toolBar.getLayoutParams();
        layoutParams.width = this.dpToPx(50.0F);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        this.toolBar.setLayoutParams(layoutParams);
        this.setLandscapeButtonSize(this.recordButton);
        this.setLandscapeButtonSize(this.listenButton);
        this.setLandscapeButtonSize(this.snapshotButton);
        this.setLandscapeButtonSize(this.rotateButton);
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) this.controlBar.getLayoutParams();
        params.bottomMargin = this.dpToPx(10.0F);
        params.leftMargin = this.dpToPx(150.0F);
        params.rightMargin = this.dpToPx(150.0F);
        this.controlBar.setLayoutParams(params);
        this.speakButton.setText(null);
        this.hangUpButton.setText(null);
        this.moreButton.setText(null);
    }

    /**
     * Removes the monitor tap listeners and sets the monitor to 240 dp high. The tool bar goes
     * full width below monitor_container, with the four buttons sharing its width at 50 dp high.
     * The control bar sits 60 dp above the bottom with no side margins or padding, and the three
     * text labels come back from string resources.
     */
    private void applyPortraitLayout() {
        if (isRunSoft) {
            this.monitorA.SetOnMonitorClickListener(null);
        } else {
            this.monitorB.SetOnMonitorClickListener(null);
        }

        this.monitorA.SetOnMonitorClickListener(null);
        this.setContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPx(240.0F));
        this.infoBar.setVisibility(View.VISIBLE);
        this.toolBar.setOrientation(LinearLayout.HORIZONTAL);
        this.toolBar.setOrientation(LinearLayout.HORIZONTAL);
        this.toolBar.setBackgroundColor(this.getResources().getColor(R.color.status_bar));
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) this.toolBar.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.monitor_container);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.toolBar.setLayoutParams(layoutParams);
        this.setPortraitButtonSize(this.recordButton);
        this.setPortraitButtonSize(this.listenButton);
        this.setPortraitButtonSize(this.snapshotButton);
        this.setPortraitButtonSize(this.rotateButton);
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) this.controlBar.getLayoutParams();
        params.bottomMargin = this.dpToPx(60.0F);
        params.leftMargin = 0;
        params.rightMargin = 0;
        this.controlBar.setLayoutParams(params);
        this.controlBar.setPadding(0, 0, 0, 0);
        this.speakButton.setText(R.string.btn_speak);
        this.hangUpButton.setText(R.string.hang_up);
        this.moreButton.setText(R.string.title_more);
    }

    /**
     * Builds the popup if needed, halves the window alpha with dim-behind so the screen darkens,
     * and shows the menu at the bottom with the more button as anchor view. If createMenu left no
     * popup, nothing changes.
     */
    private void showMenu() {
        this.createMenu();
        if (this.menuPopup != null) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.alpha = 0.5F;
            // Together with alpha 0.5 it dims the activity while the menu shows.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            this.getWindow().setAttributes(params);
            this.menuPopup.showAtLocation(this.moreButton, Gravity.BOTTOM, 0, 0);
        }

    }

    private void dismissMenu() {
        if (this.menuPopup != null) {
            this.menuPopup.dismiss();
        }

    }

    /**
     * The popup is built once and reused; later calls do nothing. Its three rows keep a fixed
     * order that matches the positions handled in onItemClick. Tapping popup_dark_area goes
     * through onClick, which dismisses the popup, and PopupDismissListener is told when it closes.
     */
    private void createMenu() {
        if (this.menuPopup == null) {
            View contentView = View.inflate(this, R.layout.popup_option_menu, null);
            contentView.findViewById(R.id.popup_dark_area).setOnClickListener(this);
            this.optionList = (ListView) contentView.findViewById(R.id.option_list);
            LiveViewActivity.OptionAdapter optionAdapter = new LiveViewActivity.OptionAdapter();
            List<String> texts = new ArrayList<>();
            texts.add(this.getResources().getString(R.string.replay_video));
            texts.add(this.getResources().getString(R.string.device_ir_on));
            texts.add(this.getResources().getString(R.string.device_ir_auto));
            optionAdapter.setItems(texts);
            this.optionList.setAdapter(optionAdapter);
            this.optionList.setOnItemClickListener(this);
            this.menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.menuPopup.setFocusable(true);
            this.menuPopup.setBackgroundDrawable(new BitmapDrawable());
            this.menuPopup.setAnimationStyle(R.style.popup_window_anim);
            this.menuPopup.setOnDismissListener(new PopupDismissListener(this));
        }

    }

    /**
     * Height 0 with weight 1 makes the buttons split the vertical tool bar's height evenly, each
     * 50 dp wide.
     */
    private void setLandscapeButtonSize(ImageView imageView) {
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = this.dpToPx(50.0F);
        layoutParams.height = 0;
        layoutParams.weight = 1.0F;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Width 0 with weight 1 makes the buttons split the horizontal tool bar's width evenly, each
     * 50 dp high.
     */
    private void setPortraitButtonSize(ImageView imageView) {
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = this.dpToPx(50.0F);
        layoutParams.weight = 1.0F;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Width and height are LayoutParams constants or pixels, for example MATCH_PARENT by
     * dpToPx(240) in portrait.
     */
    private void setContainerSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = this.monitorContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.monitorContainer.setLayoutParams(layoutParams);
        layoutParams = this.monitorContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.monitorContainer.setLayoutParams(layoutParams);
    }

    /**
     * Forwards the listen result to eventHandler as message 96 with listenRet, for this camera
     * only and for any channel.
     */
    @Override
    public void retStartListen(Camera camera, int retChannel, Boolean retResult) {
        Logger2.warn( "==== retStartListen ==== ret = " + retResult);
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("listenRet", retResult.booleanValue());
            Message message = this.eventHandler.obtainMessage();
            message.what = 96;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }

    }

    /**
     * Forwarded only for this camera and channel; what is the result code itself and the bundle
     * carries the channel as avChannel.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int retChannel, int resultCode) {
        Logger2.warn( "==== receiveChannelInfo ==== chanel = " + retChannel);
        if (camera == this.camera && retChannel == this.channel) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", retChannel);
            Message message = this.eventHandler.obtainMessage();
            message.what = resultCode;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }

    }

    /**
     * Every session status is forwarded with no camera check: what is the result code and the
     * bundle is empty.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Logger2.info( "resultCode：" + resultCode);
        Bundle bundle = new Bundle();
        Message message = this.eventHandler.obtainMessage();
        message.what = resultCode;
        message.setData(bundle);
        this.eventHandler.sendMessage(message);
    }

    @Override
    public void receiveSendIOCtrlResult(Camera camera, int sendTo, Boolean retFlag, int errCode) {

    }

    /**
     * Forwards the speak start result as message 97; speakRet is true only when ret is above 0, so
     * 0 or a negative code gives false.
     */
    @Override
    public void retStartChannel(Camera camera, int retChannel, int ret) {
        Logger2.warn( "==== retStartSpeak ==== ret = " + ret);
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("speakRet", ret > 0);
            Message message = this.eventHandler.obtainMessage();
            message.what = 97;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }

    }

    @Override
    public void receiveStartShowResult(Camera camera, int retChannel, Boolean retResult) {

    }

    /**
     * Forwards an IO control reply for this camera: what is the message type, and the bundle
     * carries the channel and the raw bytes.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int retChannel, int avIOCtrlMsgType, byte[] data) {
        Logger2.warn( "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", retChannel);
            bundle.putByteArray("data", data);
            Message message = this.eventHandler.obtainMessage();
            message.what = avIOCtrlMsgType;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }

    }

    /**
     * Ignored until onResume has run, and for any other camera or channel. The first I-frame or
     * the first size change triggers the one-time getContentView. On a size change the new
     * dimensions are stored; for example the first 1280x720 frame against the initial 0x0 records
     * 1280x720.
     */
    @Override
    public void receiveFrameData(Camera camera, int retChannel, Bitmap bmp, boolean isIframe) {
        if (!this.resumed) {
            return;
        }

        if (this.camera == camera && retChannel == this.channel) {
            if (isIframe) {
                this.getContentView();
            }

            if (bmp.getWidth() != this.videoWidth || bmp.getHeight() != this.videoHeight) {
                this.getContentView();
                this.videoWidth = bmp.getWidth();
                this.videoHeight = bmp.getHeight();
                this.onVideoSizeChanged();
                Logger2.warn( "==== receiveFrameData ==== mVideoWidth = " + this.videoWidth + " mVideoHeight = " + this.videoHeight);
            }
        }

    }

    /**
     * Ignored until onResume has run; there is no camera or channel check here. The rest runs only
     * when monitorB's class is exactly NewMediaCodecMonitor, and the size is read from that
     * monitor, not from the buffer.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int retChannel, byte[] buf, int offset, int flag, byte[] frameinfo, boolean isIframe, int codecId) {
        if (!this.resumed) {
            return;
        }

        Logger2.warn( "==== receiveFrameDataForMediaCodec ==== mVideoWidth = " + this.videoWidth + " VideoCodecId = " + camera.getVideoCodecId(this.channel));
        if (this.monitorB != null && this.monitorB.getClass().equals(NewMediaCodecMonitor.class)) {
            if (this.videoWidth != ((NewMediaCodecMonitor) this.monitorB).getVideoWidth() || this.videoHeight != ((NewMediaCodecMonitor) this.monitorB).getVideoHeight()) {
                this.getContentView();
                this.videoWidth = ((NewMediaCodecMonitor) this.monitorB).getVideoWidth();
                this.videoHeight = ((NewMediaCodecMonitor) this.monitorB).getVideoHeight();
                this.onVideoSizeChanged();
            }

            // The hardware check runs after the first frame and until hwChecked. The counter is
            // tested before it grows: six I-frames with the stored width at 0 bring it to 6, and
            // the next frame of any kind posts UnavailableRunnable. A nonzero width ends the check
            // and clears the counter.
            if (this.firstFrameReady && !this.hwChecked) {
                if (this.videoWidth == 0 || this.videoWidth == 0) {
                    if (this.hwCheckCount > 5) {
                        Logger2.warn( "==== checkForHw >5 Run ====");
                        this.runOnUiThread(new UnavailableRunnable(this));
                    }

                    if (isIframe) {
                        ++this.hwCheckCount;
                    }
                } else {
                    this.hwChecked = true;
                    this.hwCheckCount = 0;
                }
            }

            if (isIframe) {
                this.getContentView();
            }
        }

    }

    @Override
    public void receiveFrameInfo(Camera camera, int retChannel, long bitRate, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount) {
        Logger2.warn( "frameRate : " + frameRate + "--frameCount : " + frameCount);
    }

    /**
     * Zooming back to factor 1.0 runs the same size handler used for a new video size.
     */
    @Override
    public void zoomSurface(float factor) {
        if (factor == 1.0F) {
            this.onVideoSizeChanged();
        }

    }

    /**
     * Switches to software decoding once; later calls return at once because isRunSoft is already
     * true. Both monitors are detached here, and StopShowRunnable is posted to the UI thread
     * because this may be called from a decoder thread.
     */
    @Override
    public void Unavailable() {
        Logger2.warn( "==== Unavailable() isRunSoft = " + isRunSoft);
        if (isRunSoft) {
            return;
        }
        isRunSoft = true;
        if (this.monitorA != null) {
            this.monitorA.deattachCamera();
        }

        if (this.monitorB != null) {
            this.monitorB.deattachCamera();
        }

        this.runOnUiThread(new StopShowRunnable(this));
    }

    @Override
    public void monitorIsReady() {

    }

    @Override
    public void OnClick() {
        Logger2.warn( "==== reScaleMonitor run ==== ");
    }

    @Override
    public void OnSnapshotComplete() {
        // ScanResultListener receives the media scanner's result for the JPEG.
        MediaScannerConnection.scanFile(this, new String[]{this.savePath.toString()}, new String[]{"image/jpeg"}, new ScanResultListener(this));
    }

    /**
     * The three debug callbacks each post a bare message 95 with no data, and only for this
     * camera.
     */
    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {
        Logger2.warn( "==== debugSessionInfo ==== stat = " + resultCode);
        if (this.camera == camera) {
            Message message = this.eventHandler.obtainMessage();
            message.what = 95;
            this.eventHandler.sendMessage(message);
        }

    }

    @Override
    public void debugChannelInfo(Camera camera, int retChannel, int resultCode) {
        if (this.camera == camera) {
            Message message = this.eventHandler.obtainMessage();
            message.what = 95;
            this.eventHandler.sendMessage(message);
        }

    }

    @Override
    public void debugIOCtrlData(Camera camera, int retChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {
        if (this.camera == camera) {
            Message message = this.eventHandler.obtainMessage();
            message.what = 95;
            this.eventHandler.sendMessage(message);
        }

    }


    /**
     * One-time step on the first frame: sets firstFrameReady, clears the counter on the hardware
     * path, posts HideViewRunnable to the UI thread since frame callbacks run elsewhere, and
     * requests audio out format 0 from the camera. Later calls do nothing.
     */
    public void getContentView() {
        if (!this.firstFrameReady) {
            this.firstFrameReady = true;
            if (!isRunSoft) {
                this.hwCheckCount = 0;
            }

            this.runOnUiThread(new HideViewRunnable(this));
            this.camera.requestAudioOutFormat(0);
        }

    }

    private void onVideoSizeChanged() {
    }

    /**
     * Rounds to the nearest pixel; at density 2.0, 50 dp gives 100.5 and becomes 100, and at 1.5
     * it gives 75.5 and becomes 75.
     */
    private int dpToPx(float dp) {
        float scale = this.appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    /**
     * Spins while running is true, and whenever at least one second has passed since lastTick it
     * adds the gap to elapsed, formats it and posts UpdateTimeRunnable to the UI thread. A gap of
     * two seconds or more adds nothing, so the first tick, with lastTick still 0, leaves elapsed
     * at 0.
     */
    class RecordTimerThread extends Thread {
        final LiveViewActivity activity = LiveViewActivity.this;
        long now = 0L;
        long lastTick = 0L;
        long elapsed = 0L;
        /**
         * Volatile so that reset, called on the UI thread, is seen by the loop and ends it.
         */
        public volatile boolean running = false;
        Time timeFormatter = new Time(Time.TIMEZONE_UTC);
        String timeText;

        RecordTimerThread() {
        }

        public void reset() {
            this.elapsed = 0L;
            this.running = false;
        }

        @Override
        public void run() {
            this.running = true;

            while (this.running) {
                this.now = System.currentTimeMillis();

                if (this.now - this.lastTick >= 1000L) {
                    // For example lastTick 10,000 and now 11,020 adds 1,020 ms, while a gap of
                    // 2,500 ms adds nothing and only moves lastTick forward.
                    if (this.now - this.lastTick >= 2000L) {
                        this.elapsed += 0L;
                    } else {
                        this.elapsed += this.now - this.lastTick;
                    }

                    // UTC keeps a timezone offset out of the text: 65,000 ms shows as 01:05, and
                    // past an hour the minutes wrap, so 3,665,000 ms also shows 01:05.
                    this.timeFormatter.set(this.elapsed);
                    this.timeText = this.timeFormatter.format("%M:%S");
                    LiveViewActivity.this.runOnUiThread(new UpdateTimeRunnable(this));
                    this.lastTick = this.now;
                }
            }

        }
    }

    static enum Orientation {
        PORTRAIT,
        LANDSCAPE_ROW_MAJOR,
        LANDSCAPE_COL_MAJOR
    }

    /**
     * Feeds the option popup's list with plain text rows, one label per row.
     */
    private class OptionAdapter extends BaseAdapter {
        List<String> items;

        private OptionAdapter() {
        }

        /**
         * Copies the values into the adapter's own list, reusing it on later calls; null leaves
         * the list empty. The list view is then notified to redraw.
         */
        public void setItems(List<String> values) {
            if (this.items == null) {
                this.items = new ArrayList();
            } else {
                this.items.clear();
            }

            if (values != null) {
                this.items.addAll(values);
            }

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 before setItems has created the list.
            return this.items == null ? 0 : this.items.size();
        }

        /**
         * Inflates a row and caches its views in a ViewHolder on the tag; a recycled row reuses
         * that holder and only its label text changes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            LiveViewActivity.OptionAdapter.ViewHolder vh = null;
            String text = this.items.get(position);
            if (convertView == null) {
                ret = View.inflate(LiveViewActivity.this, R.layout.view_option_item, null);
                vh = new LiveViewActivity.OptionAdapter.ViewHolder();
                vh.container = (RelativeLayout) ret.findViewById(R.id.option_item);
                vh.label = (TextView) ret.findViewById(R.id.option_label);
                ret.setTag(vh);
            } else {
                vh = (LiveViewActivity.OptionAdapter.ViewHolder) ret.getTag();
            }
            vh.label.setText(text);

            return ret;
        }

        @Override
        public String getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, which onItemClick does not use.
            return position;
        }

        class ViewHolder {
            RelativeLayout container;
            TextView label;

            ViewHolder() {
            }
        }
    }
}
