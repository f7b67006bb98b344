package com.drarolin.view.library.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.device.view.DevUploadFileReqView;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.StorageEntity;
import com.drarolin.net.library.phone.view.GetStorageView;
import com.drarolin.view.library.R;
import com.drarolin.view.library.event.CallEvent;
import com.drarolin.view.library.event.CameraErrorEvent;
import com.drarolin.view.library.event.CameraParametersEvent;
import com.drarolin.view.library.event.CameraPicEvent;
import com.drarolin.view.library.event.CameraVideoEvent;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import static drarolin.com.bravitor.utils.Logger.ee;
import static drarolin.com.bravitor.utils.Logger.ii;

/**
 * Acts as the view of its own DrarolinController, so storage-token and file-report results come
 * back through the overridden callbacks below.
 */
@SuppressLint("SimpleDateFormat,StaticFieldLeak")
@TargetApi(20)
public class CameraUtils implements DrarolinView, GetStorageView, DevUploadFileReqView {

    /**
     * Capture type for a call or ring photo: saved under Drarolin/ACCESS, sent as msgType "call"
     * and reported with mode RING.
     */
    public static final int PERSION_A = 1;
    /**
     * Capture type for a motion photo: saved under Drarolin/PIC, counted by the burst in pir and
     * held to one upload per 60 seconds.
     */
    public static final int PERSION_M = 2;
    /**
     * The single instance built by get; the first caller's Context stays in it for the life of the
     * process.
     */
    private static CameraUtils mInstance;
    private final DrarolinController<DrarolinView> mController;
    private final Context mContext;

    /**
     * Null while closed. destroy releases it and sets it to null; getCamera opens it again on the
     * next capture.
     */
    private Camera mCamera;
    /**
     * Created lazily by either recorderVideo; release() stops, resets and frees it, and sets it
     * back to null.
     */
    private MediaRecorder mRecorder;

    /**
     * True while a motion photo or a video is in progress. It is volatile because Timer threads
     * and camera callbacks read and write it as well as callers.
     */
    private volatile boolean isTacking = false;
    /**
     * True while a PERSION_A photo is in progress; while it is set, every capture entry point
     * returns at once.
     */
    private volatile boolean isCallTack = false;
    /**
     * Both formats name folders and files, pinned to GMT+08:00 whatever the device zone. A capture
     * at 14:05:09 goes into a yyyy-MM-dd folder with the file stem 14-05-09.
     */
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat timeFormat;
    /**
     * release() cancels this timer, clears currentCount and sets it to null, so that block runs
     * only on the first release after construction.
     */
    private Timer mTimer;

    /**
     * Photos finished in the current motion burst. It also goes up when the camera fails to open
     * or preview, so a broken camera still lets the burst in pir reach its limit and stop.
     */
    private int currentCount = 0;

    /**
     * Time in ms of the last motion upload or video event. Motion photos and videos are sent only
     * when at least 60000 ms have passed since it, and the first one passes because it starts at
     * 0.
     */
    private long uploadTime = 0;
    private Camera.Parameters mCameraParameters;
    /**
     * Parameter profile chosen by setMode: 1 applies setParams (zoom 15); any other value applies
     * the zoom 2 profile. autoCameraNight also passes it as its mode.
     */
    private int mRet = 0;

    /**
     * Set by km1preview() and cleared by km1previewDestroy(). While true, autoPir and the
     * Context-only getCameraBitmap return without capturing.
     */
    private boolean km1preview = false;
    /**
     * Opens the camera straight away through getCamera. If that fails, mCamera stays null, a
     * CameraErrorEvent is posted, and each capture tries to open it again later.
     */
    private CameraUtils(Context context) {
        mContext = context;
        mController = new DrarolinController();
        mController.attachView(this);
        mTimer = new Timer();
        getCamera();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH-mm-ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    }


    /**
     * Builds the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static synchronized CameraUtils get(Context mContext) {
        if (mInstance == null) {
            synchronized (Camera.class) {
                if (mInstance == null) {
                    mInstance = new CameraUtils(mContext);
                }
            }
        }
        return mInstance;
    }

    /**
     * Compares the top activity of the first running task with className. A null context, an empty
     * name, a missing ActivityManager or an empty task list all give false.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        return pm.isScreenOn();
    }

    /**
     * Broadcasts a media-scanner request so the file at filePath shows up to other apps.
     */
    private void notifySystemToScan(String filePath) {
        Intent intent =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        mContext.sendBroadcast(intent);
    }

    /**
     * Calls Camera.open for every index whose facing is back, so mCamera ends up holding the last
     * such camera. It then applies the parameter profile chosen by mRet.
     */
    private void openDivider() throws IOException {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();// 获得摄像头个数
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(i);// 获得后置摄像头实例
            }
        }
        // Reached when no camera reports back facing. getCamera catches this and turns it into a
        // CameraErrorEvent.
        if (mCamera == null) {
            throw new IOException("The camera is occupied.");
        }
        if (mRet == 1) {
            setParams();
        }else {
            // Mode 0 profile: zoom 2, flash off, NV21 preview at 864x480, pictures at 1280x720.
            try {
                mCameraParameters = mCamera.getParameters();
                // Posts the Parameters object read from the camera; the setters below then change
                // that same object.
                EventBus.getDefault().post(new CameraParametersEvent(mCameraParameters));
                mCameraParameters.setZoom(2);
                mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCameraParameters.setPreviewFormat(ImageFormat.NV21);
                mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                mCameraParameters.setPreviewSize(864, 480);
                mCameraParameters.setPictureSize(1280, 720);
                mCamera.setParameters(mCameraParameters);
            }catch (Exception e){
                mCameraParameters.setZoom(2);
                mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCameraParameters.setPreviewFormat(ImageFormat.NV21);
                mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                mCameraParameters.setPreviewSize(864, 480);
                mCameraParameters.setPictureSize(1280, 720);
                try {
                    mCamera.setParameters(mCameraParameters);
                }catch (Exception e1) {
                    ee("openDivider setParameters Exception " + e1.toString());
                }
            }
        }
    }

    /**
     * Records a motion video with no visible view. Preview runs on an off-screen texture, the
     * recorder stops at 12 seconds, and a timer at 13 seconds closes everything and may post the
     * video for upload.
     */
    private synchronized void recorderVideo(final Context context) {
        if (isTacking || isCallTack) {
            return;
        }

        // The off-screen texture gives startPreview a target; the preview must be running before
        // the camera is unlocked for MediaRecorder.
        SurfaceTexture texTure = new SurfaceTexture(10);

        if (mCamera == null) {
            getCamera();
        }

        if (mCamera == null) {
            isTacking = false;
            return;
        }

        // If preview cannot start, release() stops preview and clears the flags, the camera stays
        // open, and no video is made.
        try {
            mCamera.setPreviewTexture(texTure);
            mCamera.startPreview();
        }catch (Exception e) {
            texTure.release();
            release();
            return;
        }

        // Hands the camera to MediaRecorder. release() locks it again, but only when the alarm
        // mode is 1.
        mCamera.unlock();

        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }

        mRecorder.reset();
        mRecorder.setCamera(mCamera);
        // 12 * 1000 = 12000 ms. The recorder stops itself at 12 s and the clean-up timer fires at
        // 13 s, after that point.
        mRecorder.setMaxDuration(12 * 1000);

        // Starts from the 720P profile with MP4, AAC and H264. The frame rate, bit rate and audio
        // values set after setProfile replace the profile's own.
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setProfile(mProfile);

        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        String dateStr = dateFormat.format(date);
        String timeStr = timeFormat.format(date);

        // Output goes to Drarolin/PIC/<yyyy-MM-dd>/<HH-mm-ss>.mp4 on external storage, for example
        // 14-05-09.mp4; the folder is created when missing.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/PIC/" + dateStr + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String finalDirPathAndFileName = path + timeStr + ".mp4";
        mRecorder.setOutputFile(finalDirPathAndFileName);
        mRecorder.setVideoFrameRate(15);
        // 1200 * 1000 = 1200000 bit/s video at 15 fps, with 16 kHz mono audio.
        mRecorder.setVideoEncodingBitRate(1200 * 1000);
        mRecorder.setAudioSamplingRate(16000);
        mRecorder.setAudioChannels(1);
        try {
            mRecorder.prepare();
        } catch (Exception e) {
            ee("recoder prepare " + e.toString());
            isTacking = false;
            release();
            if (mRecorder != null) {
                if (isTacking) {
                    mRecorder.stop();
                }
                mRecorder.setPreviewDisplay(null);
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
            return;
        }
        mRecorder.start();

        // From here until the timer runs, pir, autoPir and motion photos return early because
        // isTacking is set.
        isTacking = true;
        final Timer clipTimer = new Timer();
        // Runs on the Timer thread. destroy closes the camera and, through release, stops the
        // recorder when the alarm mode is 1 and isTacking is still set. With uploadTime at 0, or
        // at 61000 ms before now, the event is posted; at 30000 ms before now it is not.
        clipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                clipTimer.cancel();
                texTure.release();
                destroy();
                if (System.currentTimeMillis()-uploadTime >= 60 * 1000) {
                    EventBus.getDefault().post(new CameraVideoEvent(finalDirPathAndFileName));
                    uploadTime = System.currentTimeMillis();
                }
            }
        }, 13 * 1000);
        // Sent right after start, while the recording is still being written.
        notifySystemToScan(finalDirPathAndFileName);
    }

    /**
     * Moves Luban's compressed output onto the original file name, so the path passed to
     * getStorageToken is the compressed picture.
     */
    private void rename(File source, File target) {
        source.renameTo(target);
    }

    /**
     * Mode 1 profile: the same values as the mode 0 profile except zoom 15. It does nothing when
     * no camera is open or it returns no Parameters.
     */
    private void setParams() {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters == null) {
                return;
            }
            mCameraParameters = parameters;
            EventBus.getDefault().post(new CameraParametersEvent(mCameraParameters));
            mCameraParameters.setZoom(15);
            mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCameraParameters.setPreviewFormat(ImageFormat.NV21);
            mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            mCameraParameters.setPreviewSize(864, 480);

            mCameraParameters.setPictureSize(1280, 720);
            mCamera.setParameters(mCameraParameters);
        }catch (Exception e) {
            mCameraParameters.setZoom(15);
            mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCameraParameters.setPreviewFormat(ImageFormat.NV21);
            mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            mCameraParameters.setPreviewSize(864, 480);
            mCameraParameters.setPictureSize(1280, 720);
            try {
                mCamera.setParameters(mCameraParameters);
            } catch (Exception e1) {
                ee("setParams setParameters Exception " + e1.toString());
            }
        }
    }

    /**
     * Delegates to FileUtil.openLed.
     */
    public synchronized void autoLed() {
        FileUtil.openLed();
    }

    /**
     * Entry point for a motion trigger, ignored while any capture runs. Alarm mode 1 records
     * video: off-screen when surfaceView is null, otherwise on that holder. Any other mode starts
     * a photo burst.
     */
    public synchronized void pir(final SurfaceHolder surfaceView) {
        if (isTacking || isCallTack) {
            return;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("drarolin_sp", Context.MODE_PRIVATE);
        int mode = sharedPreferences.getInt("device_alarm_mode", 0);
        ii("pir alarmMode = " + mode);
        if (mode == 1) {
            if (surfaceView == null) {
                recorderVideo(mContext);
            } else {
                recorderVideo(surfaceView);
            }
        } else {
            // The burst length comes from device_tack_pick (default 3). The timer fires at once
            // and then every 2000 ms, and each tick requests one motion photo. A tick that finds
            // isTacking still set from the previous photo returns early and does not count.
            final int autoCount = sharedPreferences.getInt("device_tack_pick", 3);
            final Timer burstTimer = new Timer();
            burstTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // With autoCount 3, the tick after the third finished photo sees currentCount
                    // 3. It closes the camera, resets the count to 0 and cancels this timer.
                    if (currentCount >= autoCount) {
                        destroy();
                        currentCount = 0;
                        cancel();
                        burstTimer.cancel();
                        isTacking = false;
                        return;
                    }
                    if (surfaceView == null) {
                        getCameraBitmap(PERSION_M, mContext);
                    }else {
                        getCameraBitmap(PERSION_M, mContext, surfaceView);
                    }
                }
            }, 0, 2 * 1000);
        }
    }

    /**
     * Applies night handling to the current camera using the stored mRet as the mode.
     */
    public void autoCameraNight() {
        autoCameraNightMode(mCamera, mRet);
    }

    /**
     * Mode 0 switches the color effect to mono and posts the parameters. For any other mode the
     * method changes nothing.
     */
    public void autoCameraNightMode(Camera camera, int mode) {
        if (camera == null) {
            return;
        }
        if (mode == 0) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters == null) {
                    return;
                }
                mCameraParameters = parameters;
                EventBus.getDefault().post(new CameraParametersEvent(mCameraParameters));
                mCameraParameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
                camera.setParameters(mCameraParameters);
            }catch (Exception e) {
                mCameraParameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
                try {
                    camera.setParameters(mCameraParameters);
                }catch (Exception e1) {
                    ee("setColorEffect Exception");
                }
            }
            return;
        }
        if (isCallTack || isTacking) {
            return;
        }
    }

    /**
     * Automatic motion trigger. It skips while the preview activity is on top with the screen on,
     * while the QR activity is on top, or while km1preview is set.
     */
    public synchronized void autoPir() {
        ii("autoPir isTacking = " + isTacking + " isCallTack = " +isCallTack);
        if (!isTacking && !isCallTack) {
            if (isForeground(mContext, "com.drarolin.device.act.CameraPreViewActivity") && isScreenOn()) {
                return;
            }
            if (isForeground(mContext, "cn.bertsir.zbar.QRActivity")){
                return;
            }
            if (km1preview) {
                return;
            }
            try {
                pir(null);
            }catch (Exception e) {
                ee("auto pir catch " + e.toString());
                isTacking = false;
                isCallTack = false;
                km1preview = false;
            }
        }
    }

    /**
     * Stops preview, releases the camera and sets mCamera to null, then calls release() for the
     * recorder and flags. The next capture reopens the camera through getCamera.
     */
    public synchronized void destroy() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("drarolin_sp", Context.MODE_PRIVATE);
        int devAlarmMode = sharedPreferences.getInt("device_alarm_mode", 0);
        try {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }catch (Exception e) {
            ee("CameraUtils destroy camera Exception " + e.toString());
        }
        release();
    }

    /**
     * Sends filePath to QiNiuUtils under the server's file name and store token; the remaining
     * arguments are only passed on to complete.
     */
    private void upload(final String filePath, final String file_name_2, final String storeToken, final String localFileName, final String msgType, final String fileType, final String fromWhere, final String url, final int state) {
        QiNiuUtils.UpLoadFile(filePath, file_name_2, storeToken, new QiNiuUtils.IQiNiuInterface() {
            @Override
            public void progress(String key, double percent) {
            }

            @Override
            public void error(String key, ResponseInfo info, JSONObject response) {
                Log.e("Drarolin_Device", "UpLoadFile error \n" + "key = " + key + " info = " + info.toString() + " response = " + response.toString());
                // An error that a retry may pass (the SDK's needRetry: a broken network, a server
                // error) starts the same upload again with the same arguments and token; one that
                // no retry passes, such as a refused token, ends it. Only complete() sends the file
                // request and the CallEvent.
                if (info.needRetry()) {
                    upload(filePath, file_name_2, storeToken, localFileName, msgType, fileType, fromWhere, url, state);
                }
            }

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // After a finished upload, reports the file to the server with the stored device
                // uid and token and posts a CallEvent carrying the final url.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("drarolin_sp", Context.MODE_PRIVATE);
                String dev_uid = sharedPreferences.getString("device_uid", null);
                String dev_token = sharedPreferences.getString("device_token", null);

                mController.DevUploadFileReq(dev_uid, dev_token, localFileName, msgType, fileType, fromWhere, dev_uid, url);

                CallEvent callEvent = new CallEvent();
                // state carries the capture type: PERSION_A reports RING, anything else PIR.
                callEvent.setMode(state == PERSION_A ? "RING" : "PIR");
                callEvent.setUrl(url);
                EventBus.getDefault().post(callEvent);
            }
        }, mContext);
    }
    /**
     * Background still capture: opens the camera if needed, previews on an off-screen texture,
     * takes one picture, and closes the camera inside the picture callback.
     */
    public synchronized void getCameraBitmap(final int type, final Context context) {
        if (isForeground(mContext, "com.drarolin.device.act.CameraPreViewActivity") && isScreenOn()) {
            return;
        }
        if (isForeground(mContext, "cn.bertsir.zbar.QRActivity")){
            return;
        }
        if (km1preview) {
            return;
        }
        if (isCallTack) {
            return;
        }
        final SurfaceTexture texTure = new SurfaceTexture(10);

        // A call photo takes priority: release() stops any running motion video or preview and
        // clears the flags before isCallTack is set. A motion photo starts only when nothing else
        // runs.
        if (type == PERSION_A) {
            if (isTacking) {
                release();
            }
            isCallTack = true;
        }else if (type == PERSION_M) {
            if (isCallTack || isTacking) {
                texTure.release();
                return;
            }
            isTacking = true;
        }

        if (mCamera == null) {
            getCamera();
        }

        // No camera: both flags are cleared and the attempt is counted, so a burst still ends
        // after autoCount ticks.
        if (mCamera == null) {
            isTacking = false;
            isCallTack = false;
            currentCount++;
            texTure.release();
            return;
        }
        try {
            mCamera.setPreviewTexture(texTure);
            mCamera.startPreview();
        }catch (Exception e) {
            ee("startPreview ioe " + e.toString());
            destroy();
            texTure.release();
            currentCount++;
            return;
        }

        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        final String dateStr = dateFormat.format(date);
        final String timeStr = timeFormat.format(date);
        // The file name is tag plus time, for example M14-05-09.jpg under PIC/<yyyy-MM-dd> or
        // A14-05-09.jpg under ACCESS/<yyyy-MM-dd>.
        String tag = type == PERSION_A ? "A" : "M";

        String path = (type == PERSION_A ? (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/ACCESS/" + dateStr + "/") : (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/PIC/" + dateStr + "/"));

        final String mFileDirPathAndName = path + tag + timeStr + ".jpg";
        final File file = new File(mFileDirPathAndName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            // Blocks this thread, while it holds the object's lock, for one second between
            // starting preview and taking the picture.
            Thread.sleep(1000);
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Runs later on the camera callback. A motion photo is counted here; the
                    // camera is closed and both flags cleared before the image is processed, so
                    // the next capture can start while this one is still saving.
                    if (type == PERSION_M) {
                        currentCount++;
                    }else if (type == PERSION_A) {
                        ii("call for takePicture success and destroy camera ");
                        destroy();
                    }
                    destroy();
                    texTure.release();
                    isCallTack = false;
                    isTacking = false;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Bitmap decodeResource = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.water_logo);

                    // Puts the logo in the top-right corner, then writes the date-time text
                    // bottom-left on that result.
                    Bitmap bitmapMask = createWaterMaskBitmap(bitmap, decodeResource);
                    // The file stem 14-05-09 becomes 14:05:09 in the stamp, giving yyyy-MM-dd
                    // 14:05:09.
                    String dateTimeStr = dateStr + " " + timeStr.replaceAll("-", ":");
                    Bitmap waterText = createWaterTextBitmap(bitmapMask, dateTimeStr);

                    FileOutputStream b = null;
                    try {
                        b = new FileOutputStream(file);
                        // Writes at full JPEG quality; Luban then shrinks the file and its output
                        // replaces this one.
                        waterText.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
                        b.flush();
                        b.close();
                        bitmap.recycle();
                        decodeResource.recycle();
                        bitmapMask.recycle();
                        waterText.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (b != null) {
                            try {
                                b.close();
                            } catch (IOException e1) {
                                ee("close picture file " + e1.toString());
                            }
                        }
                        // A write failure frees all four bitmaps; no compression or upload
                        // follows.
                        recycleAll(bitmap, decodeResource, bitmapMask, waterText);
                        return;
                    }

                    final String fileName = file.getName();
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("drarolin_sp", Context.MODE_PRIVATE);
                    String deviceId = sharedPreferences.getString("device_uid", null);
                    String deviceToken = sharedPreferences.getString("device_token", null);
                    Log.e("Drarolin_Device", "fileName = " + fileName + " deviceId = " + deviceId + " deviceToken = " + (deviceToken != null ? "***" : null));
                    /* 压缩选项 */
                    Luban.with(context)
                            .load(file)
                            .ignoreBy(100)
                            .setTargetDir(file.getParent())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    Log.e("Drarolin_Device", "ignoreBy onStart");
                                }

                                @Override
                                public void onSuccess(File compressed) {
                                    // The compressed file takes the original name before the
                                    // upload request uses its path.
                                    rename(compressed, file);

                                    // Uploads only with both credentials stored. A throttled
                                    // motion photo returns here and so also skips the
                                    // CameraPicEvent below. Photos at 0, 2 and 4 s in one burst
                                    // give one token request, for the first photo.
                                    if (deviceId != null && deviceToken != null) {
                                        if (type == PERSION_M) {
                                            if ((System.currentTimeMillis() - uploadTime) < 60 * 1000) {
                                                return;
                                            }
                                        }
                                        // type travels as state through getStorageToken,
                                        // onGetStorageToken and upload, where it selects RING or
                                        // PIR.
                                        String msgType = type == PERSION_A ? "call" : "alarm";
                                        mController.getStorageToken(deviceId, deviceToken, fileName, msgType, "image", "DEV", file.getAbsolutePath(), type);
                                        if (type == PERSION_M) {
                                            uploadTime = System.currentTimeMillis();
                                        }
                                    }
                                    Log.e("Drarolin_Device", "ignoreBy onSuccess " + file.getAbsolutePath() + " deviceId = " + deviceId + " deviceToken = " + (deviceToken != null ? "***" : null) + " type = " + type);
                                    EventBus.getDefault().post(new CameraPicEvent(file.getAbsolutePath()));
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e("Drarolin_Device", "ignoreBy onError " + e.toString());
                                }
                            }).launch();
                }
            });
        }catch (Exception e) {
            ee("camera takePicture " + e.toString());
            destroy();
            texTure.release();
            currentCount++;
            isTacking = false;
            isCallTack = false;
            km1preview = false;
        }
    }

    /**
     * Converts sp to pixels with rounding: 14 sp at scaledDensity 2.0 gives 28.0 + 0.5, then 28.
     */
    public static int sp2px(Context context, float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Recycles each non-null bitmap; null entries are skipped.
     */
    private static void recycleAll(Bitmap... bitmaps) {
        for (Bitmap bm : bitmaps) {
            if (bm != null) {
                bm.recycle();
            }
        }
    }

    /**
     * Returns a new ARGB_8888 copy of src with text in size 34 white stroke and a black shadow
     * offset by 3. The baseline starts 19 px from the left and 19 px above the bottom. A null src
     * gives null.
     */
    public static Bitmap createWaterTextBitmap(Bitmap src, String text) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);

        cv.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        paint.setShadowLayer(3, 3, 3,Color.BLACK);
        paint.setTextSize(34);
        cv.drawText(text, 19, h - 19, paint);
        cv.save();
        cv.restore();
        return newb;
    }
    /**
     * Returns a new copy of src with watermark drawn 19 px from the top and right edges. With w
     * 1280 and a 200 px wide logo it lands at x 1061, y 19. A null src gives null.
     */
    public static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        //draw src into
        cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入src
        //draw watermark into
        cv.drawBitmap(watermark, w - ww -19, 19, null);//在src的右上角画入水印
        cv.save();
        cv.restore();
        return newb;
    }

    /**
     * Stops recording and preview but leaves the camera open, then clears both capture flags.
     */
    public synchronized void release() {
        if (mTimer != null) {
            mTimer.cancel();
            currentCount = 0;
            mTimer = null;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("drarolin_sp", Context.MODE_PRIVATE);
        int alarmMode = sharedPreferences.getInt("device_alarm_mode", 0);
        if (mRecorder != null) {
            // The recorder is stopped only in alarm mode 1 with isTacking still set; otherwise it
            // is just reset and freed.
            if (1 == alarmMode) {
                if (isTacking) {
                    mRecorder.stop();
                }
            }
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        try {
            if (mCamera != null) {
                // In alarm mode 1 the camera was unlocked for MediaRecorder, so it is locked back
                // before the preview is stopped.
                if (1 == alarmMode) {
                    mCamera.lock();
                }
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }
        } catch (Exception e) {
            ee("CameraUtils release camera " + e.toString());
        }
        isTacking = false;
        isCallTack = false;
    }

    /**
     * The loading and success callbacks of DrarolinView have no effect here.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Request failures are only logged; no capture state changes.
     */
    @Override
    public void onRequestError(String errorMsg, String methodName) {
        Log.e("Drarolin_Device", "onRequestError" + " errorMsg = " + errorMsg + " methodName = " + methodName);
    }

    @Override
    public void onRequestSuccess() {

    }

    /**
     * Answer to getStorageToken. The trailing arguments are the values passed to that call, so
     * upload receives the local file, message data and capture type together with the server's
     * name, token and url.
     */
    @Override
    public void onGetStorageToken(BaseAppEntity baseAppEntity, String localFileName, String msgType, String fileType, String fromWhere, String filePath, int state, long timeStamp) {
        StorageEntity storageEntity = (StorageEntity) baseAppEntity;
        if (storageEntity != null) {
            Log.e("Drarolin_Device", "onGetStorageToken" + " " + storageEntity.toString());
            StorageEntity.Content content = storageEntity.getContent();
            String baseUrl = content.getBase_url();
            content.getBucket();
            String fileName = content.getFile_name();
            String token = content.getStore_token();

            /**
             * base_url 拼接 file_name 得到图片的最终 url 地址。
             */
            String url = baseUrl + "/" + fileName;

            // Uploads under the server's file_name, not the local name.
            upload(filePath, fileName, token, localFileName, msgType, fileType, fromWhere, url, state);
        }
    }

    /**
     * This overload has no effect here.
     */
    @Override
    public void onGetStorageToken(BaseAppEntity baseAppEntity, String s) {

    }

    /**
     * If a camera is open, it reapplies the profile for mRet and returns it. Otherwise it opens
     * one through openDivider and rotates the preview 180 degrees. Any failure releases the
     * camera, posts a CameraErrorEvent and returns null.
     */
    public Camera getCamera() {
        ii("CameraUtils getCamera == null ? " + (mCamera == null));
        if (mCamera != null) {
            if (mRet == 1) {
                setParams();
            } else {
                try {
                    mCameraParameters = mCamera.getParameters();
                    EventBus.getDefault().post(new CameraParametersEvent(mCameraParameters));
                    mCameraParameters.setZoom(2);
                    mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); //关闭闪光灯
                    mCameraParameters.setPreviewFormat(ImageFormat.NV21);
                    mCameraParameters.setPreviewSize(864, 480);
                    mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);//抗闪烁，自动
                    mCameraParameters.setPictureSize(1280,720);
                    mCamera.setParameters(mCameraParameters);
                } catch (Exception e){
                    // Unlike setMode, a failure of this second setParameters is not caught and
                    // reaches the caller.
                    mCameraParameters.setZoom(2);
                    mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); //关闭闪光灯
                    mCameraParameters.setPreviewFormat(ImageFormat.NV21);
                    mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);//抗闪烁，自动
                    mCameraParameters.setPreviewSize(864, 480);
                    mCameraParameters.setPictureSize(1280,720);
                    mCamera.setParameters(mCameraParameters);
                }
            }
            return mCamera;
        }
        try {
            openDivider();
            mCamera.setDisplayOrientation(180);
        }catch (Exception e) {
            Log.e("Drarolin_Device", "open camera " + e.toString());
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            EventBus.getDefault().post(new CameraErrorEvent(e.toString()));
            return null;
        }
        return mCamera;
    }

    /**
     * Replaces the reference without releasing any camera it held before.
     */
    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }
    /**
     * Writes isTacking directly, outside the capture methods' own bookkeeping.
     */
    public synchronized void setCameraStatus(boolean status) {
        isTacking = status;
    }

    public boolean isTacking() {
        return isTacking;
    }

    @Override
    public void onDevUploadFileReqSucc(BaseAppEntity baseAppEntity) {
        Log.e("Drarolin_Device", "onDevUploadFileReqSucc " + baseAppEntity.toString());
    }

    /**
     * Stores the mode and applies its profile to an open camera; with no camera the value only
     * waits for the next getCamera. The mode 0 path here sets a preview of 800x480, where
     * getCamera and openDivider use 864x480.
     */
    public void setMode (int mode) {
        mRet = mode;
        if (mRet == 1) {
            setParams();
        }else {
            if (mCamera != null) {
                try {
                    mCameraParameters = mCamera.getParameters();
                    EventBus.getDefault().post(new CameraParametersEvent(mCameraParameters));
                    mCameraParameters.setZoom(2);
                    mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); //关闭闪光灯
                    mCameraParameters.setPreviewFormat(ImageFormat.NV21);
                    mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                    mCameraParameters.setPreviewSize(800, 480);
                    mCameraParameters.setPictureSize(1280,720);
                    mCamera.setParameters(mCameraParameters);
                } catch (Exception e){
                    mCameraParameters.setZoom(2);
                    mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); //关闭闪光灯
                    mCameraParameters.setPreviewFormat(ImageFormat.NV21);
                    mCameraParameters.setPreviewSize(800, 480);
                    mCameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                    mCameraParameters.setPictureSize(1280,720);
                    try {
                        mCamera.setParameters(mCameraParameters);
                    } catch (Exception e1) {
                        ee("setMode setParameters Exception " + e1.toString());
                    }
                }
            }
        }
    }

    /**
     * Blocks automatic captures in autoPir and the Context-only getCameraBitmap until
     * km1previewDestroy.
     */
    public void km1preview() {
        km1preview = true;
    }

    public void km1previewDestroy() {
        km1preview = false;
    }

    /**
     * Still capture on a live preview. takePicture needs the preview already running on
     * surfaceView, because this method only restarts it after stopping a motion capture. Afterwards the preview restarts on the
     * same holder and the camera stays open.
     */
    public synchronized void getCameraBitmap(final int type, final Context context, final SurfaceHolder surfaceView) {
        // Unlike the Context-only overload, this one skips the foreground-activity and km1preview
        // checks.
        if (isCallTack) {
            return;
        }
        String tag = null;
        if (type == PERSION_A) {
            tag = "A";
            // A running motion capture is stopped, then the preview restarts on the same holder
            // before the call photo.
            if (isTacking) {
                release();
                if (mCamera != null) {
                    try {
                        mCamera.setPreviewDisplay(surfaceView);
                        mCamera.startPreview();
                    } catch (Exception e) {
                        ee("restart preview " + e.toString());
                    }
                }
            }
            isCallTack = true;
        }else if (type == PERSION_M) {
            tag = "M";
            if (isCallTack || isTacking) {
                return;
            }
            isTacking = true;
        }

        // A closed camera is opened here but not previewed; takePicture below depends on the
        // preview already shown on the holder.
        if (mCamera == null) {
            getCamera();
        }

        if (mCamera == null) {
            isCallTack = false;
            isTacking = false;
            return;
        }

        try {
            Thread.sleep(1000);
            final String finalTag = tag;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                public void onPictureTaken(byte[] data, Camera camera) {
                    // A motion photo is counted, preview stops, the flags are cleared and preview
                    // restarts on the holder. If that restart fails, release() runs and nothing is
                    // saved.
                    if (type == PERSION_M) {
                        currentCount++;
                    }
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    isCallTack = false;
                    isTacking = false;
                    try {
                        mCamera.setPreviewDisplay(surfaceView);
                        mCamera.startPreview();
                    } catch (IOException e) {
                        ee("onPictureTaken " + e.toString());
                        release();
                        return;
                    }
                    long timeMillis = System.currentTimeMillis();
                    Date date = new Date(timeMillis);
                    final String dateStr = dateFormat.format(date);
                    final String timeStr = timeFormat.format(date);
                    // Only PERSION_A and PERSION_M set a folder; the file name joins finalTag and
                    // the time, for example A14-05-09.jpg.
                    String path = null;
                    if (type == PERSION_A) {
                        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/ACCESS/" + dateStr + "/";
                    }else if (type == PERSION_M) {
                        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/PIC/" + dateStr + "/";
                    }
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Bitmap decodeResource = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.water_logo);

                    Bitmap bitmapMask = createWaterMaskBitmap(bitmap, decodeResource);
                    String dateTimeStr = dateStr + " " + timeStr.replaceAll("-", ":");
                    Bitmap waterText = createWaterTextBitmap(bitmapMask, dateTimeStr);

                    FileOutputStream b = null;
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    String mFileDirPathAndName = path + finalTag + timeStr + ".jpg";
                    final File file1 = new File(mFileDirPathAndName);
                    try {
                        b = new FileOutputStream(file1);
                        waterText.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
                        b.flush();
                        b.close();
                        bitmap.recycle();
                        decodeResource.recycle();
                        bitmapMask.recycle();
                        waterText.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (b != null) {
                            try {
                                b.close();
                            } catch (IOException e1) {
                                ee("close picture file " + e1.toString());
                            }
                        }
                        // A write failure frees all four bitmaps; no compression or upload
                        // follows.
                        recycleAll(bitmap, decodeResource, bitmapMask, waterText);
                        return;
                    }

                    final String fileName = file1.getName();
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("drarolin_sp", Context.MODE_PRIVATE);
                    String deviceId = sharedPreferences.getString("device_uid", null);
                    String deviceToken = sharedPreferences.getString("device_token", null);
                    Log.e("Drarolin_Device", "fileName = " + fileName + " deviceId = " + deviceId + " deviceToken = " + (deviceToken != null ? "***" : null));
                    /* 压缩选项 */
                    Luban.with(context)
                            .load(file1)
                            .ignoreBy(100)
                            .setTargetDir(file1.getParent())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    Log.e("Drarolin_Device", "ignoreBy onStart");
                                }

                                @Override
                                public void onSuccess(File compressed) {
                                    rename(compressed, file1);

                                    // The same credential check and 60 s motion throttle as the
                                    // background capture. A throttled motion photo also skips the
                                    // CameraPicEvent.
                                    if (deviceId != null && deviceToken != null) {
                                        if (type == PERSION_M) {
                                            if ((System.currentTimeMillis() - uploadTime) < 60 * 1000) {
                                                return;
                                            }
                                        }
                                        String msgType = type == PERSION_A ? "call" : "alarm";
                                        mController.getStorageToken(deviceId, deviceToken, fileName, msgType, "image", "DEV", file1.getAbsolutePath(), type);
                                        if (type == PERSION_M) {
                                            uploadTime = System.currentTimeMillis();
                                        }
                                    }
                                    Log.e("Drarolin_Device", "ignoreBy onSuccess " + file1.getAbsolutePath() + " deviceId = " + deviceId + " deviceToken = " + (deviceToken != null ? "***" : null) + " type = " + type);
                                    EventBus.getDefault().post(new CameraPicEvent(file1.getAbsolutePath()));
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e("Drarolin_Device", "ignoreBy onError " + e.toString());
                                }
                            }).launch();
                }
            });
        }catch (Exception e) {
            ee("camera takePicture " + e.toString());
            isTacking = false;
            isCallTack = false;
            km1preview = false;
        }
    }

    /**
     * Records with the preview on the given holder. It sets no maximum duration or timer, so
     * recording runs until release() or destroy() stops it, which happens while isTacking is set
     * and the alarm mode is 1.
     */
    private synchronized void recorderVideo(SurfaceHolder surfaceView) {
        if (mCamera == null) {
            isTacking = false;
            return;
        }
        if (isTacking || isCallTack) {
            return;
        }
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }

        // The camera must be unlocked before MediaRecorder can take it; a failed prepare locks it
        // back.
        mCamera.unlock();
        mRecorder.setPreviewDisplay(surfaceView.getSurface());
        mRecorder.setCamera(mCamera);

        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setProfile(mProfile);

        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        String dateStr = dateFormat.format(date);
        String timeStr = timeFormat.format(date);

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/PIC/" + dateStr + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String mFileDirPathAndName = path + timeStr + ".mp4";
        mRecorder.setOutputFile(mFileDirPathAndName);
        mRecorder.setVideoFrameRate(15);
        mRecorder.setVideoEncodingBitRate(1200 * 1000);
        mRecorder.setAudioSamplingRate(16000);
        mRecorder.setAudioChannels(1);
        try {
            mRecorder.prepare();
        } catch (Exception e) {
            // A failed prepare locks the camera back, stops preview and frees the recorder; the
            // camera stays open and isTacking stays false.
            ee("recoder prepare " + e.toString());
            isTacking = false;
            if (mCamera != null) {
                mCamera.lock();
            }
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            if (isTacking) {
                mRecorder.stop();
            }
            mRecorder.setPreviewDisplay(null);
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();

        isTacking = true;
    }
}
