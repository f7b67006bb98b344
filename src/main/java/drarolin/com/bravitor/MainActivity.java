/*
 * Drives the main screen of a device-control app. Five fragments share one container and are
 * switched by the bottom navigation, a drawer offers account and device actions, and a title
 * picker selects the current device. Startup copies the launch extras into SPreferences, loadDb
 * connects the MqttManager singleton, and loadBindList fetches the bound-device list over HTTP,
 * picks mDefaultDevice, subscribes each device's topics and starts the timers. Incoming MQTT
 * payloads reach messageSuccess, which dispatches on the cmd field and mostly forwards typed
 * entities to mHandler, so that mDeviceList, mDefaultDevice, mstatusEntity and the fragments
 * change on the main thread. Online state is polled by startQueryOnLineTimer: each poll clears
 * isDefaultDeviceOnline and publishes get_device_status, and if no reply sets the flag within
 * three seconds, the device is treated as offline and its stored config is fetched instead.
 */
package drarolin.com.bravitor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.drarolin.net.library.device.bean.AlarmEntity;
import com.drarolin.net.library.device.bean.AppControlDevice;
import com.drarolin.net.library.device.bean.AppUpdateDevice;
import com.drarolin.net.library.device.bean.AppUpdateVersionUpload;
import com.drarolin.net.library.device.bean.AudioEntity;
import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.bean.DeviceStatusChangeEntity;
import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.bean.OnlineEntity;
import com.drarolin.net.library.device.bean.OpenVideoEntity;
import com.drarolin.net.library.device.bean.ResetEntity;
import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.drarolin.net.library.device.bean.VideoUidEntity;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GlideUtils;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.utils.RetrofitUtil;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQueryDeviceListEntity;
import com.drarolin.net.library.phone.bean.AppReceiveShareEntity;
import com.drarolin.net.library.phone.bean.AppReceiveShareNumEntity;
import com.drarolin.net.library.phone.bean.AppRemoveSharedDeviceEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.DevConfigEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import com.drarolin.net.library.phone.bean.RegEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDInterfaceEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.json_bean.AppDownloadDevConfigEntity;
import com.drarolin.net.library.phone.json_bean.AppQueryDeviceListParams;
import com.drarolin.net.library.phone.json_bean.AppShareDeviceParams;
import com.drarolin.net.library.phone.okhttp.OkHttpCallback;
import com.drarolin.net.library.phone.okhttp.OkHttpUtils;
import com.drarolin.net.library.phone.view.AppReceiveShareReqView;
import com.drarolin.net.library.phone.view.AppUnSubscribeReqView;
import com.drarolin.net.library.phone.view.RegView;
import com.drarolin.view.library.dialog.DialogCallback;
import com.drarolin.view.library.dialog.DialogListCallback;
import com.drarolin.view.library.event.CloseSocketEvent;
import com.drarolin.view.library.event.ControlReplyEvent;
import com.drarolin.view.library.event.NickNameEvent;
import com.drarolin.view.library.event.RefreshEvent;
import com.drarolin.view.library.event.RingEvent;
import com.drarolin.view.library.event.StopRefreshEvent;
import com.drarolin.view.library.event.UserIconEvent;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import drarolin.com.bravitor.db.DBServer;
import drarolin.com.bravitor.dummy.DummyContent;
import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.updateapp.utils.Tools;
import drarolin.com.bravitor.updateapp.view.CommonProgressDialog;
import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.FileUtil;
import drarolin.com.bravitor.utils.ListViewDialog;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.StringUtils;
import drarolin.com.bravitor.utils.snUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener,
        AddFristDeviceFragment.OnFragmentInteractionListener,
        CurrentDeviceFragment.OnFragmentInteractionListener,CurrentDeviceFragment.OnListFragmentInteractionListener,
        MessageFragment.OnListFragmentInteractionListener, UserFragment.OnListFragmentInteractionListener,
        FoundFragment.OnFragmentInteractionListener, DrarolinView, AppUnSubscribeReqView, MqttManager.MessageHandlerCallBack, AppReceiveShareReqView, RegView, View.OnClickListener {

    /**
     * Broadcast actions handled by the receiver registered in onCreate. Both ADD actions save the
     * sent dev_uid as the default device and reload the list with it selected. REMOVE finishes
     * this activity. The share-code callbacks near the end of the class send
     * ACTION_ADD_AID_REQ_SUCCESS to this same receiver.
     */
    public static final String ACTION_ADD_AID_REQ_SUCCESS = "action_add_aid_req_success";
    public static final String ACTION_REMOVE_AID_REQ_SUCCESS = "action_remove_aid_req_success";
    public static final String ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE = "action_add_aid_req_success_bind_before";
    /**
     * Action whose newDeviceNickName extra, when present, is saved as the device name and shown in
     * the title bar.
     */
    private static final String APP_CHANGE_DEVICE_NICK_NAME = "app_change_device_nick_name";
    /**
     * Key prefix for per-device nicknames in SPreferences; the full key is this prefix plus the
     * dev_uid, for example the prefix followed by "abc" for device uid "abc". A missing key falls
     * back to a default name string at each read site.
     */
    private static final String DEVICE_NICK_NAME = "device_nick_name";
    /**
     * Filter bar above the message list, shown or hidden together with its two spacer views by
     * spinnerShowOrHide.
     */
    View containerSpinner;
    /**
     * Request controller for unsubscribe, registration and share-code calls. The view is attached
     * in onCreate and onResume and detached in onDestroy, and results return through the
     * onUnSubscribeSuccess, onRegSuccess, onAppReceiveShare* and onRequestError callbacks below.
     */
    private DrarolinController<DrarolinView> mController;
    /**
     * Periodic status poll created by startQueryOnLineTimer. A null field means no poll is
     * running, and startQueryOnLineTimer returns early while it is non-null, so every restart path
     * cancels and nulls it first.
     */
    private Timer mQueryOnLineTimer;
    /**
     * One-shot three-second watchdog armed after a poll. If it fires before isDefaultDeviceOnline
     * becomes true, the device is handled as offline.
     */
    private Timer mReplyTimer;
    /**
     * One-shot 30-second delay armed in onRestart that restarts polling after the activity returns
     * to the foreground.
     */
    private Timer mRestartTimer;
    private MqttManager mqttManager;
    /**
     * True after a list load returned at least one device and false after a load returned none. It
     * is read through hasDevice by the bottom navigation to choose between the add-first page and
     * the current-device page.
     */
    private volatile boolean mHasDevice = false;
    /**
     * Bound devices in the order the server listed them. loadBindList clears and refills it on
     * each successful load, and index i here matches deviceNickNameArray[i] and slot i+1 of
     * deviceNameArray and deviceUidArray.
     */
    private List<DeviceEntity> mDeviceList = new ArrayList<>();
    /**
     * Devices from earlier loads, used to carry each device's last status and online flag across a
     * reload. It is only appended to, and in the restore loop later entries overwrite earlier
     * ones, so the copy from the most recent load wins.
     */
    private List<DeviceEntity> mTempDeviceList = new ArrayList<>();
    /**
     * Whether the selected device answered since the last poll. It is cleared by each poll and set
     * by GET_DEVICE_STATUS handling for the default device or by an online message, and it is read
     * by the reply watchdog and by QUERY_ALL_DEVICE_STATUS.
     */
    private boolean isDefaultDeviceOnline = false;
    /**
     * True while a timer-driven poll is outstanding. It stops the queryOnline branch of
     * messageSuccess from showing the loading spinner for background polls, and that branch then
     * resets it.
     */
    private boolean isQueryOnLineFixed = false;
    /**
     * Set when loadBindList starts and cleared once its response is parsed. While it is true,
     * switchFrament to the add-first page shows the spinner and starts another load instead of
     * showing the page.
     */
    private boolean isProgressBarShowing = false;
    private BroadcastReceiver receiver;
    /**
     * Launch values from the starting intent, saved to SPreferences in onCreate and forwarded
     * unchanged to SettingsActivity.
     */
    private boolean mDrarolinIsMaster;
    private String mToken;
    private String mJwtToken;
    private String mDrarolinDeviceName;
    /**
     * When non-null, loadBindList selects the bound device whose tag-parsed sn equals this value.
     * If none matches, it shows the add-first page and a Wi-Fi setup prompt.
     */
    private String mDrarolinDeviceSn;
    /**
     * Currently selected device, the target of status polls, settings, log upload and status
     * handling. It is null before the first load and after a load that returned no devices.
     */
    private DeviceEntity mDefaultDevice;
    ImageView mDeviceSetButton;
    /**
     * Device picker created once by createListDialogView. It receives mDeviceList and
     * mDeviceNickNameList and is told to refresh with notifyDataChanged after loadBindList
     * rebuilds them.
     */
    private ListViewDialog mTitleListDialog;
    private ListViewDialog mMessageDeviceNameListDialog;
    /**
     * The low-battery dialog currently shown, if any. A new warning dismisses a showing one before
     * replacing it.
     */
    private Dialog lowBatteryDialog;
    private long mExitTime;

    /**
     * Ordinals index the fragments array built in initFragment, so the enum order must match that
     * array: ADDFRIST 0, CURRENT 1, MSG 2, FOUND 3, USER 4.
     */
    public enum FRAGMENT_INDEX {
        FRAGMENT_ADDFRIST,
        FRAGMENT_CURRENT,
        FRAGMENT_MSG,
        FRAGMENT_FOUND,
        FRAGMENT_USER
    }

    /**
     * Permission request codes 1, 2 and 3. Code 1 is used for storage, and
     * onRequestPermissionsResult chains the audio result (2) into the camera request (3).
     */
    public static final int BASE_VALUE_PERMISSION = 1;
    public static final int PERMISSION_REQ_ID_RECORD_AUDIO = BASE_VALUE_PERMISSION + 1;
    public static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;

    /**
     * Values of Message.what for mHandler. messageSuccess and startLoadTimer post them, and
     * handleMessage switches on them, so each value must stay distinct.
     */
    private static final int LOW_BATTERY = 1;
    private static final int DEVICE_CONFIG_CHANGE = 2;
    private static final int DEVICE_RING_CHANGE = 3;
    private static final int GET_DEVICE_STATUS = 4;
    private static final int DEVICE_RESET = 5;
    private static final int DEVICE_CONTROLLER = 6;
    private static final int DEVICE_OFFLINE = 7;
    private static final int QUERY_ALL_DEVICE_STATUS = 8;
    private static final int UPDATE_DEVICE = 9;
    private static final int UPDATE_VERSION_UPLOAD = 14;
    private static final int SET_DEVICE_STATUS = 13;
    /**
     * File name under the external storage root where DownloadTask writes the APK and where update
     * reads it back.
     */
    private static final String DOWNLOAD_NAME = "channelWe";

    /**
     * Broadcast actions for firmware screens. The UPDATE_VERSION_UPLOAD handler maps each
     * updateState to one of them, and UPDATE_VERSION_UPLOAD_RESULT goes out with firm_version on
     * every device config change.
     */
    private static final String UPDATE_VERSION_UPLOAD_START = "update_version_upload_start";
    private static final String UPDATE_VERSION_UPLOAD_UPLOADING = "update_version_upload_uploading";
    private static final String UPDATE_VERSION_UPLOAD_FAILED = "update_version_upload_failed";
    private static final String UPDATE_VERSION_UPLOAD_SUCCESSED = "update_version_upload_successed";
    private static final String UPDATE_VERSION_DOWNLOAD_SUCCESSED = "update_version_download_successed";
    private static final String UPDATE_VERSION_DOWNLOAD_FAILED = "update_version_download_failed";
    private static final String UPDATE_VERSION_UPLOAD_RESULT = "update_version_upload_result";

    private CurrentDeviceFragment currentDeviceFragment;
    private MessageFragment messageFragment;
    private AddFristDeviceFragment addFristDeviceFragment;
    private UserFragment userFragment;
    private FoundFragment foundFragment;
    /**
     * Ordinal of the fragment last chosen by switchFrament. The navigation listener compares it to
     * skip a switch, and loadBindList checks it to decide which page to refresh.
     */
    private int curret_fragment_index = 0;
    /**
     * Picker index of the last device the user chose. The picker's dismiss listener restores it,
     * so the highlight matches the selected device after the dialog closes.
     */
    private int prePosition = 0;
    /**
     * createTime of the last RING alarm handled while the alarm screen was not in front. Another
     * alarm with the same time does not open AlarmActivity again.
     */
    private long preCreateTime = 0;
    private Fragment[] fragments;
    /**
     * Whether the message list still needs its initial load. switchFrament clears it only after a
     * load with the network marked good. Alarms, audio calls, account removal and device additions
     * set it again so the next visit reloads.
     */
    private boolean first_time = true;
    /**
     * One-shot two-second timer after each successful list load that posts
     * QUERY_ALL_DEVICE_STATUS. Starting a new one replaces any pending one.
     */
    private Timer mLoadTimer;

    /**
     * Default device uid saved under the launch device sn, read once in onCreate and used by
     * loadBindList when no other selection applies.
     */
    private String sPreferencesDeviceUid;
    /**
     * Only the first startLoadTimer call disables the settings button. Later loads leave it as it
     * is.
     */
    private boolean isfirstLoadTimer = true;
    private AlertDialog dialog;

    /**
     * Progress dialog for the APK download. ShowDialog creates it, DownloadTask shows, updates and
     * dismisses it, and cancelling it cancels the task.
     */
    private CommonProgressDialog pBar;
    /**
     * Set by a RefreshEvent. Each path that finishes a refresh clears it and posts
     * StopRefreshEvent, so the pull-to-refresh indicator stops exactly once.
     */
    private boolean isRefresh = false;
    private DBServer db;
    /**
     * createTime of the last open_video command acted on, so a repeated delivery of the same
     * command does not start a second video screen.
     */
    private long pre_time = 0;
    /**
     * Value of the param1 query parameter from a launch URI. A successful list load consumes it
     * once when it equals XingeNotification.
     */
    private String notification;

    /**
     * Asks whether to update. Only on OK does it build the progress dialog, starting indeterminate
     * until the first progress value arrives, and run DownloadTask on the URL. Cancelling the
     * progress dialog cancels the task.
     */
    private void ShowDialog(final String url) {


        Dialog dialog = DialogUtil.get(this).getDialog(getResources().getString(R.string.update_version), true, new DialogCallback() {
            @Override
            public void onCancelPress(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onOkPress(Dialog dialog) {
                dialog.dismiss();
                pBar = new CommonProgressDialog(MainActivity.this);
                pBar.setCanceledOnTouchOutside(false);
                pBar.setTitle(getResources().getString(R.string.downloading_new_version));
                pBar.setMessage(getResources().getString(R.string.downloading_new_version));
                pBar.setIndeterminate(true);
                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pBar.setCancelable(true);
                // Declared final so the cancel listener below can reach the task.
                final DownloadTask downloadTask = new DownloadTask(MainActivity.this);
                downloadTask.execute(url);

                // cancel(true) makes isCancelled return true inside the copy loop, so
                // doInBackground returns early. AsyncTask then runs onCancelled instead of
                // onPostExecute, so the wake lock is released and no install is attempted.
                pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                    }
                });
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Downloads the URL into DOWNLOAD_NAME while holding a partial wake lock. doInBackground
     * returns an error text or null, but onPostExecute calls update whatever the result, and
     * update's signature check decides whether anything is offered for install.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. It is released in
            // onCancelled or in onPostExecute, whichever AsyncTask runs.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            pBar.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A non-200 response ends the download with a descriptive string and no file
                // write. onPostExecute still runs, and update then checks whatever file is already
                // on disk.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // getContentLength returns -1 when the size is unknown. In that case no progress
                // is published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();

                File file = null;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Only missing parent directories are created. The file itself is made by the
                    // FileOutputStream below, which also truncates any earlier download with the
                    // same name.
                    file = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_NAME);
                    if (!file.exists()) {
                        if (!file.getParentFile().exists())
                            file.getParentFile().mkdirs();
                    }
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.check_sd_card_status), Toast.LENGTH_LONG).show();
                }

                input = connection.getInputStream();

                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Progress is total * 100 / fileLength in long arithmetic, because total is a
                // long, so large files do not overflow int. Example: 5,242,880 of 10,485,760 bytes
                // publishes 50.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel, so the wake lock acquired in
            // onPreExecute is released on this path as well.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            pBar.dismiss();
            update();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The first progress value switches the dialog from indeterminate to a 0–100 scale.
            super.onProgressUpdate(progress);
            pBar.setIndeterminate(false);
            pBar.setMax(100);
            pBar.setProgress(progress[0]);
        }
    }

    private void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_NAME);
        if (!isSignedLikeThisApp(file)) {
            Logger.ee("MainActivity update: downloaded package does not match this app");
            file.delete();
            return;
        }
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Accepts the file only when it is a regular file, parses as a package, carries at least one
     * signature, has this app's package name, and its signature array equals the installed app's.
     * Arrays.equals compares element by element in order. A failed lookup of the installed package
     * also returns false.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (!file.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launch mode from the netIn extra, default 1. onCreate uses 0 for the add-first page with a
     * Wi-Fi prompt, -1 to open AddYdDeviceActivity and finish, and 1 to connect and load the
     * device list. Other values take none of these branches.
     */
    private int mIsNetIn;

    /**
     * Runs when the selected device did not answer a poll. It posts AppDownloadDevConfigReq with
     * the app ids, token, aid and dev uid. Every outcome marks mDefaultDevice offline, passes a
     * config to the fragment with the second argument true, and re-enables the settings button.
     * Only a non-empty reply supplies a decoded status instead of null.
     */
    private void adjustDeviceOfflineOrSaveElectricityMode(final String aid, String device_uuid) {
        AppShareDeviceParams appShareDeviceParams = new AppShareDeviceParams();
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        appShareDeviceParams.setApp_uid(app_uid);
        appShareDeviceParams.setApp_envid(app_envid);
        appShareDeviceParams.setToken(token);
        appShareDeviceParams.setApp_aid(aid);
        appShareDeviceParams.setDev_uid(device_uuid);
        OkHttpUtils.getInstance(this).post(appShareDeviceParams, "api/v2/AppDownloadDevConfigReq", new OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.ee("getAccount onFailure " + e.toString());
                mDefaultDevice.setDeviceOnline(false);
                mstatusEntity = null;
                //离线，是否退出省电模式
                currentDeviceFragment.setConfig(mstatusEntity, true);
                currentDeviceFragment.setBindDevice(mDefaultDevice);

                mDeviceSetButton.setClickable(true);
            }

            @Override
            public void onSuccess(JSONObject oriData) {
                AppDownloadDevConfigEntity dData = new AppDownloadDevConfigEntity();
                Logger.ee("AppDownloadDevConfigReq entity:" + dData.toString());
                try {
                    //解析json
                    int errcode = oriData.getInt("errcode");
                    String errmsg = oriData.getString("errmsg");
                    JSONObject oriContent = oriData.getJSONObject("content");
                    int num = oriContent.getInt("num");

                    AppDownloadDevConfigEntity.Content content = new AppDownloadDevConfigEntity.Content();
                    content.setBindNum(num);
                    ArrayList<DevConfigEntity> bindList = new ArrayList<>();

                    dData.setErrcode(errcode);
                    dData.setErrmsg(errmsg);
                    content.setBindList(bindList);
                    dData.setContent(content);

                    // num 0 means the server holds no stored config, so the fragment gets null and
                    // mstatusEntity is cleared, making SettingsActivity open without a status.
                    if (num == 0) {
                        mDefaultDevice.setDeviceOnline(false);
                        mstatusEntity = null;
                        //离线，是否退出省电模式
                        currentDeviceFragment.setConfig(mstatusEntity, true);
                        currentDeviceFragment.setBindDevice(mDefaultDevice);

                        mDeviceSetButton.setClickable(true);
                    } else {
                        // list is a JSON object keyed by entry, not an array. Each value is
                        // handled in iteration order, so with several entries the last one
                        // processed is what the fragment keeps.
                        JSONObject oriList = oriContent.getJSONObject("list");
                        Iterator<String> keys = oriList.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject value = oriList.getJSONObject(key);

                            //解析json
                            DevConfigEntity deviceData = GsonUtils.fromJson(value.toString(), DevConfigEntity.class);
                            String config = deviceData.getConfig();
                            // The config field holds Base64 text whose decoded bytes are the JSON
                            // of a DeviceStatusChangeEntity. Its device_status part is what the
                            // fragment receives.
                            String strings = new String(Base64.decode(config, Base64.NO_WRAP));
                            DeviceStatusChangeEntity deviceStatusEntity = GsonUtils.fromJson(strings, DeviceStatusChangeEntity.class);

                            Logger.ee("AppDownloadDevConfigReq deviceStatusEntity:" + deviceStatusEntity.toString());
                            Logger.ee("AppDownloadDevConfigReq mode:" + deviceStatusEntity.getDevice_status().getMode());

                            //离线，是否退出省电模式
                            currentDeviceFragment.setConfig(deviceStatusEntity.getDevice_status(), true);
                            mDefaultDevice.setDeviceOnline(false);
                            currentDeviceFragment.setBindDevice(mDefaultDevice);

                            mDeviceSetButton.setClickable(true);
                        }

                        content.setBindList(bindList);
                        dData.setContent(content);
                    }
                } catch (Exception e) {
                    Logger.ee("getAccount Exception " + e.toString());
                    mDefaultDevice.setDeviceOnline(false);
                    mstatusEntity = null;
                    //离线，是否退出省电模式
                    currentDeviceFragment.setConfig(mstatusEntity, true);
                    currentDeviceFragment.setBindDevice(mDefaultDevice);

                    mDeviceSetButton.setClickable(true);
                }
            }
        });
    }

    private boolean is_network_well = true;
    TextView mainTitle;
    TextView deviceName;
    /**
     * Bottom navigation handler. Home shows the current-device page when hasDevice is true and the
     * add-first page otherwise, messages shows the filter bar, and user hides it and the device
     * name. Returning true marks the tapped item selected; unknown ids return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.navigation_home) {
                item.setIcon(R.mipmap.icon_my_home_cur);
                // This guard compares against the add-first page, so tapping home while the
                // current-device page is showing runs switchFrament again, which hands the current
                // device and filters to that fragment once more.
                if (curret_fragment_index != FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal()) {
                    if (hasDevice()) {
                        deviceName.setVisibility(View.VISIBLE);
                        spinnerShowOrHide(false, true);
                    }
                    if (hasDevice()) {
                        switchFrament(FRAGMENT_INDEX.FRAGMENT_CURRENT.ordinal());
                        mainTitle.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                    } else {
                        switchFrament(FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal());
                        mainTitle.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                    }
                }
                return true;
            } else if (item.getItemId() == R.id.navigation_notifications) {
                item.setIcon(R.mipmap.icon_msg_cur);
                // Re-tapping the messages tab while it is showing does nothing, because the switch
                // runs only when the index differs.
                if (curret_fragment_index != FRAGMENT_INDEX.FRAGMENT_MSG.ordinal()) {
                    if (hasDevice()) {
                        deviceName.setVisibility(View.VISIBLE);
                        spinnerShowOrHide(true, false);
                    }

                    switchFrament(FRAGMENT_INDEX.FRAGMENT_MSG.ordinal());
                    mainTitle.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                }
                return true;
            } else if (item.getItemId() == R.id.navigation_user) {
                item.setIcon(R.mipmap.icon_me_cur);
                if (curret_fragment_index != FRAGMENT_INDEX.FRAGMENT_USER.ordinal()) {
                    spinnerShowOrHide(false, false);
                    deviceName.setVisibility(View.GONE);
                    switchFrament(FRAGMENT_INDEX.FRAGMENT_USER.ordinal());
                    mainTitle.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                }
                return true;
            }

            return false;
        }

    };


    /**
     * Shows or hides the filter bar and both spacers together so the toolbar layout stays
     * balanced. show_DeviceName can only make the device name visible; callers that need it hidden
     * set that separately.
     */
    private void spinnerShowOrHide(boolean visible, boolean show_DeviceName) {
        if (visible) {
            containerSpinner.setVisibility(View.VISIBLE);
            spinnerContainerSpace1.setVisibility(View.VISIBLE);
            spinnerContainerSpace2.setVisibility(View.VISIBLE);
        } else {
            containerSpinner.setVisibility(View.GONE);
            spinnerContainerSpace1.setVisibility(View.GONE);
            spinnerContainerSpace2.setVisibility(View.GONE);
        }

        if (show_DeviceName) {
            deviceName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handler built on the main thread during field initialisation, so handleMessage runs on the
     * main looper. messageSuccess and the load timer post here so that device lists, dialogs and
     * fragments are only touched on that thread. onDestroy removes pending messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Builds the warning from the device nickname, falling back to a default name.
                // Example: nickname Door at battery 15 gives Door, the last-battery text, 15, then
                // the please-charge text. With no device id, a generic low-battery text is used
                // instead.
                case LOW_BATTERY: {
                    DeviceStatusChangeEntity.Battery battery = (DeviceStatusChangeEntity.Battery) msg.obj;
                    int device_battery = battery.getDevice_battery();
                    battery.getDevice();
                    Logger.dd("MainActivity handleMessage LOW_BATTERY device_battery:" + device_battery);
                    String device_uid = battery.getDeviceId();
                    String device_name = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + device_uid);
                    if (device_name == null) {
                        device_name = getResources().getString(R.string.device_k71_nick_name);
                    }

                    String message;
                    if (device_uid == null) {
                        message = getResources().getString(R.string.low_battery_please_charge);
                    } else {
                        message = device_name + getResources().getString(R.string.last_battery) + device_battery + getResources().getString(R.string.please_charge);
                    }

                    // Dismisses a showing warning first, so only the newest battery level is on
                    // screen.
                    if (lowBatteryDialog != null) {
                        if (lowBatteryDialog.isShowing()) {
                            lowBatteryDialog.dismiss();
                            lowBatteryDialog = null;
                        }
                    }
                    lowBatteryDialog = DialogUtil.get(MainActivity.this).getDialog(message, false, new DialogCallback() {
                        @Override
                        public void onCancelPress(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onOkPress(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    lowBatteryDialog.show();
                    break;
                }

                // Stores the new status on every list entry with this device id. When it is the
                // selected device, it also updates mstatusEntity and the fragment. The firmware
                // version broadcast is sent for any device.
                case DEVICE_CONFIG_CHANGE: {
                    GetDeviceStatusEntity statusEntity = (GetDeviceStatusEntity) msg.obj;
                    // Runs i from 1 to size and reads index i - 1, which visits each entry once,
                    // the same as a scan from 0.
                    for (int i = 1; i <= mDeviceList.size(); i++) {
                        if (mDeviceList.get(i - 1).getBindDeviceData().getDev_uid().equals(statusEntity.getDeviceId())) {
                            mDeviceList.get(i - 1).setStatusEntity(statusEntity);
                        }
                    }
                    if (mDefaultDevice != null && currentDeviceFragment != null && mDefaultDevice.getBindDeviceData().getDev_uid().equals(statusEntity.getDeviceId())) {
                        currentDeviceFragment.setBindDevice(mDefaultDevice);
                        mstatusEntity = statusEntity;
                        mDefaultDevice.setStatusEntity(statusEntity);
                        currentDeviceFragment.setConfig(statusEntity, false);
                    }
                    Intent intent = new Intent(UPDATE_VERSION_UPLOAD_RESULT);
                    intent.putExtra("firm_version", statusEntity.getDeviceInfo().getFirm_version());
                    sendBroadcast(intent);
                    Logger.dd("MainActivity mHandler DEVICE_CONFIG_CHANGE mstatusEntity:" + statusEntity);
                    break;
                }

                case DEVICE_OFFLINE:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.device_offline), Toast.LENGTH_SHORT).show();
                    break;

                // Only replies to control type 3, the type uploadDeviceLog sends, produce a toast,
                // and only while the static self-send flag is set. Clearing the flag means one
                // request shows at most one success or failure toast.
                case DEVICE_CONTROLLER:
                    AppControlDevice appControlDevice = (AppControlDevice) msg.obj;
                    Logger.dd("getAppSelfSend():" + getAppSelfSend());
                    if (appControlDevice.getControl_type() == 3 && appControlDevice.getStatus() == 1 && getAppSelfSend()) {
                        setAppSelfSend(false);
                        Toast.makeText(MainActivity.this, appControlDevice.getUrl() == null ?
                                getResources().getString(R.string.upload_success_without_url) : getResources().getString(R.string.upload_success_without_url), Toast.LENGTH_SHORT).show();
                    } else if (appControlDevice.getControl_type() == 3 && appControlDevice.getStatus() == 0 && getAppSelfSend()) {
                        setAppSelfSend(false);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case DEVICE_RESET:
                    ResetEntity resetEntity = (ResetEntity) msg.obj;
                    // Only status 1 shows the rebooting toast; other statuses are ignored.
                    if (resetEntity.getStatus() == 1) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_rebooting), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case DEVICE_RING_CHANGE:
                    DeviceStatusChangeEntity.Ring ring = (DeviceStatusChangeEntity.Ring) msg.obj;
                    break;

                // Reply to a get_device_status request. The status is saved under its device id,
                // the name and uid arrays are rebuilt, and the matching list entry is marked
                // online. For the selected device it also sets isDefaultDeviceOnline, which is
                // what stops the three-second watchdog from treating the device as offline.
                case GET_DEVICE_STATUS: {
                    hideLoading();
                    GetDeviceStatusEntity mstatusEntity1 = (GetDeviceStatusEntity) msg.obj;
                    Logger.ee("MainActivity mHandler GET_DEVICE_STATUS mstatusEntity1:" + mstatusEntity1);
                    SPreferences.get(getApplicationContext(), mstatusEntity1.getDeviceId()).saveDeviceInfo(getApplicationContext(), mstatusEntity1);
                    String device_name = SPreferences.get(getApplicationContext()).getDeviceName();

                    mDeviceNickNameList.clear();

                    // Both arrays get size + 1 slots with slot 0 holding the all-devices label.
                    // Example: two devices give labels [all, nick1, nick2] and uids [all, uid1,
                    // uid2].
                    deviceNameArray = new String[mDeviceList.size() + 1];
                    deviceUidArray = new String[mDeviceList.size() + 1];

                    deviceNameArray[0] = getResources().getString(R.string.message_all_device);
                    deviceUidArray[0] = getResources().getString(R.string.message_all_device);

                    for (int i = 1; i <= mDeviceList.size(); i++) {
                        String device_nick_name = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + mDeviceList.get(i - 1).getBindDeviceData().getDev_uid());
                        if (mDeviceList.get(i - 1).getBindDeviceData().getDev_uid().equals(mstatusEntity1.getDeviceId())) {
                            mDeviceList.get(i - 1).setDeviceOnline(true);
                            mDeviceList.get(i - 1).setStatusEntity(mstatusEntity1);
                            //是否离线
                            YDPreferences.get().saveIsDeviceOnline(SPreferences.get(getApplicationContext()).getDeviceSn(), true);
                            Logger.dd("MainActivity handleMessage GET_DEVICE_STATUS device_name:" + device_nick_name);
                        }

                        if (device_nick_name == null) {
                            // A device without a saved nickname is listed under the default device
                            // name.
                            device_nick_name = getApplicationContext().getResources().getString(R.string.default_device_name);
                        }

                        deviceNickNameArray[i - 1] = device_nick_name;
                        mDeviceNickNameList.add(device_nick_name);
                        deviceNameArray[i] = device_nick_name;
                        deviceUidArray[i] = mDeviceList.get(i - 1).getBindDeviceData().getDev_uid();
                    }

                    if (mDefaultDevice != null && currentDeviceFragment != null && mDefaultDevice.getBindDeviceData().getDev_uid().equals(mstatusEntity1.getDeviceId())) {
                        if (device_name != null) {
                            deviceName.setVisibility(View.VISIBLE);
                            deviceName.setText(device_name);
                        }

                        isDefaultDeviceOnline = true;
                        mDefaultDevice.setDeviceOnline(true);
                        YDPreferences.get().saveIsDeviceOnline(SPreferences.get(getApplicationContext()).getDeviceSn(), true);

                        mDefaultDevice.setStatusEntity(mstatusEntity1);
                        currentDeviceFragment.setBindDevice(mDefaultDevice);
                        currentDeviceFragment.setConfig(mstatusEntity1, false);
                        mstatusEntity = mstatusEntity1;
                        // If a pull-to-refresh is pending, this reply completes it, so the
                        // indicator stops here and not on a later path.
                        if (isRefresh) {
                            isRefresh = false;
                            EventBus.getDefault().post(new StopRefreshEvent());
                        }
                        mDeviceSetButton.setClickable(true);
                        Logger.dd("MainActivity handleMessage GET_DEVICE_STATUS deviceNickName:" + device_name);
                    }
                    break;
                }

                // Runs two seconds after a list load. Entries still without a status are marked
                // offline and the others online. The selected device is shown offline with no
                // config when no reply set isDefaultDeviceOnline in that window. The settings
                // button is re-enabled in either case.
                case QUERY_ALL_DEVICE_STATUS:
                    Logger.ee("MainActivity handleMessage QUERY_ALL_DEVICE");
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        if (mDeviceList.get(i).getStatusEntity() == null) {
                            mDeviceList.get(i).setDeviceOnline(false);
                        } else {
                            mDeviceList.get(i).setDeviceOnline(true);
                        }
                        if (mDeviceList.get(i).getBindDeviceData().getDev_uid().equals(mDefaultDevice.getBindDeviceData().getDev_uid())) {

                            Logger.ee("MainActivity handleMessage isDefaultDeviceOnline:" + isDefaultDeviceOnline);
                            if (!isDefaultDeviceOnline) {
                                mDefaultDevice.setDeviceOnline(false);
                                YDPreferences.get().saveIsDeviceOnline(SPreferences.get(getApplicationContext()).getDeviceSn(), false);
                                mDefaultDevice.setStatusEntity(null);
                                currentDeviceFragment.setBindDevice(mDefaultDevice);
                                currentDeviceFragment.setConfig(null, false);
                            }
                        }
                    }
                    mDeviceSetButton.setClickable(true);
                    if (isRefresh) {
                        isRefresh = false;
                        EventBus.getDefault().post(new StopRefreshEvent());
                    }
                    break;

                // updateStatus 0 opens the screen saying the firmware is current. Status 1 opens
                // the new-firmware screen with the version details, download URL and battery. The
                // screen is not started if either firmware screen is already in front, so repeated
                // notices do not stack.
                case UPDATE_DEVICE:
                    Logger.ee("MainActivity handleMessage UPDATE_DEVICE");
                    AppUpdateDevice appUpdateDevice = (AppUpdateDevice) msg.obj;
                    if (appUpdateDevice != null) {
                        Intent intent = new Intent();
                        if (appUpdateDevice.getUpdateStatus() == 0) {
                            intent = new Intent(MainActivity.this, NewestDeviceFirmVersionActivity.class);
                            if (mDefaultDevice.getStatusEntity().getDeviceInfo() != null) {
                                intent.putExtra("firm_version", mDefaultDevice.getStatusEntity().getDeviceInfo().getFirm_version());
                            }
                        } else if (appUpdateDevice.getUpdateStatus() == 1) {
                            intent = new Intent(MainActivity.this, FindNewDeviceFirmVersionActivity.class);
                            if (mDefaultDevice.getStatusEntity().getDeviceInfo() != null) {
                                intent.putExtra("current_version", mDefaultDevice.getStatusEntity().getDeviceInfo().getFirm_version());
                            }
                            intent.putExtra("newFirmVersionName", appUpdateDevice.getNewFirmVersionName());
                            intent.putExtra("newFirmVersionDate", appUpdateDevice.getNewFirmVersionDate());
                            intent.putExtra("newFirmVersionContent", appUpdateDevice.getNewFirmVersionContent());
                            intent.putExtra("dev_uid", appUpdateDevice.getDevUid());
                            intent.putExtra("file_url", appUpdateDevice.getDownloadUrl());
                            intent.putExtra("battery", mDefaultDevice.getStatusEntity().getBattery());
                        }

                        if (StringUtils.isForeground(getApplicationContext(), NewestDeviceFirmVersionActivity.class.getName()) || StringUtils.isForeground(getApplicationContext(), FindNewDeviceFirmVersionActivity.class.getName())) {
                            break;
                        }
                        startActivity(intent);
                    }
                    break;

                case UPDATE_VERSION_UPLOAD:
                    Logger.ee("MainActivity handleMessage UPDATE_VERSION_UPLOAD");
                    AppUpdateVersionUpload appUpdateVersionUpload = (AppUpdateVersionUpload) msg.obj;
                    if (appUpdateVersionUpload != null) {
                        // Progress for other devices is ignored. States 1 to 4 map to the start,
                        // uploading (with downloadSize and totalSize), download-failed and
                        // download-succeeded broadcasts, each carrying devUid.
                        if (appUpdateVersionUpload.getDevUid() != null && appUpdateVersionUpload.getDevUid().equals(mDefaultDevice.getBindDeviceData().getDev_uid())) {

                            Intent intent = new Intent();

                            if (appUpdateVersionUpload.getUpdateState() == 1) {
                                intent = new Intent(UPDATE_VERSION_UPLOAD_START);
                            } else if (appUpdateVersionUpload.getUpdateState() == 2) {
                                intent = new Intent(UPDATE_VERSION_UPLOAD_UPLOADING);
                                Logger.ee("MainActivity handleMessage downloadSize:" + appUpdateVersionUpload.getDownloadSize() + " totalSize:" + appUpdateVersionUpload.getTotalSize());
                                intent.putExtra("downloadSize", appUpdateVersionUpload.getDownloadSize());
                                intent.putExtra("totalSize", appUpdateVersionUpload.getTotalSize());
                            } else if (appUpdateVersionUpload.getUpdateState() == 3) {
                                intent = new Intent(UPDATE_VERSION_DOWNLOAD_FAILED);
                            } else if (appUpdateVersionUpload.getUpdateState() == 4) {
                                intent = new Intent(UPDATE_VERSION_DOWNLOAD_SUCCESSED);
                            }
                            intent.putExtra("devUid", appUpdateVersionUpload.getDevUid());
                            sendBroadcast(intent);
                        }
                    }
                    break;

                // Saves the applied settings under the selected device's uid. When a cached status
                // exists, person_check, the ring index and the ring sound are copied into it, so
                // SettingsActivity reopens with the new values.
                case SET_DEVICE_STATUS:
                    SetDeviceSettingEntity setDeviceSettingEntity = (SetDeviceSettingEntity) msg.obj;
                    if (mDefaultDevice != null) {
                        SPreferences.get(getApplicationContext(), mDefaultDevice.getBindDeviceData().getDev_uid()).saveDeviceSet(setDeviceSettingEntity);
                        if (mDefaultDevice.getStatusEntity() != null) {
                            mDefaultDevice.getStatusEntity().setPerson_check(setDeviceSettingEntity.getPerson_check());
                            mDefaultDevice.getStatusEntity().setRing(setDeviceSettingEntity.getRing().getIndex());
                            mDefaultDevice.getStatusEntity().setSound(setDeviceSettingEntity.getRing().getSound());
                            mstatusEntity = mDefaultDevice.getStatusEntity();
                        }
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.set_device_status_success), Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    private boolean hasDevice() {
        return mHasDevice;
    }

    RelativeLayout messageTypeRelativeLayout;
    RelativeLayout messageDateRelativeLayout;
    RelativeLayout messageDeviceNameRelativeLayout;
    LinearLayout spinnerContainerSpace1;
    LinearLayout spinnerContainerSpace2;
    TextView messageDateTextView;
    ImageView messageDateArrow;
    TextView messageTypeTextView;
    ImageView messageTypeArrow;
    TextView messageDeviceName;
    ImageView backButton;

    /**
     * Handles the four views registered in initView. Each filter change calls
     * messageFragment.selectDeviceMsg with the device id, date label, type label and uid array, so
     * the list is queried with the full current filter.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_type_relative_layout) {
            String type = messageTypeTextView.getText().toString().trim();
            // Preselects the option whose text equals the current label. If nothing matches, the
            // first option is preselected.
            final String[] typesArray = getResources().getStringArray(R.array.message_type_list_values);
            int select = 0;
            for (int i = 0; i < typesArray.length; i++) {
                if (typesArray[i].equals(type)) {
                    select = i;
                }
            }
            Dialog dialog = DialogUtil.get(this).getDialog(R.layout.kh_list_dialog, null, typesArray,
                    select, new DialogListCallback() {

                        @Override
                        public void onCancelPress(Dialog dialog) {
                            dialog.dismiss();
                            messageTypeArrow.setBackgroundResource(R.mipmap.msg_arrow_down);
                        }

                        @Override
                        public void onOkPress(Dialog dialog, int which) {
                            dialog.dismiss();
                            messageTypeTextView.setText(typesArray[which]);

                            Logger.ii("mDefaultDevice: " + mDefaultDevice + " Date: " + messageDateTextView.getText().toString().trim() + " type: " + typesArray[which]);

                            messageFragment.selectDeviceMsg(selectDeviceId, messageDateTextView.getText().toString().trim(), typesArray[which], deviceUidArray);
                            messageTypeArrow.setBackgroundResource(R.mipmap.msg_arrow_down);
                        }
                    });
            dialog.show();
            messageTypeArrow.setBackgroundResource(R.mipmap.msg_arrow_down);
        } else if (v.getId() == R.id.device_setting) {
            Logger.dd("MainActivity onDeviceSettingClicked mDefaultDevice: " + mDefaultDevice);
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            intent.putExtra("device_data", mDefaultDevice);
            intent.putExtra("device_status", mstatusEntity);
            intent.putExtra("isMaster", mDrarolinIsMaster);
            intent.putExtra("deviceName", mDrarolinDeviceName);
            intent.putExtra("token", mToken);
            intent.putExtra("jwt", mJwtToken);
            intent.putExtra("sn", mDrarolinDeviceSn);
            startActivity(intent);
        } else if (v.getId() == R.id.message_date_relative_layout) {
            String date = messageDateTextView.getText().toString().trim();
            String[] datesArray = getResources().getStringArray(R.array.message_date_list_values);

            int select = 0;

            // Index 0 is the first preset date. Any other label, such as a date chosen earlier in
            // the picker, preselects index 1.
            if (!datesArray[0].equals(date))
                select = 1;

            final String[] finalDatesArray = datesArray;
            Dialog dialog1 = DialogUtil.get(MainActivity.this).getDialog(R.layout.kh_list_dialog, null, datesArray,
                    select, new DialogListCallback() {

                        @Override
                        public void onCancelPress(Dialog dialog1) {
                            Logger.ii("onCancelPress: " + true);
                            messageDateArrow.setBackgroundResource(R.mipmap.msg_arrow_down);
                        }

                        @Override
                        public void onOkPress(Dialog dialog, int which) {
                            dialog.dismiss();
                            // Choosing index 1 opens the date picker, and the filter is applied
                            // from onDateSetListener; other choices apply at once.
                            if (which == 1) {
                                showDateDiaglog();
                            } else {
                                messageDateTextView.setText(finalDatesArray[which]);
                                messageFragment.selectDeviceMsg(selectDeviceId, finalDatesArray[which], messageTypeTextView.getText().toString().trim(), deviceUidArray);
                            }
                            messageDateArrow.setBackgroundResource(R.mipmap.msg_arrow_down);
                        }
                    });
            dialog1.show();
            messageDateArrow.setBackgroundResource(R.mipmap.msg_arrow_down);
        } else if (v.getId() == R.id.back) {
            Logger.dd("MainActivity onbackButtonClicked");
            finish();
        }
    }

    private DatePickerDialog mDateDialog;
    private String selectDeviceId;
    /**
     * Formats the chosen date as zero-padded month and day, each followed by its suffix string;
     * the year is not shown. Example: 5 March arrives as month 2 and becomes 03, the month suffix,
     * 05, the day suffix. Dropping the dialog lets showDateDiaglog build a fresh one at today's
     * date next time.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String years = dataLong(year);
            String months = dataLong(month + 1);
            String day = dataLong(dayOfMonth);
            String dateDiallog =
                    new StringBuffer().append(months).append(getResources().getString(R.string.drarolin_month)).append(day).append(getResources().getString(R.string.drarolin_day)).toString();
            messageDateTextView.setText(dateDiallog);
            mDateDialog.dismiss();
            mDateDialog = null;

            messageFragment.selectDeviceMsg(selectDeviceId, messageDateTextView.getText().toString().trim(), messageTypeTextView.getText().toString().trim(), deviceUidArray);
        }
    };

    /**
     * Starts the MQTT connection when app uid and envid are stored and the client is not already
     * connected. The client id is uid and envid joined by a hyphen, for example u1-e2. Topic
     * subscriptions follow in connectComplete once the connection completes.
     */
    private void loadDb() {
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        if (app_uid != null && app_envid != null) {
            String clientId = app_uid + "-" + app_envid;
            String host = YDPreferences.get().getHost();
            String port = YDPreferences.get().getPort();
            String user = YDPreferences.get().getUser();
            String pass = YDPreferences.get().getPass();

            if (mqttManager != null && !mqttManager.isConnected()) {
                Logger.ii("MainActivity loadDb connect mqtt start");
                mqttManager.connect(host, clientId, port, user, pass);
            }
        }

    }

    /**
     * Receive-type values sent to the share endpoints: barcode for scanned codes and num for
     * numeric codes.
     */
    private static final String receive_type_bar = "barcode";
    private static final String receive_type_num = "num";

    /**
     * Scan result handler, acting only when app uid, envid and token are all stored. Type 1 is
     * URL-decoded, then Base64-decoded, and the share code is the text starting seven characters
     * after the first '?'. Example: a?token=XYZ has '?' at index 1, so the code starts at 8 and is
     * XYZ. Type 5 sends the raw result as a numeric code; other types are ignored.
     */
    private QrManager.OnScanResultCallback callback = new QrManager.OnScanResultCallback() {
        @Override
        public void onScanSuccess(final int type, final String result) {
            Logger.ee("QrManager onScanSuccess type=" + type + " result=" + result);
            String app_uid = YDPreferences.get().getAppUid();
            String app_envid = YDPreferences.get().getAppEnvid();
            String token = YDPreferences.get().getToken();
            if (app_uid != null && app_envid != null && token != null) {
                if (type == 1) {
                    String result_ = new String(Base64.decode(URLDecoder.decode(result), Base64.DEFAULT));
                    int start = result_.indexOf("?") + 7;
                    // A code without a '?', or too short to hold the six characters after it, is
                    // no share code.
                    if (start < 7 || start > result_.length()) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.bind_share_device_failed), Toast.LENGTH_LONG).show();
                        return;
                    }
                    String substring = result_.substring(start, result_.length());
                    Logger.ii("result_ = " + result_ + " substring = " + substring);
                    mController.AppReceiveShareReq(app_uid, app_envid, token, receive_type_bar, null, substring);
                } else if (type == 5) {
                    mController.AppReceiveShareNumReq(app_uid, app_envid, token, receive_type_num, result, null);
                }
            }
        }
    };

    /**
     * Fetches the bound-device list and rebuilds the device state from it. BindBeforeDevUid asks
     * to select that device. isDeviceRemove skips the saved default and keeps settings disabled.
     * isTimerFixed loads without a spinner and keeps the devices' real status. isSelfRefresh
     * leaves the current-device fragment untouched.
     */
    private void loadBindList(final String BindBeforeDevUid, final Boolean isDeviceRemove, final Boolean isTimerFixed, final Boolean isSelfRefresh) {
        AppQueryDeviceListParams appQueryDeviceListParams = new AppQueryDeviceListParams();
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        appQueryDeviceListParams.setApp_uid(app_uid);
        appQueryDeviceListParams.setApp_envid(app_envid);
        appQueryDeviceListParams.setToken(token);
        if (!isTimerFixed) {
            showLoading();
        }
        isProgressBarShowing = true;
        OkHttpUtils.getInstance(this).post(appQueryDeviceListParams, "api/v2/PartnerQueryDeviceListReq", new OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // Marking the network as bad keeps first_time set, so the message list retries on
                // the next visit. The poll timer is cancelled and nulled before
                // startQueryOnLineTimer, because that method returns early while the field is set.
                Logger.ee("getDevList onFailure " + e.toString());
                is_network_well = false;
                Toast.makeText(MainActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                if (isRefresh) {
                    isRefresh = false;
                    EventBus.getDefault().post(new StopRefreshEvent());
                }
                if (mQueryOnLineTimer != null) {
                    mQueryOnLineTimer.cancel();
                    mQueryOnLineTimer = null;
                }
                startQueryOnLineTimer();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSuccess(final JSONObject oriData) {
                is_network_well = true;
                AppQueryDeviceListEntity dData = new AppQueryDeviceListEntity();
                try {
                    isProgressBarShowing = false;
                    //解析json
                    int errcode = oriData.getInt("errcode");
                    String errmsg = oriData.getString("errmsg");
                    JSONObject oriContent = oriData.getJSONObject("content");
                    int num = oriContent.getInt("num");

                    AppQueryDeviceListEntity.Content content = new AppQueryDeviceListEntity.Content();
                    content.setBindNum(num);
                    ArrayList<DeviceEntity> bindList = new ArrayList<>();

                    dData.setErrcode(errcode);
                    dData.setErrmsg(errmsg);

                    hideLoading();

                    // No devices: lists and arrays are emptied, the selection and hasDevice are
                    // cleared, the add-first page is shown, and all timers are cancelled.
                    if (num == 0) {

                        setTitle("");
                        mainTitle.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                        deviceName.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                        mDeviceList.clear();
                        deviceNameArray = new String[mDeviceList.size() + 1];
                        deviceUidArray = new String[mDeviceList.size() + 1];
                        mDeviceNickNameList.clear();
                        mTitleListDialog.notifyDataChanged();

                        mHasDevice = false;

                        content.setBindList(bindList);
                        dData.setContent(content);
                        mDefaultDevice = null;

                        Logger.ee("loadBindList bindNum=0 getDevList onSuccess " + dData.toString());

                        switchFrament(FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal());

                        cancelAllTimer();
                    } else {
                        // Every listed device starts offline with no status. Status comes later
                        // from MQTT replies or from the restore loop below.
                        JSONObject oriList = oriContent.getJSONObject("list");
                        Iterator<String> keys = oriList.keys();
                        while (keys.hasNext()) {

                            String key = keys.next();
                            JSONObject value = oriList.getJSONObject(key);

                            //解析json
                            DeviceEntity deviceData = new DeviceEntity();
                            deviceData.setBindDeviceData(GsonUtils.fromJson(value.toString(), AppQueryDeviceListEntity.BindDeviceData.class));
                            deviceData.setDeviceOnline(false);
                            deviceData.setStatusEntity(null);
                            bindList.add(deviceData);
                        }

                        content.setBindList(bindList);
                        dData.setContent(content);

                        mHasDevice = true;

                        Logger.ii("MainActivity load bindList " + bindList.toString());

                        // Subscribing here only works when the client is already connected. If
                        // loadDb only now starts the connection, connectComplete subscribes these
                        // devices from mDeviceList once it finishes.
                        if (mqttManager != null && !mqttManager.isConnected()) {
                            loadDb();
                        }

                        for (DeviceEntity deviceEntity : bindList) {
                            if (mqttManager != null && mqttManager.isConnected()) {
                                // Each device has two topics, a shared device topic and one
                                // specific to this app's client id, both subscribed at QoS 2.
                                mqttManager.subscribeMsg(MqttUtils.getAppSubTopic(deviceEntity.getBindDeviceData().getDev_uid()), 2);
                                mqttManager.subscribeMsg(MqttUtils.getAppSubAppTopic(deviceEntity.getBindDeviceData().getDev_uid(), MqttManager.getInstance(getApplicationContext()).getClientId()), 2);
                            }
                        }
                        startLoadTimer();

                        Logger.dd("0");

                        // Selection order: a launch sn match, then BindBeforeDevUid, then the
                        // default uid saved for the launch sn (skipped after a removal), else the
                        // first device. A final fallback below also picks the first device.
                        if (mDrarolinDeviceSn != null) {
                            for (int i = 0; i < bindList.size(); i++) {

                                Logger.ee("MainActivity loadBindList mDrarolinDeviceSn:" + mDrarolinDeviceSn + " getBindDeviceData().getSn():" + snUtils.parseCatSnFromTag(bindList.get(i).getBindDeviceData().getSn()));

                                // The sn stored in the bind data is passed through
                                // snUtils.parseCatSnFromTag before comparing, because the launch
                                // extra holds the parsed form.
                                if (snUtils.parseCatSnFromTag(bindList.get(i).getBindDeviceData().getSn()).equals(mDrarolinDeviceSn)) {
                                    mDefaultDevice = bindList.get(i);

                                    if (mTitleListDialog != null) {
                                        mTitleListDialog.setCurrentItem(i);
                                        prePosition = i;
                                    }
                                    Logger.ii("MainActivity loadBindList prePosition: " + mTitleListDialog.getCurrentItem());
                                    Logger.dd("MainActivity loadBindList sPreferencesDeviceUid mDefaultDevice:" + mDefaultDevice);
                                }
                            }
                            // When the launch device is not bound to this account, the add-first
                            // page and a Wi-Fi setup prompt are shown. The early return leaves
                            // mDeviceList and the arrays as they were before this load.
                            if (mDefaultDevice == null) {
                                switchFrament(FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal());
                                String device_name = SPreferences.get(getApplicationContext()).getDeviceName();
                                showConfigWifiDialog(device_name);
                                return;
                            }
                        } else {
                            if (BindBeforeDevUid != null) {
                                for (int i = 0; i < bindList.size(); i++) {
                                    if (bindList.get(i).getBindDeviceData().getDev_uid().equals(BindBeforeDevUid)) {
                                        mDefaultDevice = bindList.get(i);

                                        if (mTitleListDialog != null) {
                                            mTitleListDialog.setCurrentItem(i);
                                        }
                                        Logger.dd("MainActivity loadBindList BindBeforeDevUid mDefaultDevice:" + mDefaultDevice);
                                    }
                                }
                            } else {
                                // Without an explicit uid, the saved default is tried unless this
                                // reload follows a removal, where the removed device might still
                                // be saved. In that case the first device is used.
                                if (sPreferencesDeviceUid != "" && !isDeviceRemove) {
                                    for (int i = 0; i < bindList.size(); i++) {

                                        Logger.ee("MainActivity loadBindList sPreferencesDeviceUid:" + sPreferencesDeviceUid + " getBindDeviceData().getDev_uid().:" + bindList.get(i).getBindDeviceData().getDev_uid());

                                        if (bindList.get(i).getBindDeviceData().getDev_uid().equals(sPreferencesDeviceUid)) {
                                            mDefaultDevice = bindList.get(i);

                                            if (mTitleListDialog != null) {
                                                mTitleListDialog.setCurrentItem(i);
                                                prePosition = i;
                                            }
                                            Logger.ii("MainActivity loadBindList prePosition: " + mTitleListDialog.getCurrentItem());
                                            Logger.dd("MainActivity loadBindList sPreferencesDeviceUid mDefaultDevice:" + mDefaultDevice);
                                        }
                                    }
                                } else {
                                    mDefaultDevice = bindList.get(0);
                                    if (mTitleListDialog != null) {
                                        mTitleListDialog.setCurrentItem(0);
                                    }
                                    Logger.dd("MainActivity loadBindList mDefaultDevice:" + mDefaultDevice);
                                }
                            }
                        }

                        if (mDefaultDevice == null) {
                            mDefaultDevice = bindList.get(0);
                        }

                        // A fresh load shows the selected device as online with a status built
                        // here (battery 100, wifi_rssi -55) until a real reply replaces it. The
                        // watchdog or QUERY_ALL_DEVICE_STATUS turns it offline if no reply
                        // arrives.
                        GetDeviceStatusEntity mDeviceStatusEntity = new GetDeviceStatusEntity();
                        mDeviceStatusEntity.setBattery(100);
                        mDeviceStatusEntity.setWifi_rssi(-55);

                        Logger.dd("MainActivity loadBindList isTimerFixed:" + isTimerFixed);

                        if (!isSelfRefresh) {
                            if (!isTimerFixed) {
                                mDefaultDevice.setStatusEntity(mDeviceStatusEntity);
                                mDefaultDevice.setDeviceOnline(true);
                                YDPreferences.get().saveIsDeviceOnline(SPreferences.get(getApplicationContext()).getDeviceSn(), true);
                                mstatusEntity = mDeviceStatusEntity;

                                // After a removal the settings button stays disabled until a
                                // status reply or QUERY_ALL_DEVICE_STATUS enables it again.
                                if (isDeviceRemove) {
                                    mDeviceSetButton.setClickable(false);
                                }
                            }

                            currentDeviceFragment.setBindDevice(mDefaultDevice);
                            // On a quiet timer reload the real online flag is kept, so an offline
                            // device leaves mstatusEntity null for SettingsActivity.
                            if (!mDefaultDevice.isDeviceOnline()) {
                                mstatusEntity = null;
                            }
                            currentDeviceFragment.setConfig(mDefaultDevice.getStatusEntity(), false);
                        }
                        setTitle("");
                        mNavigation.setLeft(0);
                        if (curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_CURRENT.ordinal()) {
                            deviceName.setVisibility(View.VISIBLE);
                        }
                        deviceName.setText(SPreferences.get(getApplicationContext()).getDeviceName());

                        // The list is cleared and refilled rather than reassigned, so every holder
                        // of this list object sees the new devices.
                        mDeviceList.clear();
                        mDeviceList.addAll(bindList);

                        deviceNameArray = new String[mDeviceList.size() + 1];
                        deviceUidArray = new String[mDeviceList.size() + 1];
                        deviceNickNameArray = new String[mDeviceList.size()];
                        mDeviceNickNameList.clear();

                        deviceNameArray[0] = getResources().getString(R.string.message_all_device);
                        deviceUidArray[0] = getResources().getString(R.string.message_all_device);

                        // Builds labels and uids, falling back to the default name, then restores
                        // each device's status and online flag from mTempDeviceList by uid.
                        // mDefaultDevice is one of these objects, so a restored status also
                        // overrides the status built above for it.
                        for (int i = 1; i <= mDeviceList.size(); i++) {
                            String device_name = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + mDeviceList.get(i - 1).getBindDeviceData().getDev_uid());

                            if (device_name == null) {
                                device_name = getApplicationContext().getResources().getString(R.string.default_device_name);
                            }

                            deviceNickNameArray[i - 1] = device_name;
                            mDeviceNickNameList.add(device_name);
                            deviceNameArray[i] = device_name;
                            deviceUidArray[i] = mDeviceList.get(i - 1).getBindDeviceData().getDev_uid();

                            if (mTempDeviceList.size() > 0) {
                                for (DeviceEntity bindList1 : mTempDeviceList) {
                                    if (mDeviceList.get(i - 1).getBindDeviceData().getDev_uid().equals(bindList1.getBindDeviceData().getDev_uid())) {
                                        mDeviceList.get(i - 1).setStatusEntity(bindList1.getStatusEntity());
                                        mDeviceList.get(i - 1).setDeviceOnline(bindList1.isDeviceOnline());
                                    }
                                }
                            }
                        }
                        mTempDeviceList.addAll(mDeviceList);
                        Logger.dd("MainActivity loadBindList mDeviceNickNameList:" + mDeviceNickNameList);
                        mTitleListDialog.notifyDataChanged();
                        // The first successful load on the add-first page moves the user to the
                        // current-device page.
                        if (curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal()) {
                            switchFrament(FRAGMENT_INDEX.FRAGMENT_CURRENT.ordinal());
                            mainTitle.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                            deviceName.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                        }

                        if ("XingeNotification".equals(notification)) {
                            Logger.dd("XingeNotification jump to FRAGMENT_MSG");
                            notification = null;
                        }

                        // Poll, reply and restart timers are all reset. startQueryOnLineTimer then
                        // runs its first poll immediately with delay 0, so the new selection is
                        // queried at once.
                        if (mQueryOnLineTimer != null) {
                            mQueryOnLineTimer.cancel();
                            mQueryOnLineTimer = null;
                        }
                        if (mReplyTimer != null) {
                            mReplyTimer.cancel();
                            mReplyTimer = null;
                        }

                        if (mRestartTimer != null) {
                            mRestartTimer.cancel();
                            mRestartTimer = null;
                        }

                        if (mQueryOnLineTimer == null && mDefaultDevice != null) {
                            startQueryOnLineTimer();
                        }

                        // If the messages tab is already showing and still needs its first load,
                        // switching again loads it now that the uid arrays exist.
                        if (curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_MSG.ordinal()) {
                            if (first_time) {
                                if (hasDevice()) {
                                    deviceName.setVisibility(View.VISIBLE);
                                    deviceName.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                                    spinnerShowOrHide(true, false);
                                }
                                switchFrament(FRAGMENT_INDEX.FRAGMENT_MSG.ordinal());
                                mainTitle.setText(SPreferences.get(getApplicationContext()).getDeviceName());
                            }
                        }

                        Logger.ee("loadBindList bindNum!=0 getDevList onSuccess " + dData.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isProgressBarShowing = false;
                    hideLoading();
                    if (isRefresh) {
                        isRefresh = false;
                        EventBus.getDefault().post(new StopRefreshEvent());
                    }
                }
            }
        });
    }

    /**
     * Starts from the framework's config_showNavigationBar resource, then lets the
     * qemu.hw.mainkeys system property, read through reflection on SystemProperties, override it:
     * 1 means no bar and 0 means a bar. If reflection fails, the resource value stands.
     */
    public boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Real display height minus the height usable by apps. Example: 2340 real and 2208 usable give
     * 132 px. getRealMetrics is called through reflection, and any failure returns 0.
     */
    public int getVirtualBarHeigh(Context context) {
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;

    }

    /**
     * Closes an open drawer first, so back only leaves the screen when the drawer is closed.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The flag is static, so it is shared by every instance and outlives this activity. The
     * DEVICE_CONTROLLER case clears it after showing one result toast.
     */
    public static boolean getAppSelfSend() {
        return isAppSelfSend;
    }

    public static void setAppSelfSend(boolean appSelfSend) {
        isAppSelfSend = appSelfSend;
    }

    private static boolean isAppSelfSend = false;

    /**
     * Because && short-circuits, the camera is checked here only when audio is already granted.
     * Otherwise the camera request is made from onRequestPermissionsResult after audio is granted.
     */
    private boolean checkSelfPermissions() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) &&
                checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA);
    }

    /**
     * Returns true when the permission is already held. Otherwise it starts the system request
     * with requestCode and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Logger.dd("checkSelfPermission " + permission + " " + requestCode);
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * Storage check for cache clearing, requested with code 1. Without the grant, clearLocalCache
     * returns without clearing, and the user repeats the action after granting.
     */
    private boolean checkSelfPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    BASE_VALUE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Deletes cached files on a background thread through FileUtil, passing the message fragment's
     * URL list, with a toast before and after.
     */
    @SuppressLint("StaticFieldLeak")
    private void clearLocalCache() {
        if (!checkSelfPermission()) {
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.clearing_cache), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                FileUtil.clearLocalCache(MainActivity.this, messageFragment.getUrlList());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.clear_cache_success), Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }

    /**
     * Hides every fragment and shows the target in one transaction, committed with state loss
     * allowed because this also runs from network and timer callbacks. Going to the add-first page
     * during a list load commits with everything hidden and starts another load, whose result
     * picks the page.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void switchFrament(int positon) {
        curret_fragment_index = positon;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            transaction.hide(f);
        }
        if (curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal()) {
            if (isProgressBarShowing) {
                Logger.dd("MainActivity switchFrament mLoadProgress.isShown");
                transaction.commitAllowingStateLoss();
                showLoading();
                loadBindList(null, false, false, false);
            } else {
                Logger.dd("MainActivity switchFrament show FRAGMENT_ADDFRIST");
                hideLoading();
                transaction.show(fragments[positon]);
                transaction.commitAllowingStateLoss();
            }
            mDeviceSetButton.setVisibility(View.VISIBLE);
        } else {
            hideLoading();
            transaction.show(fragments[positon]);
            transaction.commitAllowingStateLoss();
        }

        if (curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_CURRENT.ordinal()) {
            mDeviceSetButton.setVisibility(View.VISIBLE);
            Logger.ee("MainActivity curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_CURRENT.ordinal() mDeviceList.size():"+mDeviceList.size());
            // With devices present, the current-device fragment receives the database, selected
            // device, filters and device list on a new thread, so that call runs off the main
            // thread.
            if (mDeviceList.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        currentDeviceFragment.setBindDevice(db, mDefaultDevice, mDefaultDevice.getBindDeviceData().getDev_uid(), messageDateTextView.getText().toString().trim(), messageTypeTextView.getText().toString().trim(), deviceUidArray, mDeviceList);
                    }
                }.start();

                Logger.ee("MainActivity mDeviceList.size():"+mDeviceList.size());
            } else {
                currentDeviceFragment.setBindDevice(db, mDefaultDevice, messageDeviceName.getText().toString().trim(), messageDateTextView.getText().toString().trim(), messageTypeTextView.getText().toString().trim(), deviceUidArray, mDeviceList);
            }

        }
        if (curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_MSG.ordinal()) {
            // first_time is cleared only when the network was good, so a load made while offline
            // is repeated on the next visit.
            if (first_time) {
                if (is_network_well) {
                    first_time = false;
                }
                if (mDeviceList.size() > 0) {
                    // The thread loops over a copy of the list and the uid array as they are now,
                    // so a loadBindList rebuild during the loop does not change the iteration. The
                    // call still receives mDeviceList itself.
                    final List<DeviceEntity> deviceList = new ArrayList<>(mDeviceList);
                    final String[] uidArray = deviceUidArray;
                    new Thread() {
                        @Override
                        public void run() {
                            for (int i = 1; i <= deviceList.size(); i++) {
                                // One call per bound device.
                                messageFragment.setBindDevice(db, deviceList.get(i - 1), messageDeviceName.getText().toString().trim(), messageDateTextView.getText().toString().trim(), messageTypeTextView.getText().toString().trim(), uidArray, mDeviceList);
                            }
                        }
                    }.start();
                } else {
                    messageFragment.setBindDevice(db, mDefaultDevice, messageDeviceName.getText().toString().trim(), messageDateTextView.getText().toString().trim(), messageTypeTextView.getText().toString().trim(), deviceUidArray, mDeviceList);
                }
            }
        }
    }

    /**
     * Builds the device picker on first use; later calls only show it. onCreate calls it before
     * any device is loaded, so the initial selection loop matches nothing and loadBindList sets
     * the position later. Picking a device makes it the selection, shows its cached status only
     * when it is online, and requests a fresh status over MQTT.
     */
    private void createListDialogView(boolean showDialog) {
        if (mTitleListDialog == null) {
            mTitleListDialog = new ListViewDialog(this, deviceNickNameArray, mDeviceList, mDeviceNickNameList);

            for (int i = 0; i < mDeviceList.size(); i++) {
                if (mDefaultDevice != null) {
                    if (mDefaultDevice.getBindDeviceData().getDev_uid().equals(mDeviceList.get(i).getBindDeviceData().getDev_uid())) {
                        mTitleListDialog.setCurrentItem(i);
                    }
                }
            }

            prePosition = mTitleListDialog.getCurrentItem();

            mTitleListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    //回退setCurrentItem
                    Logger.ii("onDismiss prePosition: " + prePosition);
                    mTitleListDialog.setCurrentItem(prePosition);
                    setDeviceNameBitmap();
                }
            });

            mTitleListDialog.setOnItemSelectedListener(new ListViewDialog.onListDialogItemClickListener() {
                @Override
                public void onListDialogItemClick(int position) {
                    Logger.ii("onListDialogItemClick position: " + position);
                    prePosition = position;
                    String device_uid;
                    // Positions past the end of the list are ignored, so a stale picker cannot
                    // index past mDeviceList.
                    if (position < mDeviceList.size()) {
                        DeviceEntity deviceData = mDeviceList.get(position);
                        Logger.ii("deviceData: " + deviceData + " mstatusEntity:" + mstatusEntity);

                        currentDeviceFragment.setBindDevice(deviceData);
                        mDefaultDevice = deviceData;

                        mstatusEntity = mDefaultDevice.getStatusEntity();
                        //是否离线
                        if (!mDefaultDevice.isDeviceOnline()) {
                            mstatusEntity = null;
                        }
                        currentDeviceFragment.setConfig(mstatusEntity, false);
                        device_uid = mDefaultDevice.getBindDeviceData().getDev_uid();
                        deviceName.setText(SPreferences.get(getApplicationContext()).getDeviceName());

                        if (mqttManager != null && mqttManager.isConnected()) {
                            CmdInfo cmdInfo = new CmdInfo();
                            cmdInfo.setCmd("get_device_status");
                            String content = GsonUtils.toJson(cmdInfo);
                            mqttManager.publish(MqttUtils.getAppPubAllTopic(device_uid), content, false, 2);
                        }
                    }
                }
            });
            if (showDialog) {
                mTitleListDialog.show();
            }
        } else {
            Logger.ii("createListDialogView mDeviceNickNameList: " + mDeviceNickNameList);
            if (showDialog) {
                mTitleListDialog.show();
            }
        }
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the arrow's bounds are set to its
     * intrinsic size first.
     */
    private void setDeviceNameBitmap() {
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_top_arrow_down);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        deviceName.setCompoundDrawables(null, null, drawable, null);
    }

    private void resetToDefaultIcon() {
        mNavigation.getMenu().findItem(R.id.navigation_home).setIcon(R.mipmap.icon_my_home);
        mNavigation.getMenu().findItem(R.id.navigation_notifications).setIcon(R.mipmap.icon_msg);
        mNavigation.getMenu().findItem(R.id.navigation_user).setIcon(R.mipmap.icon_me);
    }

    /**
     * Pads to two digits for the date label: 7 gives 07 and 12 stays 12.
     */
    public String dataLong(int data) {
        String longs = null;
        if (data >= 10) {
            longs = String.valueOf(data);
        } else {
            longs = "0" + String.valueOf(data);
        }
        return longs;

    }

    /**
     * Reuses a pending picker. A new one starts at today's date and is placed at the bottom of the
     * window.
     */
    private void showDateDiaglog() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (mDateDialog == null) {
            mDateDialog = new DatePickerDialog(MainActivity.this, onDateSetListener, mYear, mMonth, mDay);
            Window window = mDateDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
        }
        mDateDialog.show();
    }

    /**
     * Looks up every view field and registers the click targets. It must run after setContentView
     * and before the picker, fragments or receiver touch these fields.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLoadProgress = (ProgressBar) findViewById(R.id.load_progress);
        containerSpinner = findViewById(R.id.spinner_container);
        messageTypeTextView = (TextView) findViewById(R.id.message_type_text_view);
        messageTypeRelativeLayout = (RelativeLayout) findViewById(R.id.message_type_relative_layout);
        messageDateTextView = (TextView) findViewById(R.id.message_date_text_view);
        messageDateRelativeLayout = (RelativeLayout) findViewById(R.id.message_date_relative_layout);
        messageDateArrow = (ImageView) findViewById(R.id.message_date_arrow);
        messageTypeArrow = (ImageView) findViewById(R.id.message_type_arrow);
        backButton = (ImageView) findViewById(R.id.back);
        mDeviceSetButton = (ImageView) findViewById(R.id.device_setting);
        spinnerContainerSpace1 = (LinearLayout) findViewById(R.id.spinner_container_space1);
        spinnerContainerSpace2 = (LinearLayout) findViewById(R.id.spinner_container_space2);
        messageDeviceName = (TextView) findViewById(R.id.message_device_name);
        mainTitle = (TextView) findViewById(R.id.main_title);
        deviceName = (TextView) findViewById(R.id.device_name);
        mNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        messageDeviceNameRelativeLayout = (RelativeLayout) findViewById(R.id.message_device_name_relative_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mUserIconView = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.user_icon);
        mUserNameView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name);

        messageTypeRelativeLayout.setOnClickListener(this);
        messageDateRelativeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mDeviceSetButton.setOnClickListener(this);
    }


    private void showAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Reads version_code from the remote version file and offers the APK download through
     * ShowDialog only when it is greater than the installed version; an equal or lower version
     * does nothing.
     */
    private void getVersion(final int vision) {
        OkHttpUtils.getInstance(this).post("http://download.vendor.example/version.json", new OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.ee("getVersion onFailure " + e.toString());
            }

            @Override
            public void onSuccess(JSONObject oriData) {
                Logger.ee("getVersion oriData " + oriData);
                try {
                    int updateVer = oriData.getInt("version_code");
                    Logger.ee("getVersion version_code " + updateVer);

                    if (updateVer == vision) {
                        return;
                    } else if (vision < updateVer) {
                        ShowDialog("http://download.vendor.example/app-release.apk");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    BottomNavigationView mNavigation;
    DrawerLayout mDrawerLayout;
    Toolbar mToolbar;
    FrameLayout mFragmentContainer;
    private CircleImageView mUserIconView;
    private TextView mUserNameView;
    ProgressBar mLoadProgress;

    /**
     * Starts logout. onUnSubscribeSuccess completes it, and an authentication failure reported to
     * onRequestError also logs out.
     */
    private void unSubscribe() {
        SPreferences preferences = SPreferences.get(getApplicationContext());
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();

        mController.AppUnSubscribeReq(app_uid, app_envid, token);
    }

    /**
     * Order matters: the layout before initView, stored credentials before loadDb, the MQTT
     * callback before connecting, and initFragment before any switchFrament. The netIn value then
     * decides the first page.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.ee("sdk MainActivity onCreate currentLanguage:" + LocaleLanguageUtils.getLanguageLocale(getApplicationContext()).getLanguage());
        // Starts the audio and camera permission chain. The result is not awaited; a denial later
        // finishes the activity.
        checkSelfPermissions();
        setContentView(R.layout.activity_drarolin_main);
        Logger.ee("sdk MainActivity onCreate");
        YDPreferences.init(this);
        RetrofitUtil.getInstance(this);
        YDInterfaceEntity.initSDK(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        DrarolinInterfaceEntity.initSDK(getApplicationContext());
        initView();
        Intent intent = getIntent();
        Uri data = intent.getData();
        Logger.ee("MainActivity onCreate uri:" + data);
        // A launch URI's param1 is kept in notification until a list load consumes it.
        if (data != null) {
            String url = data.toString();
            notification = data.getQueryParameter("param1");
            Logger.ee("MainActivity onCreate url:" + url + " p1:" + notification + " notification:" + notification);
        } else {
            int vision = Tools.getVersion(this);
            Logger.ee("MainActivity onCreate vision:" + vision);
        }

        // Launch values are saved to SPreferences, so other screens and later reads in this class
        // can take them from there.
        mIsNetIn = getIntent().getIntExtra("netIn", 1);
        mDrarolinDeviceName = getIntent().getStringExtra("deviceName");
        mDrarolinDeviceSn = getIntent().getStringExtra("deviceSn");
        mDrarolinIsMaster = getIntent().getBooleanExtra("isMaster", false);
        mToken = getIntent().getStringExtra("token");
        mJwtToken = getIntent().getStringExtra("jwtToken");

        SPreferences preferences = SPreferences.get(getApplicationContext());
        preferences.saveNetIn(mIsNetIn);
        preferences.saveDeviceName(mDrarolinDeviceName);
        preferences.saveDeviceSn(mDrarolinDeviceSn);
        preferences.saveIsMaster(mDrarolinIsMaster);
        preferences.saveToken(mToken);
        preferences.saveJwt(mJwtToken);

        Logger.ee("MainActivity onCreate mJwtToken present:" + (mJwtToken != null));
        if (mJwtToken != null) {
            // A JWT has three dot-separated segments. The second is decoded as URL-safe Base64 and
            // only logged; nothing else here uses it.
            String[] split = mJwtToken.split("\\.");
            if (split.length >= 3) {
                String base64Header = split[1];
                String decode = new String(Base64.decode(base64Header, Base64.URL_SAFE));
                Logger.ee("MainActivity onCreate decode:" + decode);
            }
        }
        Logger.ee("MainActivity onCreate mIsNetIn:" + mIsNetIn + " mDrarolinDeviceSn:" + mDrarolinDeviceSn + " mDrarolinDeviceName:" + mDrarolinDeviceName);
        Logger.ee("MainActivity onCreate preferences.getNetIn():" + preferences.getNetIn() + " preferences.getDeviceSn():" + preferences.getDeviceSn() + " preferences.getDeviceName():" + preferences.getDeviceName());

        EventBus.getDefault().register(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mController = new DrarolinController<DrarolinView>();
        mController.attachView(this);

        // Coloured status bar and dark status icons apply only from API 23, where the
        // light-status-bar flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            int state = getWindow().getDecorView().getSystemUiVisibility();
            // light status bar icons
            state |= 0x2000;
            getWindow().getDecorView().setSystemUiVisibility(state);
        }

        db = new DBServer(this);
        YDPreferences.init(this);

        if (mqttManager != null) {
            if (mqttManager.isConnected()) {
                mqttManager.disconnect();
            }
            mqttManager.release();
        }
        // The shared manager is taken from the application context, and this activity becomes its
        // callback, so incoming messages arrive in messageSuccess and connectComplete.
        mqttManager = MqttManager.getInstance(getApplicationContext());
        mqttManager.setMessageHandlerCallBack(this);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Logger.ee("MainActivity onCreate dm.density:" + dm.density + " dm.widthPixels:" + dm.widthPixels + " dm.heightPixels:" + dm.heightPixels);

        String phoneNumber = SPreferences.get(getApplicationContext()).getPhoneNumber();

        String userHead = SPreferences.get(getApplicationContext(), phoneNumber).getUserHead();
        String nickname = SPreferences.get(getApplicationContext(), phoneNumber).getNickname();
        mUserNameView.setText(nickname);
        if (userHead != null && !userHead.isEmpty()) {
            GlideUtils.loadShow(this, userHead, mUserIconView);
        }

        // The saved default device uid is scoped by the launch device sn, so different launch
        // devices keep separate defaults.
        sPreferencesDeviceUid = SPreferences.get(getApplicationContext(), preferences.getDeviceSn()).getDefaultDeviceUid();

        Logger.ee("MainActivity sPreferencesDeviceUid:" + sPreferencesDeviceUid);

        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        //添加navigation点击效果
        int[][] state = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unChecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        // Colours pair with the state arrays in order: unchecked items use color_999 and checked
        // items color_666. A null icon tint keeps the mipmaps' own colours, since selected tabs
        // swap to separate icons.
        int[] color = new int[]{getResources().getColor(R.color.color_999), getResources().getColor(R.color.color_666)};
        ColorStateList csl = new ColorStateList(state, color);

        mNavigation.setItemTextColor(csl);
        mNavigation.setItemIconTintList(null);

        //设置默认
        mNavigation.getMenu().getItem(0).setIcon(R.mipmap.icon_my_home_cur);

        // Built now, without showing, so loadBindList can set its position and notify it.
        createListDialogView(false);
        // Message queries always use the all-devices label as the device id.
        selectDeviceId = getResources().getString(R.string.message_all_device);
        // Five density-independent pixels in pixels; at density 3.0 that is 15 px.
        messageDeviceName.setCompoundDrawablePadding((int) (5.0f * dm.density));
        Drawable drawable = getResources().getDrawable(R.mipmap.msg_arrow_down);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        messageDeviceName.setCompoundDrawables(null, null, drawable, null);

        setTitle("");
        mainTitle.setText(preferences.getDeviceName());
        String device_name = SPreferences.get(getApplicationContext()).getDeviceName();
        if (device_name == null) {
            device_name = getResources().getString(R.string.default_device_name);
        }


        Logger.ee("MainActivity device_name:" + device_name);
        deviceName.setVisibility(View.VISIBLE);
        deviceName.setText(device_name);

        // Both ADD actions save the uid as the default for the launch sn, mark the message list
        // for reload, clear the online flag and reload with that device selected. Removal closes
        // this screen.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.dd("MainActivity BroadcastReceiver onReceive: " + intent);

                if (intent.getAction().equals(ACTION_REMOVE_AID_REQ_SUCCESS)) {
                    MainActivity.this.finish();
                } else if (intent.getAction().equals(ACTION_ADD_AID_REQ_SUCCESS)) {
                    String devUid = intent.getStringExtra("dev_uid");

                    SPreferences preferences = SPreferences.get(getApplicationContext());
                    SPreferences.get(getApplicationContext(), preferences.getDeviceSn()).saveDefaultDeviceUid(devUid);

                    first_time = true;
                    isDefaultDeviceOnline = false;

                    loadBindList(devUid, false, false, false);
                } else if (intent.getAction().equals(ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE)) {
                    String devUid = intent.getStringExtra("dev_uid");

                    SPreferences preferences = SPreferences.get(getApplicationContext());
                    SPreferences.get(getApplicationContext(), preferences.getDeviceSn()).saveDefaultDeviceUid(devUid);

                    first_time = true;
                    isDefaultDeviceOnline = false;

                    loadBindList(devUid, false, false, false);
                } else if (intent.getAction().equals(APP_CHANGE_DEVICE_NICK_NAME)) {
                    String newDeviceNickName = intent.getStringExtra("newDeviceNickName");
                    if (newDeviceNickName != null) {
                        SPreferences.get(getApplicationContext()).saveDeviceName(newDeviceNickName);
                        newDeviceNickName = SPreferences.get(getApplicationContext()).getDeviceName();
                    }
                    deviceName.setText(newDeviceNickName);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD_AID_REQ_SUCCESS);
        filter.addAction(ACTION_REMOVE_AID_REQ_SUCCESS);
        filter.addAction(ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE);
        filter.addAction(APP_CHANGE_DEVICE_NICK_NAME);
        registerReceiver(receiver, filter);

        initFragment();
        first_time = true;
        // Dispatches on the launch mode read from the netIn extra, as described for mIsNetIn.
        if (mIsNetIn == 0) {
            switchFrament(FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal());
            device_name = preferences.getDeviceName();
            showConfigWifiDialog(device_name);

        } else if (mIsNetIn == -1) {
            Intent intentQrCodeActivity = new Intent(MainActivity.this, AddYdDeviceActivity.class);
            intentQrCodeActivity.putExtra("deviceNickName", device_name);
            startActivity(intentQrCodeActivity);
            finish();
        } else if (mIsNetIn == 1) {
            loadDb();
            loadBindList(null, false, false, false);
            if (curret_fragment_index == FRAGMENT_INDEX.FRAGMENT_ADDFRIST.ordinal()) {
                showLoading();
            }
        }

    }

    private AlertDialog mInitDialog;

    /**
     * Prompts that the device has no Wi-Fi set up and, on OK, opens AddYdDeviceActivity with the
     * given nickname.
     */
    public void showConfigWifiDialog(final String device_name) {
        Dialog dialog = DialogUtil.get(this).getYdDialog(getString(R.string.yd_not_config_wifi_title),
                getString(R.string.yd_not_config_wifi_content), true, new DialogCallback() {
                    @Override
                    public void onCancelPress(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOkPress(Dialog dialog) {
                        dialog.dismiss();
                        Intent intentQrCodeActivity = new Intent(MainActivity.this, AddYdDeviceActivity.class);
                        intentQrCodeActivity.putExtra("deviceNickName", device_name);
                        startActivity(intentQrCodeActivity);
                    }
                });
        dialog.show();
    }

    @Override
    public void showLoading() {
        mLoadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadProgress.setVisibility(View.GONE);
    }

    /**
     * No-op while a poll timer exists. Every 150 seconds, starting at once, it publishes
     * get_device_status to the selected device and arms a three-second watchdog. Example: a poll
     * at t=0 whose reply is handled at 1.2 s sets isDefaultDeviceOnline, and the watchdog does
     * nothing; with no reply by 3 s, the stored config is fetched instead.
     */
    public void startQueryOnLineTimer() {
        if (mQueryOnLineTimer != null) {
            return;
        }

        mQueryOnLineTimer = new Timer();
        mQueryOnLineTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // With no selected device, the timer stops itself, and the next load or restart
                // creates a new one.
                if (mDefaultDevice == null) {
                    Logger.ee("MainActivity onCreate mQueryOnLineTime scheduleAtFixedRate(30s) mDefaultDevice = null");
                    mQueryOnLineTimer.cancel();
                    mQueryOnLineTimer = null;
                } else {
                    Logger.ee("MainActivity onCreate mQueryOnLineTime scheduleAtFixedRate(30s) mDefaultDevice != null");
                    isDefaultDeviceOnline = false;
                    isQueryOnLineFixed = true;

                    CmdInfo cmdInfo = new CmdInfo();
                    cmdInfo.setCmd("get_device_status");
                    cmdInfo.setClientId(MqttManager.getInstance(MainActivity.this).getClientId());
                    String content = GsonUtils.toJson(cmdInfo);
                    mqttManager.publish(MqttUtils.getAppPubAllTopic(mDefaultDevice.getBindDeviceData().getDev_uid()), content, false, 2);

                    // Only one watchdog runs at a time; a poll that fires while one is pending
                    // publishes without arming another.
                    if (mReplyTimer != null) {
                        return;
                    }
                    // Kept in a local so the task can check identity. If the field now holds a
                    // newer watchdog, this one does not null it.
                    final Timer replyTimer = new Timer();
                    mReplyTimer = replyTimer;
                    replyTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            replyTimer.cancel();
                            if (mReplyTimer == replyTimer) {
                                mReplyTimer = null;
                            }
                            if (!isDefaultDeviceOnline) {

                                // The offline fallback touches views and fragments, so it is moved
                                // from the timer thread to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        Logger.ee("mDefaultDevice setDeviceOnline false");
                                        adjustDeviceOfflineOrSaveElectricityMode(mDefaultDevice.getBindDeviceData().getApp_aid(), mDefaultDevice.getBindDeviceData().getDev_uid());
                                        isQueryOnLineFixed = false;
                                        if (isRefresh) {
                                            isRefresh = false;
                                            EventBus.getDefault().post(new StopRefreshEvent());
                                        }
                                    }
                                });

                            } else {
                                cancel();
                                mReplyTimer = null;
                            }
                        }
                    }, 3000);
                }
            }
        }, 0, 150000);
    }

    /**
     * Stops poll, reply, restart and load timers and ends a pending refresh. onStop, onDestroy and
     * the empty-list path call it, so polling runs only while the screen is visible.
     */
    public void cancelAllTimer() {
        if (mQueryOnLineTimer != null) {
            mQueryOnLineTimer.cancel();
            mQueryOnLineTimer = null;
        }
        if (mReplyTimer != null) {
            mReplyTimer.cancel();
            mReplyTimer = null;
        }

        if (mRestartTimer != null) {
            mRestartTimer.cancel();
            mRestartTimer = null;
        }

        if (mLoadTimer != null) {
            mLoadTimer.cancel();
            mLoadTimer = null;
        }

        if (isRefresh) {
            isRefresh = false;
            EventBus.getDefault().post(new StopRefreshEvent());
        }

    }

    /**
     * Replaces any pending load check, so only the latest list load's check runs. The task posts
     * QUERY_ALL_DEVICE_STATUS to mHandler because it fires on a timer thread.
     */
    private void startLoadTimer() {
        if (isfirstLoadTimer) {
            mDeviceSetButton.setClickable(false);
            isfirstLoadTimer = false;
        }

        if (mLoadTimer != null) {
            mLoadTimer.cancel();
            mLoadTimer = null;
        }

        mLoadTimer = new Timer();

        mLoadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                mLoadTimer = null;

                Logger.ee("MainActivity startLoadTimer start");

                mHandler.sendEmptyMessage(QUERY_ALL_DEVICE_STATUS);
            }
        }, 2000);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * MQTT payload handler. The JSON is first read as CmdInfo to find cmd, then read again as the
     * entity type for that command. State and view changes are mostly forwarded to mHandler; topic
     * is only logged by the caller's arguments and not otherwise used.
     */
    @Override
    public void messageSuccess(final String topic, final String content) {
        Logger.ee("cmdInfo msg = " + content.toString());
        CmdInfo cmdInfo = GsonUtils.fromJson(content, CmdInfo.class);
        Logger.ee("cmdInfo = " + cmdInfo.toString());

        if (cmdInfo.getCmd().equals("open_video")) {
            long createTime = cmdInfo.getCreateTime();
            // Skips when the video screen is already in front, or when createTime equals the last
            // handled video command, so a repeated delivery opens one screen.
            if (StringUtils.isForeground(getApplicationContext(), VideoActivity.class.getName())) {
                return;
            }
            if (createTime == pre_time) {
                return;
            }
            currentDeviceFragment.resetStatus(true);
            OpenVideoEntity openVideoEntity = GsonUtils.fromJson(content, OpenVideoEntity.class);

            String join_id = openVideoEntity.getJoin_id();
            String device_name = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + join_id);
            int video_uid = openVideoEntity.getVideo_uid();
            Intent intentVideo = new Intent(MainActivity.this, VideoActivity.class);
            intentVideo.putExtra("device_name", device_name);
            intentVideo.putExtra("joinId", join_id);
            intentVideo.putExtra("video_uid", video_uid);
            startActivity(intentVideo);

            pre_time = createTime;
        } else if (cmdInfo.getCmd().equals("device_status_changed")) {

            DeviceStatusChangeEntity deviceStatusEntity = GsonUtils.fromJson(content, DeviceStatusChangeEntity.class);
            DeviceStatusChangeEntity.Battery battery = deviceStatusEntity.getBattery();
            GetDeviceStatusEntity device_status = deviceStatusEntity.getDevice_status();
            DeviceStatusChangeEntity.Ring ring = deviceStatusEntity.getRing();
            deviceStatusEntity.getWifi();

            // Only the first present part is acted on, in this order: a low-battery flag, then a
            // device status, then a ring change. A battery part without the low flag falls through
            // to the status check.
            if (battery != null && battery.isBattery_low()) {
                Message message = mHandler.obtainMessage();
                message.what = LOW_BATTERY;
                message.obj = battery;
                message.sendToTarget();
            } else if (device_status != null) {
                if (mDefaultDevice != null) {
                    // Marks the selected entity online but does not set isDefaultDeviceOnline;
                    // only the GET_DEVICE_STATUS case and the online message set that flag.
                    if (device_status.getDeviceId().equals(mDefaultDevice.getBindDeviceData().getDev_uid())) {
                        mDefaultDevice.setDeviceOnline(true);
                        YDPreferences.get().saveIsDeviceOnline(SPreferences.get(getApplicationContext()).getDeviceSn(), true);
                    }
                }
                Message message = mHandler.obtainMessage();
                message.what = DEVICE_CONFIG_CHANGE;
                message.obj = device_status;
                message.sendToTarget();
            } else if (ring != null) {
                Message message = mHandler.obtainMessage();
                message.what = DEVICE_RING_CHANGE;
                message.obj = ring;
                message.sendToTarget();
            }

        } else if (cmdInfo.getCmd().equals("queryOnline")) {

            OnlineEntity onlineEntity = GsonUtils.fromJson(content, OnlineEntity.class);

            // When the device reports online, a full status is requested. The spinner appears only
            // when no timer poll is outstanding, and the flag is reset either way.
            if (onlineEntity != null && (onlineEntity.getOnline()).equals("online")) {
                if (!isQueryOnLineFixed) {
                    showLoading();
                }
                isQueryOnLineFixed = false;
                CmdInfo cmdInfod = new CmdInfo();
                cmdInfod.setCmd("get_device_status");
                cmdInfod.setClientId(MqttManager.getInstance(this).getClientId());
                String contentd = GsonUtils.toJson(cmdInfod);
                if (mqttManager != null && mqttManager.isConnected()) {
                    mqttManager.publish(MqttUtils.getAppPubAllTopic(mDefaultDevice.getBindDeviceData().getDev_uid()), contentd, false, 2);
                }
            }

        } else if (cmdInfo.getCmd().equals("get_device_status")) {

            GetDeviceStatusEntity mstatusEntity1 = GsonUtils.fromJson(content, GetDeviceStatusEntity.class);
            if (mstatusEntity1 != null) {
                Message message = mHandler.obtainMessage();
                message.what = GET_DEVICE_STATUS;
                message.obj = mstatusEntity1;
                message.sendToTarget();
            }

        } else if (cmdInfo.getCmd().equals("reset")) {

            ResetEntity resetEntity = GsonUtils.fromJson(content, ResetEntity.class);
            if (resetEntity != null) {
                Message message = mHandler.obtainMessage();
                message.what = DEVICE_RESET;
                message.obj = resetEntity;
                message.sendToTarget();
            }

        } else if (cmdInfo.getCmd().equals("video_uid")) {
            Logger.dd("device video: msg = " + content);
            VideoUidEntity videoUidEntity = GsonUtils.fromJson(content, VideoUidEntity.class);
            int video_Uid = videoUidEntity.getUid();
            Logger.dd("device video: video_Uid = " + video_Uid);
            // Rebroadcasts the device's video uid under a fixed action for a video screen
            // listening for it.
            Intent intent = new Intent("drarolin.com.wukong.video.uid");
            intent.putExtra("video_uid", video_Uid);
            sendBroadcast(intent);
        } else if (cmdInfo.getCmd().equals("audio_call")) {
            Logger.dd("device audio_call: msg = " + content);
            // Opens the call screen with the caller's nickname, its join_id as dev_uid, the audio
            // uid and the selected device.
            first_time = true;

            AudioEntity audioEntity = GsonUtils.fromJson(content, AudioEntity.class);
            String join_id = audioEntity.getJoin_id();
            String device_name = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + join_id);
            int audio_uid = audioEntity.getAudio_uid();

            Intent intent = new Intent(MainActivity.this, AudioActivity.class);
            intent.putExtra("device_name", device_name);
            intent.putExtra("dev_uid", join_id);
            intent.putExtra("_uid", audio_uid);
            intent.putExtra("device_status", mDefaultDevice);
            startActivity(intent);
        } else if ("set_device_setting".equals(cmdInfo.getCmd())) {
            SetDeviceSettingEntity setDeviceSettingEntity = GsonUtils.fromJson(content, SetDeviceSettingEntity.class);
            if (setDeviceSettingEntity != null) {
                Message message = mHandler.obtainMessage();
                message.what = SET_DEVICE_STATUS;
                message.obj = setDeviceSettingEntity;
                message.sendToTarget();
            }

        } else if ("close_socket".equals(cmdInfo.getCmd())) {
            EventBus.getDefault().post(new CloseSocketEvent());

        } else if (cmdInfo.getCmd().equals("alarm")) {
            Logger.dd("device alarm: msg = " + content);
            first_time = true;

            AlarmEntity alarm = GsonUtils.fromJson(content, AlarmEntity.class);
            String type = alarm.getType();
            String mode = alarm.getMode();
            String url = alarm.getUrl();
            String from = alarm.getFrom();
            long createTime = alarm.getCreateTime();
            String devUid = alarm.getDevUid();

            String device_name = "";
            if (devUid != null) {
                device_name = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + devUid);
            }

            Logger.dd("adjust AlarmActivity isForeground");
            // When the alarm screen is in front, a RING alarm is passed to it as a RingEvent
            // instead of opening a new screen. Otherwise a RING alarm opens AlarmActivity only
            // when createTime is non-zero and differs from the last one; for example, a second
            // alarm with time 42 after one with 42 is skipped. Other modes are ignored.
            if (StringUtils.isForeground(getApplicationContext(), AlarmActivity.class.getName()) && mode.equals("RING")) {
                Logger.dd("AlarmActivity isForeground true");
                EventBus.getDefault().post(new RingEvent(alarm.getUrl(), createTime));
            } else {
                if (mode.equals("RING")) {
                    Logger.dd("AlarmActivity isForeground false");
                    if (createTime != 0 && createTime != preCreateTime) {
                        Intent intent = new Intent(MainActivity.this, AlarmActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("mode", mode);
                        intent.putExtra("url", url);
                        intent.putExtra("createTime", createTime);
                        intent.putExtra("from", from);
                        intent.putExtra("device_name", device_name);
                        intent.putExtra("devUid", devUid);
                        intent.putExtra("device_status", mDefaultDevice);
                        Logger.dd("AlarmEntity: type="
                                + type + " mode=" + mode + " url=" + url + " from=" + from);

                        startActivity(intent);
                    }
                    preCreateTime = createTime;
                }
            }

        } else if (cmdInfo.getCmd().equals("control_device")) {

            AppControlDevice appControlDevice = GsonUtils.fromJson(content, AppControlDevice.class);
            Message message = mHandler.obtainMessage();
            message.what = DEVICE_CONTROLLER;
            message.obj = appControlDevice;
            message.sendToTarget();

        } else if (cmdInfo.getCmd().equals("control_reply")) {

            ControlReplyEvent controlReplyEvent = new ControlReplyEvent();
            controlReplyEvent.setType("2");
            EventBus.getDefault().post(controlReplyEvent);

        } else if (cmdInfo.getCmd().equals("online")) {
            Logger.dd("MainActivity messageSuccess online");
            isDefaultDeviceOnline = true;
            mDefaultDevice.setDeviceOnline(true);
            YDPreferences.get().saveIsDeviceOnline(SPreferences.get(getApplicationContext()).getDeviceSn(), true);

        } else if (cmdInfo.getCmd().equals("offline")) {
            Logger.dd("MainActivity messageSuccess offline");
            isDefaultDeviceOnline = false;
            mDefaultDevice.setDeviceOnline(false);
            YDPreferences.get().saveIsDeviceOnline(SPreferences.get(getApplicationContext()).getDeviceSn(), false);

        } else if (cmdInfo.getCmd().equals("remove_account")) {
            Logger.dd("MainActivity messageSuccess remove_account");
            //解绑
            first_time = true;

            AppRemoveSharedDeviceEntity appRemoveSharedDeviceEntity = GsonUtils.fromJson(content, AppRemoveSharedDeviceEntity.class);
            String app_uid = appRemoveSharedDeviceEntity.getAppUid();

            String app_uuid = YDPreferences.get().getAppUid();

            if (!app_uid.equals(app_uuid)) {
                return;
            }

            String dev_uid = appRemoveSharedDeviceEntity.getDevUid();

            String device_name = "";
            if (dev_uid != null) {
                String nickName = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + dev_uid);
                if (nickName != null) {
                    device_name = nickName;
                }
            }

            if (mqttManager != null && mqttManager.isConnected()) {
                if (mDefaultDevice != null) {
                    mqttManager.unSubscribeMsg(MqttUtils.getAppSubTopic(dev_uid));
                    mqttManager.unSubscribeMsg(MqttUtils.getAppSubAppTopic(dev_uid, MqttManager.getInstance(getApplicationContext()).getClientId()));

                }
            }

            loadBindList(null, true, false, false);

            Dialog dialog = DialogUtil.get(this).getDialog(getString(R.string.your) + device_name + getString(R.string.has_been_removed), false, new DialogCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        } else if (cmdInfo.getCmd().equals("UpdateDevice")) {
            Logger.dd("MainActivity messageSuccess UpdateDevice");
            AppUpdateDevice appUpdateDevice = GsonUtils.fromJson(content, AppUpdateDevice.class);

            Message message = mHandler.obtainMessage();
            message.what = UPDATE_DEVICE;
            message.obj = appUpdateDevice;
            message.sendToTarget();
        } else if (cmdInfo.getCmd().equals("UpdateVersionUpload")) {
            Logger.dd("MainActivity messageSuccess UpdateVersionUpload");
            AppUpdateVersionUpload appUpdateVersionUpload = GsonUtils.fromJson(content, AppUpdateVersionUpload.class);
            Logger.dd("MainActivity messageSuccess UpdateVersionUpload updateVersionUpload:" + appUpdateVersionUpload.toString());

            Message message = mHandler.obtainMessage();
            message.what = UPDATE_VERSION_UPLOAD;
            message.obj = appUpdateVersionUpload;
            message.sendToTarget();
        }

    }

    /**
     * deviceNameArray and deviceUidArray carry a leading all-devices slot. deviceNickNameArray has
     * none, so its index matches mDeviceList. loadBindList and GET_DEVICE_STATUS rebuild them.
     */
    private String[] deviceNameArray = {};
    private String[] deviceUidArray = {};
    private String[] deviceNickNameArray = {};

    private List<String> mDeviceNickNameList = new ArrayList<>();
    /**
     * Last known status of the selected device, null while it is offline or unknown. It is passed
     * to SettingsActivity and updated by status and settings replies.
     */
    private GetDeviceStatusEntity mstatusEntity;

    /**
     * Adds all five fragments hidden in one transaction. The fragments array order is what
     * FRAGMENT_INDEX ordinals refer to; the add order of user and found differs but plays no part
     * in indexing.
     */
    private void initFragment() {
        addFristDeviceFragment = AddFristDeviceFragment.newInstance(getString(R.string.addFristDevice),"");
        currentDeviceFragment = CurrentDeviceFragment.newInstance(getString(R.string.currentDevice),"");
        messageFragment = MessageFragment.newInstance(1);
        userFragment = UserFragment.newInstance(0);
        foundFragment = FoundFragment.newInstance(getString(R.string.found), "");

        fragments = new Fragment[]{
                addFristDeviceFragment,
                currentDeviceFragment,
                messageFragment,
                foundFragment,
                userFragment
        };
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, addFristDeviceFragment);
        transaction.add(R.id.fragment_container, currentDeviceFragment);
        transaction.add(R.id.fragment_container, messageFragment);
        transaction.add(R.id.fragment_container, userFragment);
        transaction.add(R.id.fragment_container, foundFragment);
        for (Fragment f : fragments) {
            transaction.hide(f);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Restyles NavigationView separators by reaching its internal presenter and menu view through
     * reflection. Each SeparatorViewHolder that attaches, including recycled ones, gets its first
     * child recoloured and resized to height. A missing field is printed and nothing changes.
     */
    public static void setMenuLine(NavigationView navigationView, final int color, final int height) {
        try {
            Logger.dd("MainActivity setMenuLine onChildViewAttachedToWindow height: " + height);
            Field fMenuPresenter;
            Class<? extends NavigationView> clsNavigationView;
            Class clsMenuPresenter;
            Field fDriver;
            clsNavigationView = navigationView.getClass();
            fMenuPresenter = clsNavigationView.getDeclaredField("presenter");
            if (fMenuPresenter == null) {
                fMenuPresenter = clsNavigationView.getDeclaredField("mPresenter");
            }
            if (fMenuPresenter == null) {
                return;
            }
            fMenuPresenter.setAccessible(true);
            com.google.android.material.internal.NavigationMenuPresenter mPresenter;
            mPresenter = (com.google.android.material.internal.NavigationMenuPresenter) fMenuPresenter.get(navigationView);
            clsMenuPresenter = mPresenter.getClass();
            fDriver = clsMenuPresenter.getDeclaredField("menuView");
            if (fDriver == null) {
                fDriver = clsNavigationView.getDeclaredField("mMenuView");
            }
            if (fDriver == null)
                return;
            fDriver.setAccessible(true);
            final NavigationMenuView mMenuView;
            mMenuView = (NavigationMenuView) fDriver.get(mPresenter);
            mMenuView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    Logger.dd("MainActivity setMenuLine onChildViewAttachedToWindow view: " + view);
                    RecyclerView.ViewHolder holder = mMenuView.getChildViewHolder(view);
                    if (holder != null && "SeparatorViewHolder".equals(holder.getClass().getSimpleName())) {
                        if (holder.itemView != null && holder.itemView instanceof FrameLayout) {
                            View line = ((FrameLayout) holder.itemView).getChildAt(0);
                            line.setBackgroundColor(color);
                            line.getLayoutParams().height = height;
                            line.setLayoutParams(line.getLayoutParams());
                        }
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio granted leads to the camera request. A denied or empty result for either permission
     * finishes the activity, so it stays open only with both.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Logger.dd("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA);
                } else {
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_CAMERA: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Drawer actions. Log upload needs a selected device and the master flag; quit asks first and
     * then starts logout. The drawer closes after any item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_add_device) {
            Intent intent = new Intent(MainActivity.this, AddDeviceActivity.class);
            if (mDefaultDevice != null) {
                intent.putExtra("device_data", mDefaultDevice.getBindDeviceData().getDev_uid());
            }
            startActivity(intent);
        } else if (id == R.id.nav_scan) {
            // Default scan settings; results arrive in callback.
            QrConfig zxingConfig = new QrConfig.Builder()
                    .create();//设置自定义的zxing配置参数，不传就用默认
            QrManager manager = QrManager.getInstance();
            manager.init(zxingConfig);
            manager.startScan(this, callback);
        } else if (id == R.id.nav_help) {
            Intent instruction = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(instruction);
        } else if (id == R.id.nav_password) {
            Intent intent = new Intent(MainActivity.this, ChangePasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_clean) {

            Dialog dialog = DialogUtil.get(this).getDialog(getString(R.string.clear_app_text), true, new DialogCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog) {
                    dialog.dismiss();
                    clearLocalCache();
                }
            });

            dialog.show();
        } else if (id == R.id.nav_upload) {
            if (mDefaultDevice != null) {
                if (SPreferences.get(getApplicationContext()).getIsMaster()) {
                    uploadDeviceLog();
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.not_main_account), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.message_no_device), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_about) {
            showAbout();
        } else if (id == R.id.nav_quit) {
            Dialog dialog = DialogUtil.get(this).getDialog(getString(R.string.quit_app_text), true, new DialogCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog) {
                    dialog.dismiss();
                    unSubscribe();
                }
            });

            dialog.show();
        }
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Publishes a control_device command of type 3 with this client id to the selected device. The
     * reply comes back as control_device and is shown by the DEVICE_CONTROLLER case. Nothing is
     * sent while disconnected.
     */
    private void uploadDeviceLog() {
        AppControlDevice appControlDevice = new AppControlDevice();
        appControlDevice.setCmd("control_device");
        appControlDevice.setControl_type(3);
        appControlDevice.setClientId(MqttManager.getInstance(this).getClientId());

        String content = GsonUtils.toJson(appControlDevice);
        if (mDefaultDevice != null) {
            if (mqttManager != null && mqttManager.isConnected()) {
                MqttManager.getInstance(getApplicationContext()).publish(MqttUtils.getAppPubAllTopic(mDefaultDevice.getBindDeviceData().getDev_uid()), content, false, 2);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-registers with EventBus when needed and reconnects MQTT. Since onStop cancelled the
     * timers, polling resumes 30 seconds later when a device is selected.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.dd("MainActivity onRestart loadDb()...");

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadDb();

        if (mQueryOnLineTimer == null && mDefaultDevice != null) {
            if (mRestartTimer != null) {
                mRestartTimer.cancel();
                mRestartTimer = null;
            }

            mRestartTimer = new Timer();

            mRestartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mRestartTimer.cancel();
                    mRestartTimer = null;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.dd("MainActivity onRestart startQueryOnLineTimer()...");
                            startQueryOnLineTimer();
                        }
                    });
                }
            }, 30000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.ee("MainActivity onStop");
        cancelAllTimer();
    }

    /**
     * Writes nothing to outState and does not call super, so the framework saves no view or
     * fragment state for this activity.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.ii("outState:" + outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.attachView(this);
    }

    /**
     * Releases timers, dialogs and the database. Removing pending handler messages stops queued
     * updates from running after teardown, and the receiver and EventBus registrations are undone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.ee("MainActivity onDestroy");
        cancelAllTimer();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        if (lowBatteryDialog != null) {
            if (lowBatteryDialog.isShowing()) {
                lowBatteryDialog.dismiss();
                lowBatteryDialog = null;
            }
        }
        if (db != null) {
            db.close();
            db = null;
        }
        EventBus.getDefault().unregister(this);
        mController.detachView();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, closing the drawer or finishing, so onBackPressed is not
        // reached from this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Logger.ee("settings clicked");
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            Logger.ee("back clicked");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(DummyContent.DummyItem item) {

    }

    /**
     * Marks the item read in whichever list is visible. Video and image items open their viewers
     * with path and upload time; other file types stop after marking.
     */
    @Override
    public void onListFragmentInteraction(int position, MessageContent.MesssageItem messssageItem) {
        Logger.ii("onListFragmentInteraction position:" + position + " item:" + messssageItem);
        if (messageFragment.isVisible()) {
            messageFragment.setFileInfoHasRead(position, messssageItem);
        } else {
            currentDeviceFragment.setFileInfoHasRead(position, messssageItem);
        }
        Intent mintent = new Intent();
        if (messssageItem.file_type.equals("video")) {
            mintent = new Intent(MainActivity.this, CatVideoActivity.class);
        } else if (messssageItem.file_type.equals("image")) {
            mintent = new Intent(MainActivity.this, CatFileActivity.class);
        } else {
            return;
        }
        mintent.putExtra("file_url", messssageItem.path);
        mintent.putExtra("upload_time", messssageItem.upload_time);
        startActivity(mintent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(UserIconEvent event) {
        String avatar = event.getAvatar();
        String phoneNumber = SPreferences.get(this).getPhoneNumber();
        Logger.ii("change avatar: " + avatar);
        SPreferences.get(this, phoneNumber).saveUserHead(avatar);
        GlideUtils.loadShow(this, avatar, mUserIconView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameSynEvent(NickNameEvent event) {
        String nickName = event.getNickName();
        String phoneNumber = SPreferences.get(this).getPhoneNumber();
        Logger.ii("change nickName: " + nickName);
        SPreferences.get(this, phoneNumber).saveNickname(nickName);
        mUserNameView.setText(nickName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(RefreshEvent event) {
        Logger.dd("MainActivity onDataSynEvent RefreshEvent");
        isRefresh = true;
        loadDb();
        loadBindList(mDefaultDevice.getBindDeviceData().getDev_uid(), false, true, true);
    }

    @Override
    public void onUnSubscribeSuccess(BaseAppEntity baseAppEntity) {
        Logger.ee("onUnSubscribeSuccess baseAppEntity.toString():" + baseAppEntity.toString());

        SPreferences.get(getApplicationContext()).saveLoginStatus(0);
        if (mQueryOnLineTimer != null) {
            mQueryOnLineTimer.cancel();
            mQueryOnLineTimer = null;
            Logger.dd("MainActivity unSubscribe release mQueryOnLineTimer");
        }

        if (mReplyTimer != null) {
            mReplyTimer.cancel();
            mReplyTimer = null;
            Logger.dd("MainActivity unSubscribe release mReplyTimer");
        }

        if (mqttManager != null) {
            if (mqttManager.isConnected()) {
                mqttManager.disconnect();
            }
            mqttManager.release();
        }
        String deviceAk = SPreferences.get(getApplicationContext()).getAppAk();
        String deviceSk = SPreferences.get(getApplicationContext()).getAppSk();
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = StringUtils.get_bit_string(6);
        String signature = StringUtils.sign(deviceSk, timestamp, nonce);
        String alias = android.os.Build.BRAND;
        mController.AppReg(deviceAk, timestamp, nonce, signature, alias, "Android");

        finish();
    }

    @Override
    public void onRequestError(String error, String interfaceType) {
        // An authentication failure on unsubscribe still logs out. Share failures show the
        // bind-failed toast, and codes 1000 and 1100 map to their error strings; other errors are
        // silent.
        if (interfaceType.equals("AppUnSubscribeReq") && error.contains("Auth fail")) {
            SPreferences.get(getApplicationContext()).saveLoginStatus(0);
            finish();
        } else if (interfaceType.equals("AppReceiveShareReq") || interfaceType.equals("AppReceiveShareNumReq")) {
            Toast.makeText(this, getResources().getString(R.string.bind_share_device_failed), Toast.LENGTH_LONG).show();
        } else {
            if (error.equals("1000")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ec_invalid_input), Toast.LENGTH_SHORT).show();

            } else if (error.equals("1100")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ec_db_op_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void connectComplete(boolean reconnect, String serverUri) {
        Logger.ee("mqtt connectComplete serverURI = " + serverUri + " reconnect = " + reconnect + " subscribeMsg start...");
        for (DeviceEntity deviceEntity : mDeviceList) {
            if (mqttManager != null && mqttManager.isConnected()) {
                mqttManager.subscribeMsg(MqttUtils.getAppSubTopic(deviceEntity.getBindDeviceData().getDev_uid()), 2);
                mqttManager.subscribeMsg(MqttUtils.getAppSubAppTopic(deviceEntity.getBindDeviceData().getDev_uid(), MqttManager.getInstance(getApplicationContext()).getClientId()), 2);
            }
        }

        if (mDefaultDevice != null) {
            CmdInfo infoEntity = new CmdInfo();
            infoEntity.setCmd("get_device_status");
            infoEntity.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
            String content = GsonUtils.toJson(infoEntity);
            mqttManager.publish(MqttUtils.getAppPubAllTopic(mDefaultDevice.getBindDeviceData().getDev_uid()), content, false, 2);
        }
    }

    @Override
    public void onAppReceiveShareNumReqSuccess(AppReceiveShareNumEntity appReceiveShareNumEntity) {
        if (appReceiveShareNumEntity != null) {
            Logger.ee("onAppReceiveShareNumReqSuccess " + appReceiveShareNumEntity.toString());

            AppReceiveShareNumEntity.Content content = appReceiveShareNumEntity.getContent();
            String dev_uid = content.getDev_uid();
            String aid = content.getAid();

            Toast.makeText(getApplicationContext(), dev_uid + getResources().getString(R.string.add_device_success), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(MainActivity.ACTION_ADD_AID_REQ_SUCCESS);
            intent.putExtra("dev_uid", dev_uid);
            sendBroadcast(intent);
        }


    }

    @Override
    public void onAppReceiveShareReqSuccess(AppReceiveShareEntity appReceiveShareEntity) {
        if (appReceiveShareEntity != null) {
            Logger.ee("onAppReceiveShareReqSuccess " + appReceiveShareEntity.toString());

            AppReceiveShareEntity.Content content = appReceiveShareEntity.getContent();
            String dev_uid = content.getDev_uid();
            String aid = content.getAid();

            Toast.makeText(getApplicationContext(), dev_uid + getResources().getString(R.string.add_device_success), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(MainActivity.ACTION_ADD_AID_REQ_SUCCESS);
            intent.putExtra("dev_uid", dev_uid);
            sendBroadcast(intent);
        }

    }

    @Override
    public void onRegSuccess(BaseAppEntity baseAppEntity) {
        RegEntity regEntity = (RegEntity) baseAppEntity;

        if (regEntity != null) {
            Logger.ii("onRegSuccess " + regEntity.toString());

            SPreferences preferences = SPreferences.get(getApplicationContext());

            String app_uid = regEntity.getContent().getApp_uid();
            String app_envid = regEntity.getContent().getApp_envid();
            preferences.saveAppUid(app_uid);
            preferences.saveAppEnvid(app_envid);
        }

    }
}
