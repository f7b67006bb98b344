package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.net.HttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    public LockCloud lockCloud;
    private StandInCloud cloud;

    public LockAccount() throws IOException {
        restartCloud();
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
        Application app = RuntimeEnvironment.getApplication();
        return StartApp.front(StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 2000));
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
        cloud.close();
    }
}
