package com.bravitor.ui.activity.gateway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.TextureView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.activity.addlock.ScanQRActivity;
import com.bravitor.c01.ui.activity.net.zigbee.ZigbeeNetActivity;
import com.bravitor.ui.activity.net.wifi.WifiMatchActivity;
import com.google.gson.JsonObject;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.LockAccount;
import standin.QrCamera;
import standin.ble.StandInLock;
import standin.gateway.StandInGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.LockAccount.await;
import static standin.LockAccount.find;
import static standin.LockAccount.tap;

/**
 * The gateway jobs from the launcher, against the stand-in gateways (standin.gateway.StandInGateway),
 * the stand-in lock with its Zigbee module and the stand-in lock cloud: adding a gateway from the
 * lock's network detection (its QR code shown to the phone's camera), SmartLink for a Wi-Fi
 * gateway, the gateway's firmware upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {

    static final String PHONE = "13800000061";

    private LockAccount account;
    private StandInLock lock;
    private StandInGateway gateway;

    @Before
    public void phone() {
        LockAccount.enableBluetoothAndLocation();
    }

    @After
    public void stop() {
        lock.close();
        gateway.close();
        account.close();
        System.clearProperty("smartlink.host");
    }

    /** Plugs in a gateway of model, signs an account up with the Zigbee lock bound. */
    private void plugIn(String model, int number) throws Exception {
        lock = new StandInLock("C2", StandInLock.Module.ZIGBEE, false);
        account = new LockAccount();
        gateway = new StandInGateway(model, number);
        gateway.powerOn(account.lockCloud);
        account.signUp(PHONE, "secret");
        LockAccount.post("/app/pro/bindDevice", token(), "{\"sn\":\"" + lock.sn + "\",\"device_type\":0,\"model\":\"C2\",\"remark\":\"Front door\"}");
    }

    private static String token() throws Exception {
        return LockAccount.token(PHONE, "secret");
    }

    /** The lock's settings, from its tile in the list (one that matches) and its home. */
    private static Activity settings(Activity main, java.util.function.Predicate<Lock> tile) throws Exception {
        Activity home = tap(find(main, v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock && tile.test((Lock) v.getTag())));
        return tap(find(home, v -> v.getId() == R.id.right_layout));
    }

    /** The lock's "Not on a network": its network detection over BLE finds the Zigbee module and opens the gateway QR scan. */
    private static ScanQRActivity scanForAGateway(Activity settings) throws Exception {
        return (ScanQRActivity) tap(find(settings, v -> v.getId() == R.id.setting_gateway_status_text));
    }

    /** The camera of scan sees text as a QR code: the screen the scan opens. */
    private static Activity show(ScanQRActivity scan, String text) throws Exception {
        TextureView preview = (TextureView) find(scan, v -> v instanceof TextureView);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        QrCamera.show(ReflectionHelpers.getStaticField(CaptureFragment.class, "openCamera"), text);
        return LockAccount.next();
    }

    /**
     * A new G20 gateway is plugged in; the owner scans its code from the lock's network
     * detection, the pairing finds it on the network, the lock joins it over BLE (join, heartbeat)
     * and the cloud lists the lock under it. Opened again, the lock's settings take it off the
     * network: the lock leaves and the gateway no longer lists it.
     */
    @Test
    public void addANewGatewayAndJoinTheLockThenLeaveIt() throws Exception {
        plugIn("G20", 1);
        Activity main = LockAccount.signIn(PHONE, "secret");
        Activity pairing = show(scanForAGateway(settings(main, l -> true)), gateway.code);
        assertTrue(pairing instanceof ZigbeeNetActivity);
        find(pairing, v -> v.getId() == R.id.response_zigbee_connect).performClick();
        TextView result = (TextView) find(pairing, v -> v.getId() == R.id.ble_config_status_text && ((TextView) v).length() > 0);
        assertEquals(pairing.getString(R.string.zb_gateway_add_success_body), result.getText().toString());
        assertTrue(lock.joined && lock.heartbeat != 0);
        String devices = "/app/gateway/devices/" + gateway.sn;
        assertEquals(lock.sn, LockAccount.post(devices, token(), "").getAsJsonArray("data").get(0).getAsJsonObject().get("sn").getAsString());

        Activity settings = settings(main, l -> gateway.sn.equals(l.getGateway_sn()));
        find(settings, v -> v.getId() == R.id.setting_gateway_status_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
        await(() -> !lock.joined);
        await(() -> {
            try {
                return LockAccount.post(devices, token(), "").getAsJsonArray("data").size() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A new G21 (Wi-Fi) gateway, plugged in but on no network: after the scan of its code the
     * SmartLink page sends it the phone's Wi-Fi network and password; the gateway comes online and
     * answers, and the lock then joins it over BLE.
     */
    @Test
    public void smartLinkPutsAWifiGatewayOnline() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setFrequency(2437);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        plugIn("G21", 2);
        Activity main = LockAccount.signIn(PHONE, "secret");
        Activity pairing = show(scanForAGateway(settings(main, l -> true)), gateway.code);
        assertTrue(pairing instanceof WifiMatchActivity);
        find(pairing, v -> v.getId() == R.id.station_radio).performClick();
        find(pairing, v -> v.getId() == R.id.btn_next).performClick();
        ((EditText) find(pairing, v -> v.getId() == R.id.et_psw)).setText("wifi-secret");
        find(pairing, v -> v.getId() == R.id.bt_smart_connect).performClick();
        ViewPager pages = pairing.findViewById(R.id.viewpager);
        await(() -> pages.getCurrentItem() == 2);
        assertTrue(gateway.online());
        assertEquals("Home/wifi-secret", gateway.ssid + "/" + gateway.wifiPassword);
        find(pairing, v -> v.getId() == R.id.btn_open).performClick();
        find(pairing, v -> v.getId() == R.id.tv_status && ((TextView) v).getText().toString().equals(pairing.getString(R.string.add_smart_lock_success)));
        assertTrue(lock.joined);
    }

    /**
     * Newer Zigbee firmware is published for the gateway's model; the gateway screen offers it,
     * its detail screen heads it as gateway firmware, the upgrade screen asks the cloud to upgrade
     * and polls the gateway's progress until it is done; the gateway runs the new version and the
     * cloud reports it.
     */
    @Test
    public void upgradeTheGatewayFirmware() throws Exception {
        plugIn("G20", 3);
        LockAccount.post("/zigbee/net", token(), "{\"lock_sn\":\"" + lock.sn + "\",\"lock_zb_mac\":\"" + lock.zigbeeMac + "\",\"gateway_sn\":\""
                + gateway.sn + "\",\"gateway_mac\":\"" + gateway.zigbeeMac + "\"}"); // as the pairing does once the lock joined
        account.lockCloud.publishFirmware("G20", "zb", 6, "1.1.0", new byte[2048]);
        Activity main = LockAccount.signIn(PHONE, "secret");
        Activity settings = settings(main, l -> gateway.sn.equals(l.getGateway_sn()));
        MyGatewayActivity screen = (MyGatewayActivity) tap(find(settings, v -> v.getId() == R.id.setting_my_gateway_text));
        find(screen, v -> v.getId() == R.id.upgradeTipView && ((TextView) v).getText().toString().equals(screen.getString(R.string.gateway_new_version)));
        Activity upgrade = tap(screen.findViewById(R.id.upgradeView));
        Activity detail = tap(find(upgrade, v -> v.getId() == R.id.btn_one_key_upgrade));
        find(detail, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Gateway firmware")); // its header
        detail.finish();
        find(upgrade, v -> v.getId() == R.id.btn_upgrade).performClick();
        find(upgrade, v -> v.getId() == R.id.back_btn).performClick();
        assertEquals("1.1.0", gateway.versions.get("zb"));
        JsonObject info = LockAccount.post("/app/gateway/info/" + lock.sn, token(), "").getAsJsonObject("data");
        assertEquals("1.1.0", info.get("zb_ver").getAsString());
    }
}
