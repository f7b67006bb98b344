/*
 * Shows the cat-eye device linked to a lock, loads and edits its capture settings, and removes the
 * link from the lock. initView reads the lock from the intent, fills the remark and serial from
 * the local database, and requests the saved settings from the server. Capture switch changes go
 * to the device SDK after the countdown timer restarts. Server calls for settings and unlinking
 * send JSON built from the lock and the eventIsSnap and openIsSnap flags. A relate/unlock event
 * that matches both this lock and its cat-eye clears the link locally, posts the updated lock and
 * closes the screen.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarolin.view.library.event.ConfigAutoPirEvent;
import com.drarolin.view.library.event.RelateOrUnLockEvent;
import com.kyleduo.switchbutton.SwitchButton;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;
import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CatsSettingActivity extends BaseActivity {
    /**
     * Restarted through getContentView and stopped through cancelTimer; both skip a null timer.
     */
    private TimeoutTimer countDownTimer = new TimeoutTimer(5000, 1000, new CountdownCallback(this));
    private TitleBar titleBar;
    Lock lock;
    private TextView unbindText;

    SwitchButton eventCaptureSwitch;
    SwitchButton openCaptureSwitch;
    /**
     * Sent as 1 or 0 by buildSettingJson. Both start true and are kept apart from the switch
     * states that saveCaptureSettings reads.
     */
    boolean eventIsSnap=true;
    boolean openIsSnap=true;
    private TextView remarkText;
    private TextView snText;

    /**
     * Posts the body from buildCancelRelationJson with the session token; the reply goes to a
     * callback holding this activity.
     */
    final void cancelRelation() {
        HttpClient.post("/app/pro/canelRelation", UserSession.getToken(), buildCancelRelationJson(), new UnbindRelationCallback(this, this));
    }

    /**
     * Does nothing when the lock has no cat-eye serial. Otherwise it looks up stored locks with
     * that serial under the lock's uid and shows the first match's remark and prefixed serial. The
     * views stay unchanged when nothing matches.
     */
    private void refreshLockInfo() {
        String catSn = this.lock.getCat_sn();
        if (!TextUtils.isEmpty(catSn)) {

            List<Lock> locks = DBHelper.getInstance().queryLocksBySn(lock.getUid(), catSn);
            if (locks != null && !locks.isEmpty()) {
                Lock relatedLock = locks.get(0);
                this.remarkText.setText(relatedLock.getRemark());
                this.snText.setText(getString(R.string.installed_sn) + relatedLock.getShowSn());
            }
        }
    }

    private void loadSettings() {
        // The cat-eye serial is appended straight to the path; the reply goes to a callback
        // holding this activity.
        HttpClient.get("/app/cat-eye-setting/querySetting/" + this.lock.getCat_sn(), UserSession.getToken(), new CatSettingCallback(this, this));
    }

    final void saveCaptureSettings() {

        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Progress is shown and the timer restarted before the SDK call, which gets the cat-eye
        // serial and both current switch states.
        showDefaultProgress();
        getContentView();
        DrarolinInterfaceEntity.initSDK(getApplicationContext()).isAlarmEventCapture(lock.getCat_sn(), eventCaptureSwitch.isChecked(), openCaptureSwitch.isChecked());
    }

    final void saveSettings() {
        // Unlike saveCaptureSettings, this makes no network check before posting.
        HttpClient.post("/app/cat-eye-setting", UserSession.getToken(), buildSettingJson(), new ModifyAlarmCallback(this, this));
    }

    /**
     * Checks the network before asking. The dialog is skipped while the activity is finishing,
     * because showing a dialog on a finishing activity can throw. Cancel only closes the dialog.
     */
    final void showConfirmDialog() {

        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.delete_catseye_alert);
            builder.setPositiveButton(R.string.ok, new ResetClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    public void cancelTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    @Override
    public void initView(View view) {
        // If extras exist but hold no lock, the screen closes before any view is set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (this.lock == null) {
                finish();
                return;
            }
        }

        this.titleBar = initTitleBar();
        this.titleBar.setStyle(1);
        this.titleBar.setTitle(R.string.attach_title);
        this.remarkText = (TextView) findViewById(R.id.tv_remark);
        this.snText = (TextView) findViewById(R.id.tv_sn);
        this.eventCaptureSwitch = (SwitchButton) findViewById(R.id.event_snap);
        this.openCaptureSwitch = (SwitchButton) findViewById(R.id.open_snap);

        this.unbindText = (TextView) findViewById(R.id.tv_relate_unlock);
        this.unbindText.setOnClickListener(new CatsSettingClickListener(this));
        // The stored data is shown first and the server request sent next. The switch listeners
        // are attached last, after the views are filled.
        refreshLockInfo();
        loadSettings();
        this.eventCaptureSwitch.setOnCheckedChangeListener(new CatsSettingCheckListener(this));
        this.openCaptureSwitch.setOnCheckedChangeListener(new SnapSwitchListener(this));
    }

    @Subscribe
    public void onEventMainThread(RelateOrUnLockEvent relateOrUnLockEvent) {
        int status = relateOrUnLockEvent.getStatus();
        String lock_sn = relateOrUnLockEvent.getLock_sn();
        String device_sn = relateOrUnLockEvent.getDevice_sn();
        Logger2.info(relateOrUnLockEvent.toString());
        // Success needs all three: status 1, the event's lock serial equal to this lock's serial,
        // and its device serial equal to this lock's cat-eye serial. Any null or mismatch counts
        // as failure and shows the event's message, or a default text when that message is empty.
        if (status != 1 || lock_sn == null || !lock_sn.equals(this.lock.getSn()) || device_sn == null || !device_sn.equals(this.lock.getCat_sn())) {
            String errMsg = relateOrUnLockEvent.getErrMsg();
            if (errMsg == null || errMsg.isEmpty()) {
                showToastById(R.string.unbind_relation_fail);
            } else {
                showToast(errMsg);
            }
        } else {
            // The link is cleared in memory, saved to the database and the lock posted on the
            // event bus, all before the screen closes.
            this.lock.setCat_sn(null);
            DBHelper.getInstance().updateLock(this.lock);
            EventBus.getDefault().post(new SecondLockHolder(this.lock));
            finish();
        }
        // The progress dialog is dismissed on both paths.
        dismissProgressDialog();
    }

    /**
     * Only restarts the countdown timer when it exists; saveCaptureSettings calls it right after
     * showing progress.
     */
    public void getContentView() {
        if (this.countDownTimer != null) {
            this.countDownTimer.restart();
        }
    }

    /**
     * Builds {"sn": cat-eye serial, "lock_sn": lock serial}; a JSONException gives an empty string
     * instead of an exception.
     */
    public String buildCancelRelationJson() {
        String str = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sn", this.lock.getCat_sn());
            jsonObject.put("lock_sn", this.lock.getSn());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * The booleans become integers: eventIsSnap true and openIsSnap false give event_is_snap 1 and
     * open_is_snap 0. A JSONException gives an empty string.
     */
    public String buildSettingJson() {
        String str = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cat_sn", this.lock.getCat_sn());
            jsonObject.put("event_is_snap", this.eventIsSnap?1:0);
            jsonObject.put("open_is_snap", this.openIsSnap?1:0);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_catseye_settings, null);
    }

    @Subscribe
    public void onEventMainThread(ConfigAutoPirEvent configAutoPirEvent) {
        // The event is handed, together with this activity, to a runnable run on the UI thread.
        runOnUiThread(new AutoPirEventHandler(this, configAutoPirEvent));
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
