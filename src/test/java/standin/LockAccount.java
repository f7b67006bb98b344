package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.cloud.LockCloud;
import standin.cloud.StandInCloud;
import start.StartApp;

/**
 * Test steps against the stand-in lock cloud: starts it and points the app at it, signs an account
 * up and binds a lock through the cloud's API (as the sign-up and add-lock screens would), starts
 * the app from its launcher intent. close() ends the activities started and the cloud.
 */
public class LockAccount implements AutoCloseable {

    /** The serial number of the lock signInWithLock binds (hex: company "BRV", product "C30A01", number). */
    public static final String SN = "4252564333304130310001A2B3";

    public LockCloud lockCloud;
    private StandInCloud cloud;

    public LockAccount() throws IOException {
        restartCloud();
    }

    /** The lock cloud beside the cat-eye stand-ins: their cloud serves it under "/". */
    public LockAccount(StandIns catEye) {
        lockCloud = new LockCloud();
        catEye.cloud.add("/", lockCloud);
        catEye.catEye.onDeviceOnline(lockCloud::catEyeInNetwork);
        catEye.yd.onDeviceDeleted(lockCloud::catEyeRemoved);
        HttpClient.baseUrl = catEye.cloud.url();
    }

    /** A new stand-in lock cloud (nothing stored) in place of the running one. */
    public void restartCloud() throws IOException {
        if (cloud != null) {
            cloud.close();
        }
        lockCloud = new LockCloud();
        cloud = new StandInCloud().add("/", lockCloud).start();
        cloud.pointApp();
        HttpClient.baseUrl = cloud.url(); // read from "c01.api.url" once per sandbox
    }

    /** The activity in front once the launcher intent's screens have run. */
    public static Activity launch() throws InterruptedException {
        return launch(null);
    }

    /** The activity in front once the launcher intent's screens have run up to one of class screen (see StartApp.follow). */
    public static Activity launch(Class<? extends Activity> screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        return StartApp.front(StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 2000, screen));
    }

    /** Signs in on the sign-in screen the launcher opens; the activity in front afterwards. */
    public static Activity signIn(String phone, String password) throws InterruptedException {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.until(() -> login.isFinishing() || login.findViewById(R.id.login).isEnabled());
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        return next == null ? login : StartApp.front(StartApp.follow(next, 2000));
    }

    /**
     * Signs phone up, binds a lock of model to it (as the add-lock screens would) and signs in on
     * the sign-in screen; the lock as the lock list stored it (what its tiles hand on).
     */
    public Lock signInWithLock(String phone, String model) throws Exception {
        signUp(phone, "secret");
        post("/app/pro/bindDevice", token(phone, "secret"), "{\"sn\":\"" + SN + "\",\"device_type\":0,\"model\":\""
                + model + "\",\"remark\":\"Front door\"}");
        signIn(phone, "secret");
        return storedLock();
    }

    /** The lock SN as the lock list stored it once it loaded (what its tiles hand on). */
    public static Lock storedLock() throws InterruptedException {
        StartApp.until(() -> !DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), SN).isEmpty());
        return DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), SN).get(0);
    }

    /** A sign-in token of the account, from the cloud's API. */
    public static String token(String phone, String password) throws IOException {
        return post("/app/app-user/login", null, "{\"cellphone\":\"" + phone + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject("data").get("app_token").getAsString();
    }

    /** Starts screen as the lock's screens start each other (the lock under "EXTRA_LOCK"); the activity in front. */
    public static Activity open(Class<? extends Activity> screen, Lock lock) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EXTRA_LOCK", lock);
        return StartApp.front(StartApp.follow(intent, 500));
    }

    /** The activity in front once the screen the last one started (or the next to start) has run. */
    public static Activity next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return StartApp.front(StartApp.follow(next[0], 500));
    }

    /** The activity in front after tapping view (once it is started). */
    public static Activity tap(View view) throws InterruptedException {
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier starts were followed already
        }
        if (!view.performClick()) {
            throw new AssertionError("not clickable: " + view);
        }
        return next();
    }

    /** The first shown view of screen that matches, once it is there. */
    public static View find(Activity screen, Predicate<View> match) throws InterruptedException {
        View[] found = new View[1];
        await(() -> (found[0] = find(screen.getWindow().getDecorView(), match)) != null);
        return found[0];
    }

    public static View find(View view, Predicate<View> match) {
        if (view.isShown() && match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** StartApp.until, failing the test when done does not come to hold. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        if (!StartApp.until(done)) {
            throw new AssertionError("timed out");
        }
    }

    /** Bluetooth and location on, as the lock screens ask before they act. */
    public static void enableBluetoothAndLocation() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void signUp(String phone, String password) throws IOException {
        post("/app/app-user/sendVerifyCode", null, "{\"cellphone\":\"" + phone + "\",\"area\":\"86\",\"type\":\"register\"}");
        JsonObject answer = post("/app/app-user/register", null, "{\"cellphone\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"username\":\"Ann\",\"area\":\"86\",\"code\":\"" + lockCloud.verificationCode(phone) + "\"}");
        if (answer.get("code").getAsInt() != 1) {
            throw new IllegalStateException(answer.toString());
        }
    }

    public static JsonObject post(String path, String token, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpClient.baseUrl + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    @Override
    public void close() {
        StartApp.closeAll();
        EventBus.getDefault().removeAllStickyEvents();
        if (cloud != null) {
            cloud.close();
        }
    }
}
