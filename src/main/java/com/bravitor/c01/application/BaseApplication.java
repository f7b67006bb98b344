/*
 * Sets up process-wide services once in onCreate and exposes them through static fields. The
 * Context, the BLE device singleton, the serial number and the model are held statically so any
 * class can reach them without a reference to the Application; each stays null until onCreate or
 * its setter runs. Activities add themselves to a static stack so exit() can disconnect the device
 * and finish them all at once. Startup also installs push channels, crash reporting, file logging
 * and the background-timeout tracking, and on Android 8+ it creates a notification channel.
 */
package com.bravitor.c01.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.tencent.bugly.Bugly;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.LanguageManager;
import com.bravitor.c01.util.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Stack;

@Keep
public class BaseApplication extends Application {


    public static final String TAG = "zhf";
    private static final boolean DEBUG = false;

    /**
     * Filled from BleDevice.getInstance() in onCreate and null before that.
     */
    private static BleDevice device;
    private static String Sn;
    private static String deviceModel;

    /**
     * Set to the Application itself at the start of onCreate; setmContext can later replace it
     * with any Context.
     */
    private static Context mContext;

    private static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
    private static final String BUGLY_ID_TEST = "YOUR_BUGLY_TEST_APP_ID";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during the startup work.
        MultiDex.install(this);
    }

    /**
     * 设置上下文
     * @param context
     */
    public static void setmContext(Context context){
        mContext = context;
    }

    /**
     * 获得Context
     * @return
     */
    public static Context getApplication(){
        return mContext;
    }

    /**
     * 设置Sn
     * @param sn
     */
    public static void setSn(String sn){
        Sn = sn;
    }

    /**
     * 设置锁型号
     * @param model
     */
    public static void setDeviceModel(String model){
        deviceModel = model;
    }

    /**
     * 获得Sn
     * @return
     */
    public static String getSn(){
        return Sn;
    }

    /**
     * 获得蓝牙对象
     * @return
     */
    public static BleDevice getDevice(){
        return device;
    }

    /**
     * 获得锁型号
     * @return
     */
    public static String getDeviceModel(){
        return deviceModel;
    }

    //阿里云推送
    public static final String ALIYUN = "ALIYUN";
    public static final String WEICHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that static getApplication() calls made by the initialisers below
        // already get a Context.
        mContext = this;

        LanguageManager.init(mContext);

        device = BleDevice.getInstance();

        DBHelper.getInstance();

        //初始化二维码扫描库
        ZXingLibrary.initDisplayOpinion(this);

        // 初始化推送云通道
        initCloudChannel(this);

        // DEBUG is a constant false, so this always reports under the release ID with debug output
        // off.
        Bugly.init(mContext, DEBUG?BUGLY_ID_TEST:BUGLY_ID, DEBUG);

        initXLog();

        // Starts the activity start/stop tracking that measures time spent in the background.
        registerFrontBackHelper();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only on API 28 and up; sets ActivityThread's hidden mHiddenApiWarningShown flag
            // through reflection.
            closeAndroidPDialog();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8+ a notification must name a channel, so posts meant for this channel
            // have to use ID "1".
            String id = "1";
            String name="notification channel";
            String description="notification description";
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // Creating a channel whose ID already exists on later launches does not add a second
            // channel.
            notificationManager.createNotificationChannel(mChannel);
            Logger2.warn("NotificationChannel true");
        }

    }

    private void registerFrontBackHelper(){
        //监听应用前后台切换
        AppLifeHelper appLifeHelper = new AppLifeHelper(this);
        // The helper is not kept in a field; the registered callbacks reference it, so it lives as
        // long as that registration.
        appLifeHelper.register();
    }

    /**
     * 配置xlog
     */
    private void initXLog() {
        //日志配置
        LogConfiguration.Builder configBuilder = new LogConfiguration.Builder();
        configBuilder.logLevel(Integer.MAX_VALUE);
        configBuilder.tag(TAG);
        // t() adds thread info and st(2) adds a two-frame call stack to each entry.
        configBuilder.t();
        configBuilder.st(2);
        LogConfiguration config = configBuilder.build();

        //控制台输出
        AndroidPrinter androidPrinter = new AndroidPrinter();
        //文件输出，保存到日志目录
        FilePrinter.Builder filePrinterBuilder = new FilePrinter.Builder(FileUtil2.logDir);
        // One log file per date; with NeverBackupStrategy the file is never rolled over to a
        // backup, however large it grows.
        filePrinterBuilder.fileNameGenerator(new DateFileNameGenerator());
        filePrinterBuilder.backupStrategy(new NeverBackupStrategy());
        // Each line in the file is the date followed by the message.
        filePrinterBuilder.flattener(new PatternFlattener("{d}{m}"));

        XLog.init(config, androidPrinter, filePrinterBuilder.build());
    }

    /**
     * 初始化推送
     * @param applicationContext
     */
    private void initCloudChannel(final Context applicationContext) {
        // init must run before getCloudPushService so that there is a service instance to
        // register.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The registration result is passed to CloudChannelCallback, which only logs it.
        pushService.register(applicationContext, new CloudChannelCallback(this, pushService));

        //小米
        MiPushRegister.register(applicationContext,
                "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //华为推送
        HuaWeiRegister.register(applicationContext);

    }

    private void closeAndroidPDialog(){
        // Two separate try blocks, so a failed lookup here does not stop the flag update below.
        try {
            // Looks up the hidden PackageParser$Package(String) constructor and marks it
            // accessible; nothing is constructed.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, hence the null receiver; the instance it returns is
            // the one whose flag is set next.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the hidden-API warning as already shown for this process's ActivityThread.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开设备并关闭所有界面
     */
    public static void exit(){
        // Both steps share one try, so if the disconnect throws, including while device is still
        // null, the activities are not finished and the error is only printed.
        try {
            device.disconnectByUser();
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by addActivity and null until the first activity registers.
     */
    private static Stack<Activity> activityStack;

    public static void addActivity(Activity activity) {
        if(activityStack==null){
            activityStack=new Stack<Activity>();
        }
        // There is no duplicate check: adding the same activity twice stores it twice, and
        // removeActivity removes only the first occurrence.
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        if(activityStack!=null){
            activityStack.remove(activity);
        }
    }

    private static void finishAllActivity(){
        if(activityStack!=null && activityStack.size()>0){
            int size = activityStack.size();
            // finish() does not destroy an activity synchronously, so the indexes stay valid
            // through the loop, which walks from the bottom of the stack up before the stack is
            // emptied in one step.
            for (int i = 0; i<size; i++){
                Activity activity = activityStack.get(i);
                if(activity!=null){
                    activity.finish();
                }
            }
            activityStack.clear();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a hint to the runtime, which may ignore it.
        System.gc();
    }
}
