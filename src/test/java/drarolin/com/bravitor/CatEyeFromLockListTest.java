package drarolin.com.bravitor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.ble.SnCodec;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.prefs.UserSession;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import drarolin.com.bravitor.utils.SPreferences;
import standin.CatEyeAccount;
import standin.LockAccount;
import standin.StandIns;
import standin.mqtt.CatEyeDevice;
import start.StartApp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cat-eye jobs of the lock account, from the launcher: the lock list's cat-eye tile opens the cat-eye home. */
@RunWith(RobolectricTestRunner.class)
public class CatEyeFromLockListTest {

    private static final String PHONE = "13800000045", CAT_TAG = "YTCT10123A150004";

    /** The lock account with its cat eye (bound, in the network), and that cat eye online. */
    private static CatEyeDevice catEyeOfTheAccount(StandIns catEye, LockAccount account) throws Exception {
        account.signUp(PHONE, "secret");
        LockAccount.post("/app/pro/bindDevice", LockAccount.token(PHONE, "secret"),
                "{\"sn\":\"" + SnCodec.encodeSn(CAT_TAG) + "\",\"device_type\":1,\"model\":\"CT1\",\"remark\":\"Peephole\"}");
        DrarolinInterfaceEntity.initSDK(RuntimeEnvironment.getApplication());
        CatEyeAccount.login("Ann"); // the lock account's user name, the lock app's cat-eye account
        return new CatEyeDevice(catEye.broker.host(), catEye.broker.port(), CatEyeAccount.bindOwnDevice(catEye, CAT_TAG), 80, -55);
    }

    /** The account signed in from the launcher; the cat-eye home its tile in the lock list opens. */
    private static MainActivity home() throws Exception {
        Activity list = LockAccount.signIn(PHONE, "secret");
        Activity home = LockAccount.tap(LockAccount.find(list, v -> v.getId() == R.id.itemLayout && v.getTag() instanceof Lock));
        assertTrue(home instanceof MainActivity);
        return (MainActivity) home;
    }

    /**
     * Signing out of the cat-eye part ends the cloud session and the device link, registers the
     * app instance anew (signed with the product key pair) and goes back to the lock list.
     */
    @Test
    public void signOutRegistersTheAppAnewAndGoesBack() throws Exception {
        try (StandIns catEye = new StandIns(); LockAccount account = new LockAccount(catEye);
             CatEyeDevice device = catEyeOfTheAccount(catEye, account)) {
            MainActivity home = home();
            String uid = YDPreferences.get().getAppUid();
            NavigationView drawer = home.findViewById(R.id.nav_view);
            home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_quit));
            CatEyeHome.confirm();
            assertTrue(StartApp.until(home::isFinishing));
            assertNull(YDPreferences.get().getToken());
            assertFalse(MqttManager.getInstance(home).isConnected());
            // the registration's answer: this app instance's new uid
            assertTrue(StartApp.until(() -> SPreferences.get(home).getAppUid() != null));
            assertNotEquals(uid, SPreferences.get(home).getAppUid());
            assertNotNull(SPreferences.get(home).getAppEnvid());
        }
    }

    /** Removing the cat eye in its settings unbinds it, and the lock list no longer shows its tile. */
    @Test
    public void removedCatEyeLeavesTheLockList() throws Exception {
        try (StandIns catEye = new StandIns(); LockAccount account = new LockAccount(catEye);
             CatEyeDevice device = catEyeOfTheAccount(catEye, account)) {
            MainActivity home = home();
            TextView battery = home.findViewById(R.id.device_battery_text);
            LockAccount.await(() -> "80%".contentEquals(battery.getText()));
            SettingsActivity settings = (SettingsActivity) LockAccount.tap(home.findViewById(R.id.device_setting));
            settings.findViewById(R.id.delete_device).performClick();
            CatEyeHome.confirm();
            String catSn = SnCodec.encodeSn(CAT_TAG);
            LockAccount.await(() -> DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), catSn).isEmpty());
            assertTrue(catEye.catEye.devicesOf("Ann").isEmpty());
        }
    }

    /**
     * A picture picked from the gallery for the avatar is clipped, uploaded to the storage with
     * the token the cat-eye cloud hands out, and becomes the account's avatar.
     */
    @Test
    public void pickedAvatarIsUploadedAndKept() throws Exception {
        try (StandIns catEye = new StandIns(); LockAccount account = new LockAccount(catEye);
             CatEyeDevice device = catEyeOfTheAccount(catEye, account)) {
            MainActivity home = home();
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_user);
            home.findViewById(R.id.head_click).performClick();
            LinearLayout sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            sheet.getChildAt(0).performClick(); // the photo album
            // the gallery (another app) answers with the picture the user picked
            File picture = new File(home.getCacheDir(), "portrait.png");
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
            Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
            shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

            Activity clip = LockAccount.next();
            clip.findViewById(R.id.clip_ok).performClick();
            String[] avatar = new String[1];
            LockAccount.await(() -> (avatar[0] = catEye.catEye.avatarOf("Ann")) != null
                    && avatar[0].equals(SPreferences.get(home, "Ann").getUserHead())); // the app took the cloud's answer
            String key = avatar[0].substring(avatar[0].lastIndexOf('/') + 1);
            assertTrue(avatar[0].startsWith(catEye.cloud.url() + "/api/v2/files/"));
            assertNotNull(catEye.catEye.storedFile(key));
        }
    }

    /** A new nickname saved from the Me tab is shown there once its screen hands back its result. */
    @Test
    public void newNicknameIsShownOnTheMeTab() throws Exception {
        try (StandIns catEye = new StandIns(); LockAccount account = new LockAccount(catEye);
             CatEyeDevice device = catEyeOfTheAccount(catEye, account)) {
            MainActivity home = home();
            ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_user);
            Activity edit = LockAccount.tap(home.findViewById(R.id.nick_click));
            ((EditText) edit.findViewById(R.id.et_nickname)).setText("Bea");
            edit.findViewById(R.id.btn_sure).performClick();
            TextView nick = home.findViewById(R.id.nick_view);
            LockAccount.await(() -> "Bea".contentEquals(nick.getText()));
        }
    }
}
