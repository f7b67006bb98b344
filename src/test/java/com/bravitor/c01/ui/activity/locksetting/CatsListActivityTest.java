package com.bravitor.c01.ui.activity.locksetting;

import android.app.Activity;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.prefs.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.snUtils;
import standin.CatEyeAccount;
import standin.LockAccount;
import standin.StandIns;
import standin.mqtt.CatEyeDevice;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatsListActivityTest {

    private static final String PHONE = "13800000043", CAT_TAG = "YTCT10123A150002";

    /**
     * The account's cat eye, online, is linked to a lock from the lock's settings: the app's cat-eye
     * link (started by the lock list) asks the device, which confirms; the lock keeps the cat eye
     * and its cat-eye settings open.
     */
    @Test
    public void catEyeIsLinkedToTheLockThroughTheDevice() throws Exception {
        try (StandIns catEye = new StandIns(); LockAccount account = new LockAccount(catEye)) {
            account.signUp(PHONE, "secret");
            DrarolinInterfaceEntity.initSDK(RuntimeEnvironment.getApplication());
            CatEyeAccount.login("Ann"); // the lock account's user name, the lock app's cat-eye account
            String devUid = CatEyeAccount.bindOwnDevice(catEye, CAT_TAG);
            String catSn = snUtils.parseCatSnFromTag(CAT_TAG);
            String token = LockAccount.token(PHONE, "secret");
            LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"" + catSn + "\",\"device_type\":1,\"model\":\"CE1\",\"remark\":\"Peephole\"}");
            LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"" + LockAccount.SN + "\",\"device_type\":0,\"model\":\"C2\",\"remark\":\"Front door\"}");
            LockAccount.post("/app/locks/info/store", token, "{\"sn\":\"" + LockAccount.SN + "\",\"sw_ver\":\"4.1.0\",\"ble_ver\":\"2.7.0\"}");
            try (CatEyeDevice device = new CatEyeDevice(catEye.broker.host(), catEye.broker.port(), devUid, 80, -55)) {
                LockAccount.signIn(PHONE, "secret");
                // the lock list signed in to the cat-eye cloud and started the link, which listens to the device
                LockAccount.await(() -> catEye.broker.subscribed(MqttUtils.getAppSubTopic(devUid)));
                LockAccount.open(LockSettingActivity.class, LockAccount.storedLock()).findViewById(R.id.setting_cat_row).performClick();
                CatsListActivity cats = (CatsListActivity) LockAccount.next();
                LockAccount.find(cats, v -> v.getId() == R.id.row_layout).performClick();

                Activity linked = LockAccount.tap(cats.unbindButton);
                assertTrue(linked instanceof CatsSettingActivity);
                assertEquals(catSn, DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), LockAccount.SN).get(0).getCat_sn());
                assertTrue(StartApp.until(cats::isFinishing));
            }
        }
    }
}
