/*
 * Drives the cat-eye settings screens under Robolectric. Each test opens the home screen through
 * CatEyeHome, taps its settings entry and then one setting, and checks the effect on the device,
 * the servers, the stored preferences and the screens. CatEyeHome.open sits in try-with-resources
 * so each test closes what it opened. cat.next hands back the next started activity of a given
 * class, so the taps must follow screen order. The removal test also registers this instance with
 * the default EventBus to record the device-remove event the app posts.
 */
package drarolin.com.bravitor;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolin.view.library.event.DrarolinDeviceRemoveEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.snUtils;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device settings of the home's cat-eye, its removal and its firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {

    /**
     * Filled by onEvent only while the instance is registered, and only the removal test
     * registers, so it is empty in the other tests.
     */
    private final List<DrarolinDeviceRemoveEvent> removed = new ArrayList<>();

    /**
     * EventBus finds this method on register because it is public and annotated; it receives each
     * DrarolinDeviceRemoveEvent posted while registered.
     */
    @Subscribe
    public void onEvent(DrarolinDeviceRemoveEvent event) {
        removed.add(event);
    }

    /**
     * Opens the settings screen from the home screen's settings entry and returns the
     * SettingsActivity that the click starts, through cat.next.
     */
    private static SettingsActivity settings(CatEyeHome cat) throws InterruptedException {
        cat.home.findViewById(R.id.device_setting).performClick();
        return cat.next(SettingsActivity.class);
    }

    /** A doorbell tune picked in the settings is set on the device, which confirms it. */
    @Test
    public void pickedTuneIsSetOnTheDevice() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            settings(cat).findViewById(R.id.device_ring).performClick();
            ListView tunes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
            // Taps the first row the dialog's adapter builds; index 0 is the tune later expected
            // on the device and in the stored settings.
            tunes.getAdapter().getView(0, null, tunes).performClick();

            // Waits for the device to hold tune 0 before looking for the success toast, which
            // comes after the device confirms.
            StandIns.await(() -> cat.device.ringTune() == 0);
            String saved = cat.app.getString(R.string.set_device_status_success);
            StandIns.await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
            // The choice must also be kept in the settings stored for devUid, not only sent to the
            // device.
            assertEquals(0, SPreferences.get(cat.app, cat.devUid).getSettingsInfo(cat.app, cat.devUid).getRing().getIndex());
        }
    }

    /** A new device name is stored on the YD server and shown by the settings and the home. */
    @Test
    public void renamedDeviceIsStoredAndShown() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            SettingsActivity settings = settings(cat);
            settings.findViewById(R.id.device_nick_view).performClick();
            NicknameActivity rename = cat.next(NicknameActivity.class);
            ((EditText) rename.findViewById(R.id.et_nickname)).setText("Porch");
            // Confirms the new name; the settings screen still open underneath is checked next.
            rename.findViewById(R.id.btn_sure).performClick();

            TextView shown = settings.findViewById(R.id.device_nick_name);
            // Polled, since the new name reaches the settings screen only after the rename round
            // trip.
            StandIns.await(() -> "Porch".contentEquals(shown.getText()));
            // The server-side name is looked up by the SN parsed from CatEyeHome.SN_TAG, not by
            // devUid.
            assertEquals("Porch", cat.standIns.yd.name(snUtils.parseCatSnFromTag(CatEyeHome.SN_TAG)));
            assertEquals("Porch", ((TextView) cat.home.findViewById(R.id.device_name)).getText().toString());
        }
    }

    /** Removing the device unbinds it in the cloud, tells the lock app and closes the cat-eye screens. */
    @Test
    public void removedDeviceIsUnboundAndItsScreensClose() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            // Registers only inside this test; the finally block unregisters it so a failed
            // assertion does not leave this instance on the shared default bus.
            EventBus.getDefault().register(this);
            try {
                SettingsActivity settings = settings(cat);
                settings.findViewById(R.id.delete_device).performClick();
                // Accepts the confirmation dialog that the delete button shows.
                CatEyeHome.confirm();
                // Both the settings screen and the home screen must finish once the device is
                // gone.
                StandIns.await(() -> settings.isFinishing() && cat.home.isFinishing());
                assertTrue(cat.standIns.catEye.devicesOf(CatEyeHome.ACCOUNT).isEmpty());
                // Exactly one remove event must arrive, and it must carry the SN parsed from the
                // tag.
                assertEquals(1, removed.size());
                assertEquals(snUtils.parseCatSnFromTag(CatEyeHome.SN_TAG), removed.get(0).getSn());
            } finally {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /** The offered firmware is downloaded and installed by the device, step by step on screen. */
    @Test
    public void offeredFirmwareIsInstalled() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            // The upgrade runs through four screens in order: offer, upgrading, install and
            // success. Each cat.next waits for the next one to start.
            settings(cat).findViewById(R.id.device_firm_view).performClick();
            FindNewDeviceFirmVersionActivity offer = cat.next(FindNewDeviceFirmVersionActivity.class);
            offer.findViewById(R.id.upgrade_immediately).performClick();
            cat.next(UpgradingDevicefirmVersion.class);
            InstallUpgradeDeviceFirmVersion install = cat.next(InstallUpgradeDeviceFirmVersion.class);
            // The install screen goes on only when the device installs, which installUpgrade makes
            // it do; the success screen starts after that.
            cat.device.installUpgrade();
            UpgradeDevicefirmVersionSucceed done = cat.next(UpgradeDevicefirmVersionSucceed.class);
            // The success screen receives the installed version as the newFirmVersionName extra.
            assertEquals("1.1.0", done.getIntent().getStringExtra("newFirmVersionName"));
            // The install screen must be finishing once the success screen has started.
            assertTrue(install.isFinishing());
        }
    }
}
