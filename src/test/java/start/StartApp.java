package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitor.c01.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;
import standin.cloud.LockCloud;

/**
 * The start command (pom execution "start"): starts the stand-ins (the stand-in cloud with the lock
 * cloud and the cat-eye APIs, the MQTT broker) and points the app at them, then starts the app as
 * Android would, inside Robolectric: the Application from the manifest (done by the runner), the
 * MAIN/LAUNCHER activity, main-looper time, the activities it starts in turn. A permission request
 * is answered as by a user who allows it (what the manifest declares is granted). Prints the
 * visible texts of the activity in front and writes a PNG of it (NATIVE graphics; where they do not
 * load, it starts again without them: texts only). Not a test (no *Test name): run by main() through
 * JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final long IDLE_MS = Long.getLong("start.idleMs", 5000);
    static final int MAX_HOPS = Integer.getInteger("start.hops", 5);
    static final String PNG = System.getProperty("start.png", "target/screen.png");
    static final Set<ShadowActivity.PermissionsRequest> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());
    static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();
    /** Activities started for a result: the one started, the one that started it, the intent (see deliverResults). */
    static final List<Object[]> FOR_RESULT = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        String mode = System.getProperty("robolectric.graphicsMode", "NATIVE");
        System.setProperty("robolectric.graphicsMode", mode);
        Result r;
        try (StandIns standIns = new StandIns()) {
            LockCloud lockCloud = new LockCloud();
            standIns.cloud.add("/", lockCloud); // StandIns points the app at the cloud ("c01.api.url")
            standIns.catEye.onDeviceOnline(lockCloud::catEyeInNetwork); // one cloud behind the APIs
            standIns.yd.onDeviceDeleted(lockCloud::catEyeRemoved);
            System.setProperty("c01.log.url", standIns.cloud.url()); // and the log upload at it too
            System.out.println("stand-in cloud: " + standIns.cloud.url() + ", MQTT broker: " + standIns.broker.host() + ":" + standIns.broker.port());
            r = new JUnitCore().run(StartApp.class);
        }
        if (!r.wasSuccessful() && linkError(r) && mode.equals("NATIVE")) {
            System.out.println("native graphics do not load on " + System.getProperty("os.name") + "/" + System.getProperty("os.arch")
                    + ": starting again without them; the texts are printed, no screenshot is taken");
            List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Drobolectric.graphicsMode=LEGACY"));
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("start.") || name.equals("robolectric.usePreinstrumentedJars")) {
                    command.add("-D" + name + "=" + System.getProperty(name));
                }
            }
            command.addAll(List.of("-cp", System.getProperty("java.class.path"), StartApp.class.getName()));
            System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
        }
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.err.printf("start: %s in %d ms%n", r.wasSuccessful() ? "ok" : "FAILED", (System.nanoTime() - t0) / 1_000_000);
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    static boolean linkError(Result r) {
        for (Failure f : r.getFailures()) {
            for (Throwable t = f.getException(); t != null; t = t.getCause()) {
                if (t instanceof LinkageError) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void start() throws Exception {
        String q = System.getProperty("start.qualifiers", "");
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q); // e.g. w411dp-h891dp-xxhdpi, +land, +night
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", lock cloud: " + HttpClient.baseUrl);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Activity front = front(follow(intent, IDLE_MS));
        System.out.println("front: " + front.getClass().getName());

        View decor = front.getWindow().getDecorView();
        for (String line : texts(decor)) {
            System.out.println(line);
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            screenshot(decor, new File(PNG));
        }
    }

    /** Starts intent's activity and each activity that then starts; see follow(Intent, long, Class). */
    public static List<Activity> follow(Intent intent, long idleMs) throws InterruptedException {
        return follow(intent, idleMs, null);
    }

    /**
     * Starts intent's activity and each activity that then starts (up to start.hops), answering their
     * permission requests. After each start, main-looper time runs until the next activity starts;
     * once idleMs of it have passed with none started, it stops where an activity of class expected
     * (or, expected null, any) is in front, else it waits for the next start (paced as until()).
     * Returns the activities in order.
     */
    public static List<Activity> follow(Intent intent, long idleMs, Class<? extends Activity> expected) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> started = new ArrayList<>();
        for (int hop = 0; intent != null && hop <= MAX_HOPS; hop++) {
            Class<? extends Activity> cls = resolve(app, intent);
            if (cls == null) {
                System.out.println("not in the app, not started: " + intent);
            } else {
                System.out.println("start: " + cls.getName() + "  " + intent);
                Activity caller = null;
                for (ActivityController<? extends Activity> c : STARTED) {
                    if (!c.get().isFinishing() && !c.get().isDestroyed()) caller = c.get();
                }
                ShadowActivity.IntentForResult forResult = caller == null ? null : Shadows.shadowOf(caller).peekNextStartedActivityForResult();
                boolean wantsResult = forResult != null && forResult.intent.filterEquals(intent);
                if (wantsResult) Shadows.shadowOf(caller).getNextStartedActivityForResult();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                STARTED.add(controller);
                started.add(controller.get());
                if (wantsResult) FOR_RESULT.add(new Object[] {controller.get(), caller, intent});
            }
            long settled = SystemClock.uptimeMillis() + idleMs;
            Intent[] next = new Intent[1];
            while (next[0] == null && SystemClock.uptimeMillis() < settled) {
                idle(100);
                started.forEach(StartApp::allowPermissions);
                next[0] = Shadows.shadowOf(app).getNextStartedActivity();
            }
            if (next[0] == null && expected != null && !started.stream().anyMatch(a -> expected.isInstance(a) && !a.isFinishing())) {
                until(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            }
            intent = next[0];
        }
        return started;
    }

    /** The last started activity that is neither finishing nor destroyed. */
    public static Activity front(List<Activity> started) {
        Activity front = null;
        for (Activity a : started) if (!a.isFinishing() && !a.isDestroyed()) front = a;
        if (front == null) throw new IllegalStateException("no activity left in front: " + started);
        return front;
    }

    /**
     * Answers a's pending permission request as a user who taps "Allow": what the manifest
     * declares is granted, the rest is denied, as Android does. False if a asked for nothing.
     */
    static boolean allowPermissions(Activity a) {
        ShadowActivity shadow = Shadows.shadowOf(a);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || a.isDestroyed() || !ANSWERED.add(request)) {
            return false;
        }
        List<String> declared;
        try {
            String[] names = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            declared = names == null ? new ArrayList<>() : Arrays.asList(names);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (declared.contains(permissions[i])) {
                Shadows.shadowOf(a.getApplication()).grantPermissions(permissions[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        System.out.println("permissions allowed: " + a.getClass().getSimpleName() + " " + Arrays.toString(permissions));
        a.onRequestPermissionsResult(request.requestCode, permissions, results);
        return true;
    }

    /**
     * Hands the result of each activity started for one (by follow) that is finishing to the
     * activity that started it, as Android does (onActivityResult, through its fragments).
     */
    static void deliverResults() {
        for (int i = 0; i < FOR_RESULT.size(); i++) {
            Activity started = (Activity) FOR_RESULT.get(i)[0], caller = (Activity) FOR_RESULT.get(i)[1];
            if (started.isFinishing()) {
                Intent intent = (Intent) FOR_RESULT.remove(i--)[2];
                if (!caller.isDestroyed()) {
                    Shadows.shadowOf(caller).receiveResult(intent, Shadows.shadowOf(started).getResultCode(), Shadows.shadowOf(started).getResultIntent());
                }
            }
        }
    }

    /** Destroys every activity follow started (they leave the event bus), and runs what that sets off. */
    public static void closeAll() {
        FOR_RESULT.clear();
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        // what the app does once its screens are gone runs too (the lock list stops the cat-eye link)
        ShadowLooper.idleMainLooper();
    }

    /**
     * Main-looper time in 10 ms steps until done holds, never ahead of the real time since the call
     * (the app's timeouts and delays keep their meaning while the stand-ins answer in real time);
     * 60 s of real time at most. Returns done.
     */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        long start = System.nanoTime(), ran = 0;
        boolean held;
        while (!(held = done.getAsBoolean()) && System.nanoTime() - start < TimeUnit.SECONDS.toNanos(60)) {
            deliverResults();
            if (ran + 10 <= (System.nanoTime() - start) / 1_000_000) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                ran += 10;
            } else {
                ShadowLooper.idleMainLooper(); // what the stand-ins' answers posted meanwhile
                Thread.sleep(2);
            }
        }
        return held;
    }

    /** ms of main looper (virtual) time, in 100 ms steps with a little real time for background threads. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            deliverResults();
            Thread.sleep(5);
        }
    }

    static Class<? extends Activity> resolve(Application app, Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) return null;
            name = ri.activityInfo.name;
        }
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts (and hints of empty fields) of the visible views under v, one line each, indented by depth. */
    public static List<String> texts(View v) {
        List<String> lines = new ArrayList<>();
        texts(v, 0, lines);
        return lines;
    }

    static void texts(View v, int depth, List<String> lines) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if ((t != null && t.length() > 0) || (h != null && h.length() > 0)) {
                lines.add(String.format("%s%s %s: \"%s\"%s", "  ".repeat(depth), v.getClass().getSimpleName(), idName(v),
                        t == null ? "" : t.toString().replace("\n", "\\n"),
                        (t == null || t.length() == 0) && h != null ? " (hint \"" + h + "\")" : ""));
            }
        } else if (v.getContentDescription() != null) {
            lines.add(String.format("%s%s %s: [%s]", "  ".repeat(depth), v.getClass().getSimpleName(), idName(v), v.getContentDescription()));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), depth + 1, lines);
        }
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID) return "-";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    static void screenshot(View decor, File out) throws Exception {
        int w = decor.getWidth(), h = decor.getHeight();
        if (w == 0 || h == 0) { // not laid out yet: use the display size
            android.util.DisplayMetrics dm = decor.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.printf("screenshot: %s (%dx%d, %d bytes)%n", out, w, h, out.length());
    }
}
