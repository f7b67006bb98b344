package drarolin.com.bravitor;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import cn.bertsir.zbar.QRActivity;
import drarolin.com.bravitor.Share.ShareActivity;
import drarolin.com.bravitor.utils.SPreferences;
import standin.CatEyeAccount;
import standin.QrCamera;
import standin.StandIns;
import standin.mqtt.CatEyeDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cat-eye home and the jobs that start from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    private static CurrentDeviceFragment current(MainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CurrentDeviceFragment) {
                return (CurrentDeviceFragment) fragment;
            }
        }
        return null;
    }

    /** A signed-in account with a bound, online cat-eye opens the home of that cat-eye. */
    @Test
    public void opensTheHomeOfTheBoundCatEye() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            // the device's own status (battery 80) replaced the placeholder of the device list;
            // the settings screens send the device's settings back with the tune it reported
            SetDeviceSettingEntity settings = SPreferences.get(cat.app, cat.devUid).getSettingsInfo(cat.app, cat.devUid);
            assertEquals(2, settings.getRing().getIndex());
            assertEquals(3, settings.getRing().getSound());

            CurrentDeviceFragment current = current(cat.home);
            assertTrue(current.isVisible());
            assertTrue(current.getView().findViewById(R.id.cat_button).isShown());
            assertEquals("Front door", ((TextView) cat.home.findViewById(R.id.main_title)).getText().toString());
            assertEquals(3, ((BottomNavigationView) cat.home.findViewById(R.id.navigation)).getMenu().size());
        }
    }

    /** The video button asks the device for its stream, which the video screen shows. */
    @Test
    public void videoButtonOpensTheDeviceStream() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            current(cat.home).getView().findViewById(R.id.cat_button).performClick();
            VideoActivity video = cat.next(VideoActivity.class);
            assertEquals(cat.devUid, video.getIntent().getStringExtra("joinId"));
            FrameLayout stream = video.findViewById(R.id.remote_video_view_container);
            assertEquals(1, stream.getChildCount());
            video.findViewById(R.id.close_video).performClick();
            assertTrue(video.isFinishing());
        }
    }

    /** A call from the device opens the call screen; answering and hanging up reach the device. */
    @Test
    public void callFromTheDeviceIsAnsweredAndHungUp() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            shadowOf(cat.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            cat.device.call();
            AudioActivity call = cat.next(AudioActivity.class);
            call.findViewById(R.id.start_voice_call).performClick();
            StandIns.await(() -> cat.device.inCall());
            // the join of the audio channel starts the call's clock
            TextView clock = call.findViewById(R.id.voice_times);
            StandIns.await(() -> clock.getText().toString().startsWith("00:0"));

            call.findViewById(R.id.close_voice_call).performClick();
            assertTrue(call.isFinishing());
            StandIns.await(() -> !cat.device.inCall());
        }
    }

    /** Pictures two devices uploaded are listed under messages; the second row opens in the picture screen and is saved; a pull adds new ones. */
    @Test
    public void uploadedPictureIsListedAndOpens() throws Exception {
        try (CatEyeHome cat = new CatEyeHome()) {
            cat.signIn(CatEyeHome.ACCOUNT);
            cat.devUid = CatEyeAccount.bindOwnDevice(cat.standIns, CatEyeHome.SN_TAG);
            long taken = System.currentTimeMillis() / 1000 - 60;
            String url = CatEyeDevice.upload(cat.standIns.catEye, cat.devUid, "alarm", "image", taken);
            String other = CatEyeAccount.bindOwnDevice(cat.standIns, "YTCT10123A150002");
            CatEyeDevice.upload(cat.standIns.catEye, other, "call", "image", taken - 60);
            cat.openHome(CatEyeHome.SN_TAG);

            ((BottomNavigationView) cat.home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
            RecyclerView list = null;
            for (Fragment fragment : cat.home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MessageFragment) {
                    list = fragment.getView().findViewById(R.id.list);
                }
            }
            final RecyclerView messages = list;
            StandIns.await(() -> messages.isShown() && messages.findViewHolderForAdapterPosition(1) != null);
            // the capture's time, as the device named the file (China time)
            SimpleDateFormat time = new SimpleDateFormat("HH:mm");
            time.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            View item = messages.findViewHolderForAdapterPosition(1).itemView;
            assertTrue(((TextView) item.findViewById(R.id.item_time)).getText().toString().endsWith(time.format(new Date(taken * 1000))));
            item.performClick();
            CatFileActivity picture = cat.next(CatFileActivity.class);
            assertEquals(url, picture.getIntent().getStringExtra("file_url"));
            // saved to the gallery: the file the device uploaded, under its own name
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(cat.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            picture.findViewById(R.id.load_cat_picture).performClick();
            byte[] uploaded = cat.standIns.catEye.storedFile(url.substring(url.indexOf("/files/") + 7));
            File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/bravitor/" + url.substring(url.lastIndexOf('/') + 1));
            StandIns.await(() -> saved.length() == uploaded.length);
            assertArrayEquals(uploaded, Files.readAllBytes(saved.toPath()));
            String done = cat.app.getString(R.string.has_saved);
            StandIns.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
            // once the storage has lost the file, saving it again says it failed
            ReflectionHelpers.<Map<String, byte[]>>getField(cat.standIns.catEye, "stored").remove(url.substring(url.indexOf("/files/") + 7));
            picture.findViewById(R.id.load_cat_picture).performClick();
            String failed = cat.app.getString(R.string.down_load_failed);
            StandIns.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

            // each device uploads one more capture, a second after the list loaded; a pull lists each once
            long later = System.currentTimeMillis() / 1000 + 1;
            StandIns.await(() -> System.currentTimeMillis() / 1000 >= later);
            CatEyeDevice.upload(cat.standIns.catEye, cat.devUid, "alarm", "image", later);
            CatEyeDevice.upload(cat.standIns.catEye, other, "call", "image", later);
            pull((View) messages.getParent().getParent()); // the list's refresh layout
            StandIns.await(() -> messages.getAdapter().getItemCount() >= 5);
            assertEquals(5, messages.getAdapter().getItemCount()); // four captures and the footer

            // a low-battery notice, a type the list has no text of its own for, is listed too
            long last = later + 1;
            StandIns.await(() -> System.currentTimeMillis() / 1000 >= last);
            CatEyeDevice.upload(cat.standIns.catEye, cat.devUid, "LowBattery", "image", last);
            pull((View) messages.getParent().getParent());
            StandIns.await(() -> messages.getAdapter().getItemCount() >= 6 && messages.findViewHolderForAdapterPosition(0) != null);
            assertEquals(6, messages.getAdapter().getItemCount());
        }
    }

    /** A number shared by the owner's share screen binds the device to the guest who types it. */
    @Test
    public void guestJoinsTheDeviceByItsShareNumber() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            cat.home.findViewById(R.id.device_setting).performClick();
            cat.next(SettingsActivity.class).findViewById(R.id.share_device).performClick();
            cat.next(ShareActivity.class).findViewById(R.id.btn_share).performClick();
            ShareInfoActivity share = cat.next(ShareInfoActivity.class);
            TextView number = share.findViewById(R.id.share_number);
            StandIns.await(() -> number.getText().toString().matches(".*\\d{6}.*"));
            String shareNumber = number.getText().toString().replaceAll("\\D", "");
            cat.closeScreens();

            cat.signIn("13900000000");
            cat.openHome(CatEyeHome.SN_TAG);
            NavigationView drawer = cat.home.findViewById(R.id.nav_view);
            cat.home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_scan));
            // a QR code that holds no share code: the share fails with a toast, nothing crashes
            show(cat.next(QRActivity.class), Base64.encodeToString("hi".getBytes(), Base64.NO_WRAP));
            assertEquals(cat.app.getString(R.string.bind_share_device_failed), ShadowToast.getTextOfLatestToast());
            cat.home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_scan));
            QRActivity scan = cat.next(QRActivity.class);
            EditText typed = find(scan.getWindow().getDecorView(), EditText.class);
            typed.setText(shareNumber);
            find(scan.getWindow().getDecorView(), Button.class).performClick();

            StandIns.await(() -> cat.standIns.catEye.devicesOf("13900000000").contains(cat.devUid));
            StandIns.await(() -> current(cat.home).isVisible());
        }
    }

    /** The user page shows the account's nickname from the cloud, and a new one is saved there. */
    @Test
    public void nicknameIsShownAndChanged() throws Exception {
        try (CatEyeHome cat = CatEyeHome.open()) {
            ((BottomNavigationView) cat.home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_user);
            TextView nick = cat.home.findViewById(R.id.nick_view);
            StandIns.await(() -> CatEyeHome.ACCOUNT.contentEquals(nick.getText()));

            cat.home.findViewById(R.id.nick_click).performClick();
            NicknameActivity edit = cat.next(NicknameActivity.class);
            ((EditText) edit.findViewById(R.id.et_nickname)).setText("Ann");
            edit.findViewById(R.id.btn_sure).performClick();
            // the cloud's answer carries the saved nickname to the drawer
            TextView drawerName = ((NavigationView) cat.home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_name);
            StandIns.await(() -> "Ann".contentEquals(drawerName.getText()));
            assertTrue(edit.isFinishing());
        }
    }

    /** The scan screen's camera sees text as a QR code. */
    private static void show(QRActivity scan, String text) throws Exception {
        find(scan.getWindow().getDecorView(), TextureView.class).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        QrCamera.show(ReflectionHelpers.getField(scan, "mCamera"), text);
    }

    /** A finger pulls the list down from its top, past the refresh header, and lets go. */
    private static void pull(View refresh) {
        float far = 200 * refresh.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, actions[i], 10, 10 + far * Math.min(i, 2) / 2, 0));
        }
    }

    /** The first view of that type (the stand-in scan screen's views have no ids). */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
