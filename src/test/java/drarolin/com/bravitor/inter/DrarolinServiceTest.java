/*
 * Tests the MQTT side of the SDK. setUp logs an account in, binds dev1, connects a CatEyeDevice to
 * the StandIns broker and starts the SDK service. It then waits until MqttManager is connected and
 * subscribed to both app topics for dev1. Each test asks the SDK something, and the answer reaches
 * this class as EventBus events collected in events, which nextEvent reads in arrival order.
 * tearDown stops the service and waits for the disconnect before closing the device and StandIns,
 * so the shared MqttManager starts each test disconnected.
 */
package drarolin.com.bravitor.inter;

import android.app.Application;
import android.content.Intent;

import com.drarolin.view.library.event.QueryOnlineEvent;
import com.drarolin.view.library.event.RelateOrUnLockEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import drarolin.com.bravitor.AlarmActivity;
import drarolin.com.bravitor.utils.MqttManager;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.snUtils;
import standin.CatEyeAccount;
import standin.StandIns;
import standin.mqtt.CatEyeDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrarolinServiceTest {

    private static final String SN = "YTCT1AB24615ABCD";
    /**
     * Both subscriber methods append here; nextEvent reads it by position.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;
    private StandIns standIns;
    private CatEyeDevice device;
    private DrarolinInterfaceEntity sdk;

    @Subscribe
    public void onEvent(QueryOnlineEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(RelateOrUnLockEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = new StandIns();
        sdk = DrarolinInterfaceEntity.initSDK(app);
        CatEyeAccount.login("13800000000");
        CatEyeAccount.bindDevice(standIns, "dev1", SN);
        // The device runs as dev1 with battery 80 and RSSI -55, the values the online query test
        // expects back.
        device = new CatEyeDevice(standIns.broker.host(), standIns.broker.port(), "dev1", 80, -55);
        // Registered before the service starts, so events posted while it starts are not missed.
        EventBus.getDefault().register(this);
        sdk.initDrarolinService();
        // Waits for both subscriptions, so a test's requests do not go out before the app can hear
        // the replies.
        StandIns.await(() -> MqttManager.getInstance(app).isConnected()
                && standIns.broker.subscribed(MqttUtils.getAppSubTopic("dev1"))
                && standIns.broker.subscribed(MqttUtils.getAppSubAppTopic("dev1", MqttManager.getInstance(app).getClientId())));
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        sdk.stopDrarolinService();
        // Waits for the disconnect, so the next setUp sees MqttManager disconnected.
        StandIns.await(() -> !MqttManager.getInstance(app).isConnected());
        device.close();
        standIns.close();
    }

    /**
     * Returns the first event after those already collected. For example, with 2 stored it waits
     * for a third and returns events.get(2). The cast fails if that event is of another type.
     */
    private <T> T nextEvent(Class<T> type) throws InterruptedException {
        final int count = events.size();
        StandIns.await(() -> events.size() > count);
        return type.cast(events.get(count));
    }

    @Test
    public void onlineQueryIsAnsweredWithTheDeviceStatus() throws Exception {
        // The device is queried by the SN parsed from the tag, and the event must carry the same
        // SN.
        sdk.isDeviceOnline(snUtils.parseCatSnFromTag(SN));
        QueryOnlineEvent event = nextEvent(QueryOnlineEvent.class);
        assertEquals(snUtils.parseCatSnFromTag(SN), event.getDevice_sn());
        assertEquals(1, event.getDeviceOnline());
        assertEquals(80, event.getBattery());
        assertEquals(-55, event.getWifi_rssi());
    }

    @Test
    public void silentDeviceIsReportedInPowerSaveByItsStoredConfig() throws Exception {
        // The sleeping device does not answer, so the state comes from the config stored for dev1,
        // whose mode -1 must be reported as online 0.
        device.sleep();
        standIns.catEye.storeConfig("dev1", "{\"cmd\":\"device_status_changed\",\"device_status\":{\"mode\":-1}}");
        sdk.isDeviceOnline(snUtils.parseCatSnFromTag(SN));
        assertEquals(0, nextEvent(QueryOnlineEvent.class).getDeviceOnline());
    }

    @Test
    public void lockIsRelatedThroughTheDeviceAndRefusedForAnUnknownOne() throws Exception {
        sdk.RelateYDLock("LOCK1", snUtils.parseCatSnFromTag(SN));
        RelateOrUnLockEvent related = nextEvent(RelateOrUnLockEvent.class);
        assertEquals(1, related.getStatus());
        assertEquals("LOCK1", related.getLock_sn());

        // An SN that no bound device has gets status -1, with that SN echoed back.
        sdk.RelateYDLock("LOCK1", "unknown");
        RelateOrUnLockEvent refused = nextEvent(RelateOrUnLockEvent.class);
        assertEquals(-1, refused.getStatus());
        assertEquals("unknown", refused.getDevice_sn());
    }

    @Test
    public void doorbellRingOpensTheAlarmScreenOncePerRing() throws Exception {
        // The nickname is stored under "device_nick_name" plus the devUid, and the alarm screen
        // must receive it as device_name.
        SPreferences.get(app).saveDeviceNick("device_nick_namedev1", "Front door");
        device.ring(standIns.catEye, 1000L);
        // The second ring repeats createTime 1000 and must not open a second screen.
        device.ring(standIns.catEye, 1000L);
        device.ring(standIns.catEye, 2000L);
        // the rings arrive in order: the third ring's screen comes after the repeat was handled
        // (screens started within one looper turn are handed out newest first)
        List<Long> rings = new ArrayList<>();
        StandIns.await(() -> {
            Intent next;
            // Drains every start so far; each must be AlarmActivity with the NEW_TASK flag set and
            // the ring's createTime attached.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("Front door", next.getStringExtra("device_name"));
                assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
                rings.add(next.getLongExtra("createTime", 0));
            }
            return rings.contains(2000L);
        });
        // Runs what is still queued on the main looper, so a late duplicate screen would show up
        // in the next check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Three rings with two distinct createTimes must give exactly two screens.
        assertEquals(2, rings.size());
        assertTrue(rings.contains(1000L));
    }
}
