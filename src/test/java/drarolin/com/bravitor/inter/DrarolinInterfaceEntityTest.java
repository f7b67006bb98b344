/*
 * Exercises the SDK entry DrarolinInterfaceEntity against StandIns. Each test gets a fresh
 * StandIns and SDK, calls an SDK method with a RecordingView, and reads the answer the view
 * recorded through view.next. The tests check three things: what login leaves in YDPreferences and
 * RetrofitUtil, that loginOut clears the token and throws when called without one, and that a
 * share token made by one account lets another account join the device.
 */
package drarolin.com.bravitor.inter;

import android.app.Application;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.RetrofitUtil;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppReceiveShareEntity;
import com.drarolin.net.library.phone.bean.AppShareDeviceEntity;
import com.drarolin.net.library.phone.bean.AppSubscribeEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CatEyeAccount;
import standin.RecordingView;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrarolinInterfaceEntityTest {

    /**
     * Created before each test and closed in tearDown, so nothing it started outlives the test.
     */
    private StandIns standIns;
    private DrarolinInterfaceEntity sdk;
    /**
     * Collects the entities the SDK hands back; view.next returns the next one of the requested
     * class.
     */
    private final RecordingView view = new RecordingView();

    @Before
    public void setUp() throws Exception {
        standIns = new StandIns();
        // The SDK is set up on the Robolectric application before each test.
        sdk = DrarolinInterfaceEntity.initSDK(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        standIns.close();
    }

    @Test
    public void loginKeepsTheCloudSessionAndBrokerForTheSdk() throws Exception {
        sdk.login("13800000000", view, true);
        AppSubscribeEntity.Content login = view.next(AppSubscribeEntity.class).getContent();

        YDPreferences preferences = YDPreferences.get();
        assertEquals(login.getApp_uid(), preferences.getAppUid());
        assertEquals(login.getToken(), preferences.getToken());
        assertEquals("127.0.0.1", preferences.getHost());
        assertEquals(String.valueOf(standIns.broker.port()), preferences.getPort());
        // After login, RetrofitUtil must send requests to the YD server.
        assertTrue(RetrofitUtil.getInstance().isYdServer());
    }

    @Test
    public void loginOutEndsTheSessionAndNeedsOne() throws Exception {
        sdk.login("13800000000", view, true);
        view.next(AppSubscribeEntity.class);
        sdk.loginOut(view);
        // Waits for the logout answer before checking that the token was cleared.
        view.next(BaseAppEntity.class);
        assertNull(YDPreferences.get().getToken());
        // A second logout with no token must throw a RuntimeException, and its exact message is
        // part of the check.
        try {
            sdk.loginOut(view);
            fail();
        } catch (RuntimeException e) {
            assertEquals("please check the account's login status", e.getMessage());
        }
    }

    @Test
    public void sharedDeviceIsJoinedByItsQrCode() throws Exception {
        // The owner logs in first, so bindDevice and the share request run with the owner's
        // session in YDPreferences.
        CatEyeAccount.login("owner");
        String aid = CatEyeAccount.bindDevice(standIns, "dev1", "YTCT1AB24615ABCD");
        DrarolinController<DrarolinView> owner = new DrarolinController<>();
        owner.attachView(view);
        YDPreferences p = YDPreferences.get();
        // The share request uses the owner's uid, envid and token from preferences, plus the aid
        // the device was bound under.
        owner.AppShareDeviceReq(p.getAppUid(), p.getAppEnvid(), aid, p.getToken(), "dev1");
        // the share screen draws the share token as the QR code
        String qrCode = view.next(AppShareDeviceEntity.class).getContent().getShare_token();

        // Logging in as guest replaces the owner's session, so the join runs as the guest.
        sdk.login("guest", view, true);
        view.next(AppSubscribeEntity.class);
        sdk.joinCatDeviceSharePublicByQrCode(qrCode, view);
        // The join must answer with the shared device's dev_uid.
        assertEquals("dev1", view.next(AppReceiveShareEntity.class).getContent().getDev_uid());
    }
}
