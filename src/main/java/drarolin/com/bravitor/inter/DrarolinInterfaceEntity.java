/*
 * Static-singleton facade for the phone-side device SDK. initSDK must run first, because it stores
 * the Context that every other method uses and brings up the preferences, MQTT manager, Retrofit
 * helper, YD SDK, worker thread and WeChat registration. Account and sharing calls check their
 * tokens and ids, then hand off to one DrarolinController, whose results come back through the
 * view callbacks passed in. Lock linking, alarm-capture settings, online queries and service
 * shutdown are instead sent as broadcasts limited to this app's package, and showDrarolinView
 * opens MainActivity with the device details as extras.
 */
package drarolin.com.bravitor.inter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.StrictMode;
import android.util.Base64;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.RetrofitUtil;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDInterfaceEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppReceiveShareReqView;
import com.drarolin.net.library.phone.view.AppSubscribeReqView;
import com.drarolin.net.library.phone.view.AppUnSubscribeReqView;
import com.drarolin.net.library.phone.view.DeleteDrarolinDeviceView;
import com.drarolin.net.library.phone.view.DeleteShareDrarolinView;
import com.drarolin.net.library.phone.view.GetDrarolinShareUserView;
import com.drarolin.net.library.phone.view.OnCatMessageArriveListener;
import com.drarolin.net.library.phone.view.ShareDrarolinDeviceView;
import com.drarolin.net.library.phone.view.SocketConnectionListener;
import com.drarolin.net.library.phone.view.UpdateDrarolinNameView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drarolin.com.bravitor.MainActivity;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.sw.WorkerThread;

import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

public class DrarolinInterfaceEntity {
    /**
     * Created at most once by initSDK and returned by every later call to it.
     */
    private static DrarolinInterfaceEntity mInstance;
    /**
     * Overwritten on every initSDK call, even when the instance already exists, so the most recent
     * Context is the one all methods use.
     */
    private static Context mContext;
    /**
     * Shared process-wide and created only once by initWorkerThread; later SDK initialisations
     * reuse it.
     */
    private static WorkerThread mWorkerThread;
    private static MqttManager mMqttManager;
    private final DrarolinController<DrarolinView> mDrarolinController = new DrarolinController<>();
    private OnCatMessageArriveListener mMqttListener;
    private SocketConnectionListener mSocketListener;
    private List<DeviceEntity> mDevices;
    /**
     * Broadcast actions used as intent actions below. Receivers must register for these exact
     * strings, and the "cmd" extra tells apart requests that share an action.
     */
    private static final String STOP_DRAROLIN_SERVICE = "stop_drarolin_service";
    private static final String RELATE_OR_UNLOCK = "relate_or_unlock";
    private static final String QUERY_DEVICE_ONLINE = "query_device_online";
    private static final String QUERY_ALARM_EVENT_CAPTURE = "query_alarm_event_capture";

    private DrarolinInterfaceEntity() {}

    /**
     * Returns true when at least one argument is null or empty, and false for zero arguments. The
     * loop does not stop early, but the result is the same as stopping at the first bad value.
     */
    private boolean checkParamsInvalid(String... params) {
        boolean isEmpty = false;
        for (String value : params) {
            if (value == null || value.isEmpty()) {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
     * Throws when there is no controller and otherwise returns false, so callers only use it for
     * the throw, never for the return value.
     */
    private boolean checkSDKInvalid() {
        if (mDrarolinController == null) {
            throw new RuntimeException("DrarolinInterfaceEntity is not init");
        }
        return false;
    }

    public static WorkerThread getWorkerThread() {
        return mWorkerThread;
    }


    /**
     * Sets the locale on the shared Resources configuration and applies it with
     * updateConfiguration, so later resource lookups through mContext resolve for that locale.
     */
    private void initLocaleLanguage(Locale locale) {
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Context, preferences and subsystems are set up again on every call; only the instance
     * creation is guarded by the null check and class lock.
     */
    public static DrarolinInterfaceEntity initSDK(final Context mContext) {
        DrarolinInterfaceEntity.mContext = mContext;
        if (mInstance == null) {
            synchronized (DrarolinInterfaceEntity.class) {
                if (mInstance == null) {
                    mInstance = new DrarolinInterfaceEntity();
                }
            }
        }

        YDPreferences.init(mContext);
        mMqttManager = MqttManager.getInstance(DrarolinInterfaceEntity.mContext);
        RetrofitUtil.getInstance(DrarolinInterfaceEntity.mContext);
        YDInterfaceEntity.initSDK(DrarolinInterfaceEntity.mContext);
        // Runs after the Retrofit and YD SDK setup, and uses the Context stored above to build the
        // thread.
        initWorkerThread();

        // The VM policy is built from a fresh builder and installed process-wide.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        registerToWx();
        return mInstance;
    }

    /**
     * Synchronized on the class, so concurrent callers cannot create two threads. start is called
     * before waitForReady, so the thread is running before the wait.
     */
    public static synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            Logger.ee("mWorkerThread = null");
            DrarolinInterfaceEntity.mWorkerThread = new WorkerThread(mContext);
            mWorkerThread.start();
            mWorkerThread.waitForReady();
        }
    }

    /**
     * Creates a WeChat API handle on the stored Context and registers the app id with it. This
     * needs mContext, so it runs at the end of initSDK.
     */
    private static void registerToWx() {
        //初始化微信api
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", false);
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Only null is rejected; empty serial numbers are still broadcast. Linking and unlinking share
     * RELATE_OR_UNLOCK and differ only in the "cmd" extra, here "WithLock".
     */
    public void RelateYDLock(String lock_sn, String device_sn) {
        if (lock_sn == null || device_sn == null) {
            throw new RuntimeException("the lock_sn or device_sn is NULL");
        }
        Intent intent = new Intent(RELATE_OR_UNLOCK);
        intent.putExtra("cmd", "WithLock");
        intent.putExtra("lock_sn", lock_sn);
        intent.putExtra("device_sn", device_sn);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Same broadcast as RelateYDLock, but with cmd "CancelWithLock", so one receiver must branch
     * on that extra.
     */
    public void CancelYDLock(String lock_sn, String device_sn) {
        if (lock_sn == null || device_sn == null) {
            throw new RuntimeException("the lock_sn or device_sn is NULL");
        }
        Intent intent = new Intent(RELATE_OR_UNLOCK);
        intent.putExtra("cmd", "CancelWithLock");
        intent.putExtra("lock_sn", lock_sn);
        intent.putExtra("device_sn", device_sn);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Despite the name, returns nothing. It broadcasts a "ConfigAutoPir" command carrying both
     * flags for the given device, and only device_sn is checked for null.
     */
    public void isAlarmEventCapture(String device_sn, Boolean isAutoPir, Boolean isEventPic) {
        if (device_sn == null) {
            throw new RuntimeException("the device_sn is NULL");
        }
        Intent intent = new Intent(QUERY_ALARM_EVENT_CAPTURE);
        intent.putExtra("cmd", "ConfigAutoPir");
        intent.putExtra("device_sn", device_sn);
        intent.putExtra("isAutoPir", isAutoPir);
        intent.putExtra("isEventPic", isEventPic);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Example: for "abc-12345" the master part is "12345". For "a-b-c" it is "b-c", because only
     * the first '-' splits. With no '-', indexOf gives -1, so the whole id is compared with the
     * account.
     */
    public boolean isMasterAccount(String deviceID, String account) {
        if (deviceID == null) {
            throw new RuntimeException("this device is a invalid device , deviceId is NULL");
        }
        if (account == null) {
            throw new RuntimeException("this account exception , account aid is NULL");
        }
        // the master account id follows the first '-' of the device id
        String ydMaster = deviceID.substring(deviceID.indexOf("-") + 1, deviceID.length());
        if (ydMaster.equals(account)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The answer is not returned here. The broadcast carries only device_sn and no "cmd" extra,
     * and the reply has to come from whatever handles QUERY_DEVICE_ONLINE.
     */
    public void isDeviceOnline(String device_sn) {
        if (device_sn == null) {
            throw new RuntimeException("this device is a invalid sn , sn is NULL");
        }
        Intent intent = new Intent(QUERY_DEVICE_ONLINE);
        intent.putExtra("device_sn", device_sn);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /*****************************************************  drarolin  *******************************************************/

    /* login YD account server */
    public void login(String environment, AppSubscribeReqView view, boolean isYdServer) {
        // Throws before the login request or any preference write if the controller is missing.
        checkSDKInvalid();
        mDrarolinController.loginYD(environment, view);
        RetrofitUtil.getInstance().setmYdServer(isYdServer);
        // the account is the user's phone number, which the cat-eye screens read back
        SPreferences.get(mContext).savePhoneNumber(environment);
    }

    /**
     * Needs the token and both ids saved in YDPreferences by an earlier login; if any is null or
     * empty, it throws before any logout request is made.
     */
    public void loginOut(AppUnSubscribeReqView view) {
        String jwtToken;
        String uid;
        String aid;
        checkSDKInvalid();
        jwtToken = YDPreferences.get().getToken();
        aid = YDPreferences.get().getAppUid();
        uid = YDPreferences.get().getAppEnvid();
        if (checkParamsInvalid(jwtToken, aid, uid)) {
            throw new RuntimeException("please check the account's login status");
        }
        mDrarolinController.YDLogOut(aid, uid, jwtToken, view);
    }

    public void attach(DrarolinView view) {
        checkSDKInvalid();
        mDrarolinController.attachView(view);
    }

    /**
     * Both null and empty device names throw, after the token and id checks.
     */
    public void updateCatDeviceName(String jwtToken, String deviceId, String deviceName, UpdateDrarolinNameView view) {
        checkSDKInvalid();
        if (checkParamsInvalid(jwtToken, deviceId)) {
            throw new RuntimeException("please check the account's login status");
        }
        if (deviceName == null) {
            throw new RuntimeException("please check the DeviceName is empty");
        } else if (deviceName.isEmpty()) {
            throw new RuntimeException("please check the DeviceName is empty");
        }
        mDrarolinController.updateDeviceName(jwtToken, deviceId, deviceName, view);
    }

    public void deleteDrarolinDevice(String jwtToken, String deviceId, DeleteDrarolinDeviceView view) {
        checkSDKInvalid();
        if (checkParamsInvalid(jwtToken, deviceId)) {
            throw new RuntimeException("please check the account's login status");
        }
        mDrarolinController.deleteDrarolinDevice(jwtToken, deviceId, view);
    }

    /**
     * The token and device id are checked first, then userId, which must be neither null nor empty
     * before the share request goes to the controller.
     */
    public void shareDrarolinDevice(String jwtToken, String deviceId, String userId, ShareDrarolinDeviceView view) {
        checkSDKInvalid();
        if (checkParamsInvalid(jwtToken, deviceId)) {
            throw new RuntimeException("please check the account's login status");
        }
        if (userId == null) {
            throw new RuntimeException("please check the phoneNumber is empty");
        } else if (userId.isEmpty()) {
            throw new RuntimeException("please check the DeviceName is empty");
        }
        mDrarolinController.shareDrarolinDevice(jwtToken, deviceId, userId, view);
    }

    public void deleteDrarolinShare(String jwtToken, String deviceId, String userId, DeleteShareDrarolinView view) {
        checkSDKInvalid();
        if (checkParamsInvalid(jwtToken, deviceId)) {
            throw new RuntimeException("please check the account's login status");
        }
        if (userId == null) {
            throw new RuntimeException("please check the phoneNumber is empty");
        } else if (userId.isEmpty()) {
            throw new RuntimeException("please check the DeviceName is empty");
        }
        mDrarolinController.deleteDrarolinShare(jwtToken, deviceId, userId, view);
    }

    /**
     * The result list arrives through the view callback, not a return value.
     */
    public void getDrarolinShareUser(String jwtToken, String deviceId, GetDrarolinShareUserView view) {
        checkSDKInvalid();
        if (checkParamsInvalid(jwtToken, deviceId)) {
            throw new RuntimeException("please check the account's login status");
        }
        mDrarolinController.getDrarolinShareUser(jwtToken, deviceId, view);
    }

    /**
     * Joining by QR code needs a stored login, just like logout.
     */
    public void joinCatDeviceSharePublicByQrCode(String qrCode, AppReceiveShareReqView view) {
        checkSDKInvalid();

        String jwtToken = YDPreferences.get().getToken();
        String aid = YDPreferences.get().getAppUid();
        String envId = YDPreferences.get().getAppEnvid();
        if (checkParamsInvalid(jwtToken, aid, envId)) {
            throw new RuntimeException("please check the account's login status");
        }
        // The code is URL-decoded first, so escaped Base64 characters such as '+' and '/' are
        // restored. It is then Base64-decoded with default flags and turned into text with the
        // platform charset.
        qrCode = URLDecoder.decode(qrCode );
        byte[] result = Base64.decode(qrCode, 0);
        String result_ = new String(result);
        // Keeps everything from seven characters after the first '?', dropping the '?' and the six
        // characters that follow it. For example, a '?' at index 10 starts the substring at 17.
        // A code without a '?', or too short to hold the six characters after it, is rejected.
        int index = result_.indexOf("?");
        if (index < 0 || index + 7 > result_.length()) {
            throw new RuntimeException("please check the qrCode is invalid");
        }
        String substring = result_.substring(index + 7, result_.length());
        Logger.ii("result_ = "+result_+" substring = "+substring);
        // Sent in "barcode" mode with the number slot null and the extracted text as the code.
        mDrarolinController.AppReceiveShareReq(aid, envId, jwtToken, "barcode", null, substring, view);
    }

    /**
     * Unlike the QR path, the number is passed as given with no null or format check, in "num"
     * mode with the code slot null.
     */
    public void joinCatDeviceSharePublicByNumber(String number, AppReceiveShareReqView view) {
        checkSDKInvalid();

        String jwtToken = YDPreferences.get().getToken();
        String aid = YDPreferences.get().getAppUid();
        String envId = YDPreferences.get().getAppEnvid();
        if (checkParamsInvalid(jwtToken, aid, envId)) {
            throw new RuntimeException("please check the account's login status");
        }
        mDrarolinController.AppReceiveShareNumReq(aid, envId, jwtToken, "num", number, null, view);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and starting an
     * activity from a non-Activity context without it makes Android throw.
     */
    public void showDrarolinView(String jwtToken, String token, String deviceSn, String deviceName, int netIn, boolean isMaster) {
        Intent mIntent = new Intent(mContext, MainActivity.class);
        mIntent.putExtra("jwtToken", jwtToken);
        mIntent.putExtra("token", token);
        mIntent.putExtra("netIn", netIn);
        mIntent.putExtra("deviceName", deviceName);
        mIntent.putExtra("deviceSn", deviceSn);
        mIntent.putExtra("isMaster", isMaster);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(mIntent);
    }

    /**
     * Starts DrarolinService directly, while stopDrarolinService goes through a broadcast, so the
     * two are not symmetric.
     */
    public void initDrarolinService() {
        Intent mStartService = new Intent(mContext, DrarolinService.class);
        mContext.startService(mStartService);
    }

    public void stopDrarolinService() {
        // Stopping works through a package-scoped broadcast rather than stopService. Whatever
        // receives STOP_DRAROLIN_SERVICE has to handle the shutdown.
        Intent stopYDService = new Intent(STOP_DRAROLIN_SERVICE);
        stopYDService.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(stopYDService);
    }

    /**
     * Detaches the view set by attach, so the controller stops delivering results to it. The
     * singleton and worker thread stay alive.
     */
    public void destroy() {
        checkSDKInvalid();
        mDrarolinController.detachView();
    }
}
