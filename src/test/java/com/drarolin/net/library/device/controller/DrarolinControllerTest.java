/*
 * Runs DrarolinController against the StandIns services, with a RecordingView attached to collect
 * what the controller hands back. setUp starts the SDK on the Robolectric application, signs a
 * phone number into the cat-eye account and reads the uid, envid and token that the requests
 * reuse. One test follows the aid, barcode and bind-query requests until a scanned device shows as
 * bound. The other checks that refused and unreachable requests go only to the view's error list.
 */
package com.drarolin.net.library.device.controller;

import android.app.Application;

import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppAidEntity;
import com.drarolin.net.library.phone.bean.AppBarcodeReqEntity;
import com.drarolin.net.library.phone.bean.AppQueryAidBindEntity;
import com.drarolin.net.library.phone.inter.YDInterfaceEntity;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrarolinControllerTest {

    private StandIns standIns;
    private final RecordingView view = new RecordingView();
    private final DrarolinController<DrarolinView> controller = new DrarolinController<>();
    private String uid, envid, token;

    @Before
    public void setUp() throws Exception {
        standIns = new StandIns();
        YDInterfaceEntity.initSDK(RuntimeEnvironment.getApplication());
        CatEyeAccount.login("13800000000");
        // These are read after the login so the requests carry that session's values.
        uid = YDPreferences.get().getAppUid();
        envid = YDPreferences.get().getAppEnvid();
        token = YDPreferences.get().getToken();
        controller.attachView(view);
    }

    @After
    public void tearDown() {
        standIns.close();
    }

    @Test
    public void deviceIsBoundOnceItReadsTheQrCode() throws Exception {
        controller.AppAidReq(uid, envid, token);
        String aid = view.next(AppAidEntity.class).getContent().getAid();
        controller.AppBarcodeReq(uid, envid, aid, token, "home", "12345678");
        String scanToken = view.next(AppBarcodeReqEntity.class).getContent().getScan_token();

        controller.AppQueryAidBindReq(uid, envid, aid, token);
        // Before any device scans, the record exists without a device uid.
        assertEquals("RecordWithoutDevUid", view.next(AppQueryAidBindEntity.class).getContent().getStatus());

        standIns.catEye.deviceScanned(scanToken, "dev1", "YTCT1AB24615ABCD");
        controller.AppQueryAidBindReq(uid, envid, aid, token);
        AppQueryAidBindEntity.Content bound = view.next(AppQueryAidBindEntity.class).getContent();
        assertEquals("RecordWithDevUid", bound.getStatus());
        assertEquals("dev1", bound.getDev_uid());
    }

    @Test
    public void refusedOrUnreachableRequestReachesOnRequestErrorOnly() throws Exception {
        // "stale" is not the issued token, so the request is refused; errors are recorded as
        // request name and code.
        controller.AppAidReq(uid, envid, "stale");
        StandIns.await(() -> !view.errors.isEmpty());
        assertEquals("AppAidReq:1001", view.errors.get(0));

        // Closing the services makes the next request unreachable.
        standIns.close();
        controller.AppAidReq(uid, envid, token);
        StandIns.await(() -> view.errors.size() == 2);
        // For the connection failure only the request name is asserted.
        assertTrue(view.errors.get(1).startsWith("AppAidReq:"));
        assertTrue(view.answers.isEmpty());
    }
}
