package com.bravitor.ui.activity.gateway;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.activity.locksetting.LockSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LockAccount;
import standin.gateway.StandInGateway;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyGatewayActivityTest {

    /** The lock's gateway screen shows the cloud's gateway; a rename is saved and shown. */
    @Test
    public void gatewayOfTheLockIsShownAndRenamed() throws Exception {
        try (LockAccount account = new LockAccount(); StandInGateway plugged = new StandInGateway("G20", 4)) {
            plugged.powerOn(account.lockCloud);
            account.signUp("13800000050", "secret");
            String token = LockAccount.token("13800000050", "secret");
            LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"" + LockAccount.SN + "\",\"device_type\":0,\"model\":\"C2\",\"remark\":\"Front door\"}");
            // what the gateway pairing sends once the lock joined the gateway's Zigbee network
            LockAccount.post("/zigbee/net", token, "{\"lock_sn\":\"" + LockAccount.SN + "\",\"lock_zb_mac\":\"00124B0001A2B3C4\",\"gateway_sn\":\""
                    + plugged.sn + "\",\"gateway_mac\":\"" + plugged.zigbeeMac + "\"}");
            LockAccount.signIn("13800000050", "secret");
            Lock lock = LockAccount.storedLock();
            LockAccount.open(LockSettingActivity.class, lock).findViewById(R.id.setting_my_gateway_text).performClick();
            MyGatewayActivity gateway = (MyGatewayActivity) LockAccount.next();
            assertTrue(StartApp.until(() -> plugged.sn.equals(((TextView) gateway.findViewById(R.id.snView)).getText().toString())));

            gateway.findViewById(R.id.remarkView).performClick();
            Activity edit = LockAccount.next();
            ((EditText) edit.findViewById(R.id.new_remark_edit)).setText("Hall gateway");
            edit.findViewById(R.id.btn_submit).performClick();
            assertTrue(StartApp.until(edit::isFinishing));
            assertEquals("Hall gateway", ((TextView) gateway.findViewById(R.id.nameView)).getText().toString());
            assertEquals("1", ((TextView) gateway.findViewById(R.id.deviceCountView)).getText().toString());
            assertTrue(LockAccount.post("/app/gateway/info/" + LockAccount.SN, token, "{}").toString().contains("\"gateway_name\":\"Hall gateway\""));
        }
    }
}
