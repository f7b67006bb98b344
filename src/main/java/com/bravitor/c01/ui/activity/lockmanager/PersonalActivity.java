/*
 * Personal-settings menu for one lock that offers the emergency-contact screen and, for some lock
 * models, a voice download list. Opening emergency contacts depends on the model, on whether the
 * lock has an ssid or a gateway serial, and on the user's level. When these are missing, one of
 * two dialogs is shown, and its positive listener receives the prepared bundle. Event-bus events
 * keep the in-memory lock current with the user's new contact details and the lock's ssid, so the
 * next click and the saved state see them.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.ContactSaveEvent;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.ui.activity.locksetting.EmergencyContactActivity;
import com.bravitor.c01.ui.activity.voice.VoiceListActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

import org.greenrobot.eventbus.Subscribe;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    private Lock lock;
    private User user;
    private TextView emergencyContactView;
    private TextView voiceView;

    /**
     * isFinishing guards against showing a dialog on a window that is going away, which Android
     * rejects. The positive button hands the bundle to PersonalWifiDialogClickListener.
     */
    private void showNoContactDialog(final Bundle bundle) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_warm_tip);
            builder.setMessage(R.string.gateway_no_network);
            builder.setPositiveButton(R.string.btn_goto_open,
                    new PersonalWifiDialogClickListener(this, bundle));
            builder.setNegativeButton(R.string.btn_cancel, new PersonalDialogCancelListener(this));
            builder.show();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_person, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        Bundle intent = getIntent().getExtras();
        // The lock is required; a null one finishes the screen before any view is bound.
        if (intent != null) {
            lock = (Lock) intent.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        }

        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.label_personal);
        titleBar.setStyle(1);

        emergencyContactView = (TextView) findViewById(R.id.btn_emergency_contact);
        emergencyContactView.setOnClickListener(this);
        View voice_layout = findViewById(R.id.voice_layout);
        voiceView = (TextView) findViewById(R.id.btn_voice_download);
        voiceView.setOnClickListener(this);
        String model = lock.getModel();
        // The voice row is shown when the model is non-empty, the user's level is below 2, and the
        // model contains one of the listed substrings. The check uses contains, not equals, so
        // "C32A" at level 1 shows the row, while the same model at level 2 hides it.
        boolean isNewModel = (!TextUtils.isEmpty(model)) && user.getLevel() < 2
                && (model.contains("E1")
                || model.contains("C1N")
                || model.contains("C30")
                || model.contains("C32")
                || model.contains("C2")
                || model.contains("U1")
                || model.contains("530")
                || model.contains("531")
        );
        if (isNewModel) {
            voice_layout.setVisibility(View.VISIBLE);
        } else {
            voice_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        switch (view.getId()) {
            case R.id.btn_emergency_contact:
                // A C30 or C32 with a non-empty ssid opens the screen; otherwise a lock with a
                // gateway serial opens it. With neither, a C30 or C32 whose ssid is null and whose
                // user is below level 2 gets the no-contact dialog, and every other case gets the
                // gateway dialog; for example, a C1N with no gateway serial ends in
                // showGatewayDialog.
                if (("C30".equals(lock.getModel()) || "C32".equals(lock.getModel()))
                        && !TextUtils.isEmpty(lock.getSsid())) {
                    openActivity(EmergencyContactActivity.class, bundle);
                } else {
                    if (TextUtils.isEmpty(lock.getGateway_sn())) {
                        if (("C30".equals(lock.getModel()) || "C32".equals(lock.getModel()))
                                && lock.getSsid() == null
                                && user.getLevel() < 2) {
                            showNoContactDialog(bundle);
                        } else {
                            showGatewayDialog(bundle, lock);
                        }
                    } else {
                        openActivity(EmergencyContactActivity.class, bundle);
                    }
                }
                break;
            case R.id.btn_voice_download:
                openActivity(VoiceListActivity.class, bundle);
                break;
        }
    }


    @Subscribe
    public void onEvent(ContactSaveEvent result) {
        if (result == null || user == null) {
            return;
        }
        String address = result.getAddress();
        String cellphone = result.getCellphone();
        String cellphone2 = result.getCellphone2();
        user.setContact_address(address);
        user.setContact_cellphone(cellphone);
        user.setContact_cellphone2(cellphone2);
        lock.setUser(user);
    }

    @Subscribe
    public void onEvent(SecondLockHolder result) {
        if (result == null || lock == null) {
            return;
        }
        Lock s = result.getLock();
        String ssid = s.getSsid();
        lock.setSsid(ssid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                return;
            }
            user = lock.getUser();
        }
    }

    /**
     * The lock parameter shadows the field but receives the same object from onClick. C30 and C32
     * get no_ssid_tip, and other models with no gateway serial get dialog_must_have_gateway.
     * onClick calls this only when the gateway serial is empty, so a message is always set.
     */
    private void showGatewayDialog(final Bundle bundle, Lock lock) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if ("C30".equals(lock.getModel())
                    || "C32".equals(lock.getModel())) {
                builder.setMessage(R.string.no_ssid_tip);
            } else if (TextUtils.isEmpty(lock.getGateway_sn())) {
                builder.setMessage(R.string.dialog_must_have_gateway);
            }

            builder.setPositiveButton(R.string.i_know,
                    new PersonalEmergencyDialogClickListener(this, bundle));
            // A null listener makes Cancel simply dismiss the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }
}
