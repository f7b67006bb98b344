/*
 * Runs the whole sharing round trip under Robolectric. From the cat-eye settings, the owner adds
 * GUEST by phone number, reopens the share list, opens that user's page and deletes the share.
 * After each step the test waits with StandIns.await, then checks GUEST's bindings through
 * cat.standIns.catEye. At the end it checks the account the device was told to drop.
 */
package drarolin.com.bravitor.Share;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.drarolin.net.library.phone.bean.AppQuerySharedDeviceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drarolin.com.bravitor.CatEyeHome;
import drarolin.com.bravitor.R;
import drarolin.com.bravitor.SettingsActivity;
import standin.CatEyeAccount;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The owner shares the home's cat-eye with a user by phone number and takes it back; the device
 * is told which account to drop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareActivityTest {

    /**
     * The phone number of the share target; it is also the account name used to query its bindings
     * and to log it in.
     */
    private static final String GUEST = "13900000000";

    @Test
    public void userIsSharedListedAndRemoved() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            cat.home.findViewById(R.id.device_setting).performClick();
            SettingsActivity settings = cat.next(SettingsActivity.class);
            settings.findViewById(R.id.share_device).performClick();
            // Adding a user starts from its own ShareActivity; the list is opened again later from
            // the settings.
            cat.next(ShareActivity.class).findViewById(R.id.btn_add_share).performClick();
            AddShareUserActivity add = cat.next(AddShareUserActivity.class);
            ((EditText) add.findViewById(R.id.input_share_phone_num)).setText(GUEST);
            add.findViewById(R.id.btn_sure).performClick();
            // The add screen finishing marks the share request as done, after which GUEST's
            // bindings must include the device.
            StandIns.await(add::isFinishing);
            assertTrue(cat.standIns.catEye.devicesOf(GUEST).contains(cat.devUid));

            // the share list (YD server) with the user's binding (cloud) leads to the user's page
            settings.findViewById(R.id.share_device).performClick();
            ListView users = cat.next(ShareActivity.class).findViewById(R.id.user_list);
            // The list fills in two steps, so the wait holds until its one row also carries the
            // app aid before the row is tapped.
            StandIns.await(() -> users.getAdapter().getCount() == 1
                    && ((AppQuerySharedDeviceEntity.ShareUser) users.getAdapter().getItem(0)).getApp_aid() != null);
            // Calls the list's item listener for row 0 (id 0) as a tap on it would.
            users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
            ShareUserDetailActivity user = cat.next(ShareUserDetailActivity.class);
            user.findViewById(R.id.btn_delete).performClick();
            CatEyeHome.confirm();
            StandIns.await(user::isFinishing);
            assertTrue(cat.standIns.catEye.devicesOf(GUEST).isEmpty());
            StandIns.await(() -> cat.device.removedAccount() != null); // told by the app, it tells the apps
            // The expected account is GUEST's app uid, obtained by logging GUEST in again.
            assertEquals(CatEyeAccount.login(GUEST).getContent().getApp_uid(), cat.device.removedAccount());
        }
    }
}
