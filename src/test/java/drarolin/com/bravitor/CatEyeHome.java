package drarolin.com.bravitor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.drarolin.net.library.phone.bean.AppSubscribeEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import drarolin.com.bravitor.utils.snUtils;
import standin.CatEyeAccount;
import standin.RecordingView;
import standin.StandIns;
import standin.mqtt.CatEyeDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * The job tests' way into the cat-eye part, as the lock app takes it: the stand-ins, the SDK
 * signed in with the lock account, that account's own cat-eye online, and its home
 * (MainActivity) opened through showDrarolinView; then the screens the home starts, built in turn.
 */
public class CatEyeHome implements AutoCloseable {

    public static final String ACCOUNT = "13800000000";
    public static final String SN_TAG = "YTCT10123A150001";

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandIns standIns = new StandIns();
    public final DrarolinInterfaceEntity sdk;
    public String account;
    public String devUid;
    public CatEyeDevice device;
    public MainActivity home;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The stand-ins and the SDK, nobody signed in. */
    public CatEyeHome() throws Exception {
        sdk = DrarolinInterfaceEntity.initSDK(app);
        // the language the lock app stores (English on this phone), which the cat-eye screens follow
        app.getSharedPreferences("C01_SP", 0).edit().putString("LANGUAGE", "en").commit();
    }

    /** ACCOUNT signed in, its own cat-eye online (battery 80) and its home showing that cat-eye. */
    public static CatEyeHome open() throws Exception {
        CatEyeHome home = new CatEyeHome();
        home.signIn(ACCOUNT);
        home.devUid = CatEyeAccount.bindOwnDevice(home.standIns, SN_TAG);
        home.device = new CatEyeDevice(home.standIns.broker.host(), home.standIns.broker.port(), home.devUid, 80, -55);
        home.openHome(SN_TAG);
        final TextView battery = home.home.findViewById(R.id.device_battery_text);
        StandIns.await(() -> "80%".contentEquals(battery.getText()));
        return home;
    }

    /** The lock app's sign-in to the cat-eye cloud with its account. */
    public void signIn(String account) throws InterruptedException {
        this.account = account;
        RecordingView view = new RecordingView();
        sdk.login(account, view, true);
        view.next(AppSubscribeEntity.class);
    }

    /** The lock list's tap on the cat-eye with that SN tag (as the lock app passes it). */
    public void openHome(String snTag) throws InterruptedException {
        sdk.showDrarolinView(account, account, snUtils.parseCatSnFromTag(snTag), "Front door", 1, true);
        home = next(MainActivity.class);
    }

    /** Waits for the app to start a screen of that type (others are passed over) and builds it. */
    public <T extends Activity> T next(Class<T> type) throws InterruptedException {
        final Intent[] found = new Intent[1];
        StandIns.await(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        ActivityController<T> screen = Robolectric.buildActivity(type, found[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Presses OK on the dialog in front. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    /** Closes the screens built so far and the app's device link (as leaving the cat-eye part does). */
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screens.clear();
        MqttManager.getInstance(app).disconnect();
        MqttManager.getInstance(app).release();
    }

    @Override
    public void close() throws Exception {
        closeScreens();
        if (device != null) {
            device.close();
        }
        standIns.close();
    }
}
