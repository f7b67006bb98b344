package standin.android;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's (Android's) part in running the app's services, which Robolectric leaves out: a
 * service of the app that a context starts is created (onCreate) once and handed each start
 * (onStartCommand) on the main looper, as Android does; stopService destroys it. A bound service
 * is created and hands its binder to the connection through Robolectric's own real binding
 * ("robolectric.bindRealServices", switched on here). A Robolectric shadow of ContextImpl that
 * keeps the built-in shadow's work (the started and bound intents are still recorded), registered
 * for every run in robolectric.properties: the tests and the start command.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceContext extends ShadowContextImpl {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Per app (one each test or start): its running services. */
    private static final Map<Application, Map<ComponentName, ServiceController<? extends Service>>> RUNNING = new WeakHashMap<>();
    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        Class<? extends Service> type = ownService(service);
        if (type != null) {
            Intent intent = new Intent(service);
            ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), type);
            new Handler(Looper.getMainLooper()).post(() -> {
                ServiceController<? extends Service> controller = running().get(component);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    running().put(component, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            });
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        boolean recorded = super.stopService(name);
        Class<? extends Service> type = ownService(name);
        ComponentName component = type == null ? null : new ComponentName(RuntimeEnvironment.getApplication(), type);
        if (component == null || !running().containsKey(component)) {
            return recorded;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            ServiceController<? extends Service> controller = running().remove(component);
            if (controller != null) {
                controller.destroy();
            }
        });
        return true;
    }

    private static Map<ComponentName, ServiceController<? extends Service>> running() {
        return RUNNING.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashMap<>());
    }

    /** The app's own service class the intent names (explicitly or by its action), or null. */
    private static Class<? extends Service> ownService(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null
                || !RuntimeEnvironment.getApplication().getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        try {
            return Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Resetter
    public static void reset() {
        ShadowContextImpl.reset();
        RUNNING.clear();
        startId = 0;
    }
}
