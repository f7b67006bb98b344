package com.bravitor.c01.ui.activity.permission;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.util.ByteUtils;
import com.google.gson.JsonArray;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LockAccount;
import standin.ble.StandInLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.LockAccount.await;
import static standin.LockAccount.find;
import static standin.LockAccount.tap;

/**
 * Over BLE, the owner freezes, then deletes, a user the lock is shared with, from the lock's
 * shared-users list, against the stand-in lock (standin.ble.StandInLock) and the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionBleJobTest {

    static final String OWNER = "13800000041", GUEST = "13800000042";

    /**
     * The owner has shared the bound lock with a second account, which activated it (the lock holds
     * both users, the cloud has the guest active). Freezing the guest from the list freezes it on
     * the lock and in the cloud; deleting it removes it from both and from the list.
     */
    @Test
    public void freezeAndDeleteASharedUserOverBle() throws Exception {
        LockAccount.enableBluetoothAndLocation();
        try (LockAccount account = new LockAccount(); StandInLock lock = new StandInLock(false)) {
            account.signUp(OWNER, "secret");
            account.signUp(GUEST, "secret");
            String token = LockAccount.token(OWNER, "secret"), guest = uid(GUEST);
            LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"" + lock.sn + "\",\"device_type\":0,\"model\":\"C30\"}");
            LockAccount.post("/app/lock/users/assign/lock/" + guest + "/" + lock.sn + "/2", token,
                    "{\"start_time\":\"2024-01-01 00:00:00\",\"end_time\":\"2099-12-31 23:59:59\"}");
            LockAccount.post("/app/lock/users/unfrozen/" + guest + "/" + lock.sn, LockAccount.token(GUEST, "secret"), "");
            onLock(lock, uid(OWNER), 63);
            onLock(lock, guest, 2);

            Activity home = tap(find(LockAccount.signIn(OWNER, "secret"), v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock));
            Activity users = tap(tap(home.findViewById(R.id.item_permission)).findViewById(R.id.btn_assign_permission));
            assertTrue(users instanceof AssignPermisionActivitySwipeAdapter);

            find(users, row(R.id.status_btn, guest)).performClick();
            await(() -> lock.users.get(guest)[7] >> 6 == 0
                    && shared(lock, token).get(0).getAsJsonObject().get("status").getAsInt() == 2);
            find(users, v -> v.getId() == R.id.state_txt && ((TextView) v).getText().toString().equals(users.getString(R.string.permission_status_frozen)));
            assertTrue(lock.users.containsKey(uid(OWNER)));

            find(users, row(R.id.mask_layout, guest)).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right_btn).performClick();
            await(() -> !lock.users.containsKey(guest) && shared(lock, token).size() == 0);
            await(() -> find(users.getWindow().getDecorView(), row(R.id.item_layout, guest)) == null);
            assertEquals(1, lock.users.size());
        }
    }

    private static String uid(String phone) throws Exception {
        return LockAccount.post("/app/app-user/login", null, "{\"cellphone\":\"" + phone + "\",\"password\":\"secret\"}")
                .getAsJsonObject("data").get("uid").getAsString();
    }

    /** The users the cloud lists as sharing the lock, for its owner. */
    private static JsonArray shared(StandInLock lock, String token) {
        try {
            return LockAccount.post("/app/app-user/role/users/" + lock.sn + "/0", token, "").getAsJsonArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lock holds uid, active, with flags (its level): the record a SetLockCommand with index 1 leaves. */
    private static void onLock(StandInLock lock, String uid, int flags) {
        int[] record = new int[16];
        record[0] = 1;
        System.arraycopy(ByteUtils.bytesToInts(ByteUtils.hexToBytes(uid)), 0, record, 1, 6);
        record[7] = 1 << 6 | flags;
        lock.users.put(uid, record);
    }

    /** A view of id in the list row of uid's permission. */
    private static Predicate<View> row(int id, String uid) {
        return v -> v.getId() == id && v.getTag() instanceof Permission && uid.equals(((Permission) v.getTag()).getUid());
    }
}
