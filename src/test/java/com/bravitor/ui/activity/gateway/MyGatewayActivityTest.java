package com.bravitor.ui.activity.gateway;

import android.app.Activity;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.activity.locksetting.LockSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LockAccount;
import standin.gateway.StandInGateway;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGatewayActivityTest {

    /** The lock's gateway screen shows the cloud's gateway; a rename is saved and shown; once the lock left it, the screen stays. */
    @Test
    public void gatewayOfTheLockIsShownAndRenamed() throws Exception {
        try (LockAccount account = new LockAccount(); StandInGateway plugged = new StandInGateway("G20", 4)) {
            // The gateway is powered on against this account's cloud so that the join report below
            // can refer to it.
            plugged.powerOn(account.lockCloud);
            account.signUp("13800000050", "secret");
            // The token is fetched once and reused for each direct cloud call.
            String token = LockAccount.token("13800000050", "secret");
            LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"" + LockAccount.SN + "\",\"device_type\":0,\"model\":\"C2\",\"remark\":\"Front door\"}");
            // what the gateway pairing sends once the lock joined the gateway's Zigbee network
            LockAccount.post("/zigbee/net", token, "{\"lock_sn\":\"" + LockAccount.SN + "\",\"lock_zb_mac\":\"00124B0001A2B3C4\",\"gateway_sn\":\""
                    + plugged.sn + "\",\"gateway_mac\":\"" + plugged.zigbeeMac + "\"}");
            // Signing in after the join report means the lock read back below is the one stored
            // after that report.
            LockAccount.signIn("13800000050", "secret");
            Lock lock = LockAccount.storedLock();
            LockAccount.open(LockSettingActivity.class, lock).findViewById(R.id.setting_my_gateway_text).performClick();
            MyGatewayActivity gateway = (MyGatewayActivity) LockAccount.next();
            // Gateway details load asynchronously, so the test polls until the shown serial number
            // matches the plugged gateway.
            assertTrue(StartApp.until(() -> plugged.sn.equals(((TextView) gateway.findViewById(R.id.snView)).getText().toString())));

            gateway.findViewById(R.id.remarkView).performClick();
            // Tapping the remark opens the rename screen.
            Activity edit = LockAccount.next();
            ((EditText) edit.findViewById(R.id.new_remark_edit)).setText("Hall gateway");
            edit.findViewById(R.id.btn_submit).performClick();
            // The rename screen finishes once the submit has gone through.
            assertTrue(StartApp.until(edit::isFinishing));
            assertEquals("Hall gateway", ((TextView) gateway.findViewById(R.id.nameView)).getText().toString());
            // The count is 1 because the bound lock is the only device reported on this gateway.
            assertEquals("1", ((TextView) gateway.findViewById(R.id.deviceCountView)).getText().toString());
            // The cloud's gateway info for the lock has the new name, so the rename reached the
            // cloud and not only the screen.
            assertTrue(LockAccount.post("/app/gateway/info/" + LockAccount.SN, token, "{}").toString().contains("\"gateway_name\":\"Hall gateway\""));

            // the lock leaves the gateway from another phone: the stored lock's gateway screen loads no
            // gateway, and the voice popup's done only closes the popup
            LockAccount.post("/delete/white/list/" + LockAccount.SN, token, "");
            // The screen is reopened with the lock object read before the removal.
            LockAccount.open(LockSettingActivity.class, lock).findViewById(R.id.setting_my_gateway_text).performClick();
            MyGatewayActivity left = (MyGatewayActivity) LockAccount.next();
            left.findViewById(R.id.popupAnchorView).performClick();
            // The latest popup window is the voice popup opened by the anchor click.
            PopupWindow voice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            voice.getContentView().findViewById(R.id.popupDoneButton).performClick();
            // Idling lets queued work run before the checks.
            StartApp.idle(1000);
            assertFalse(voice.isShowing());
            // Done closes only the popup; the gateway screen is not finishing.
            assertFalse(left.isFinishing());
        }
    }
}
