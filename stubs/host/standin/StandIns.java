package standin;

import com.drarolin.view.library.utils.QiNiuUtils;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.cloud.CatEyeCloud;
import standin.cloud.StandInCloud;
import standin.cloud.YdServer;
import standin.mqtt.MqttBroker;

/**
 * Starts the cat-eye part's stand-ins on 127.0.0.1 and points the app at them: the MQTT broker,
 * and the stand-in cloud with the cat-eye App/Partner API (which hands out that broker at login)
 * and the YD server; the avatar uploads (setting "c01.upload.url") go to that cloud's storage.
 */
public class StandIns implements AutoCloseable {

    public final MqttBroker broker;
    public final CatEyeCloud catEye;
    public final YdServer yd = new YdServer();
    public final StandInCloud cloud;

    public StandIns() throws Exception {
        broker = new MqttBroker();
        catEye = new CatEyeCloud(broker.host(), broker.port());
        cloud = new StandInCloud().add("/api/v2/", catEye).add("/yd/", yd).start();
        cloud.pointApp();
        // the avatar uploads (Qiniu's SDK) go to the cat-eye cloud's storage
        System.setProperty(QiNiuUtils.UPLOAD_URL_SETTING, cloud.url() + "/api/v2/upload");
    }

    /** Runs what is due on the app's main looper (its clock stands) until done holds (60 s of real time at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (System.nanoTime() < end && !done.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @Override
    public void close() {
        cloud.close();
        broker.close();
        System.clearProperty(QiNiuUtils.UPLOAD_URL_SETTING);
    }
}
