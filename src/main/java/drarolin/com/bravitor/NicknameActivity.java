/*
 * Edits a name for either the signed-in account or a device, choosing the target by whether the
 * "old_device_name" extra is present. The confirm button trims the input and rejects it when empty
 * or longer than 12 characters. It then either sends an account-change request through the
 * controller, whose result comes back to this activity's callbacks, or asks the SDK entry to
 * rename the device and closes the screen at once. Device rename outcomes are reported afterward
 * by toast, a broadcast, EventBus events and, for an online device, an MQTT publish of its
 * settings.
 */
package drarolin.com.bravitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppChangeAccountInfoEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.view.AppChangeAccountInfoReqView;
import com.drarolin.net.library.phone.view.UpdateDrarolinNameView;
import com.drarolin.view.library.event.DrarolinDeviceNameChangedEvent;
import com.drarolin.view.library.event.NickNameEvent;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;

import org.greenrobot.eventbus.EventBus;

public class NicknameActivity extends BaseActivity implements DrarolinView, AppChangeAccountInfoReqView {

    Toolbar mToolbar;
    EditText mEdt_nickname;
    LinearLayout mBtn_sure;
    private String nickname;

    /**
     * Action of the broadcast sent after a device rename succeeds; the new name rides in the
     * "newDeviceNickName" extra.
     */
    private static final String APP_CHANGE_DEVICE_NICK_NAME = "app_change_device_nick_name";
    /**
     * Prefix of the per-device preference key: the key is this prefix followed by dev_uid, so each
     * device keeps its own nickname entry.
     */
    private static final String DEVICE_NICK_NAME = "device_nick_name";
    /**
     * Attached to this activity in onCreate and detached in onDestroy; the account-change request
     * is issued through it.
     */
    private DrarolinController<DrarolinView> mController;

    View mProgressView;
    View mLoginFormView;

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mEdt_nickname = (EditText) findViewById(R.id.et_nickname);
        mBtn_sure = (LinearLayout) findViewById(R.id.btn_sure);
        mProgressView = findViewById(R.id.login_progress);
        mLoginFormView = findViewById(R.id.login_form);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // The form view comes from getVisisableView, so the view being swapped against the spinner
        // is chosen in one place.
        final View view = getVisisableView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            view.setVisibility(show ? View.GONE : View.VISIBLE);
            view.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getVisisableView().setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            view.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    public View getVisisableView() {
        return mLoginFormView;
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onAppChangeAccountInfoReqSuccess(BaseAppEntity appEntity) {
        // The response is cast straight to the account-change entity; only a null result is
        // skipped.
        AppChangeAccountInfoEntity account = (AppChangeAccountInfoEntity) appEntity;
        if (account != null) {
            Logger.ee("onAppChangeAccountInfoReqSuccess " + account.toString());
            AppChangeAccountInfoEntity.Account account1 = account.getContent().getAccount();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.modify_nick_name_success), Toast.LENGTH_LONG).show();
            String phoneNum = account1.getPhone_num();
            // The phone number goes into the default store, while nickname and avatar go into the
            // store keyed by that phone number, so per-account values follow the account.
            SPreferences.get(getApplicationContext()).savePhoneNumber(account1.getPhone_num());
            SPreferences.get(getApplicationContext(), phoneNum).saveNickname(account1.getNickname());
            SPreferences.get(getApplicationContext(), phoneNum).saveUserHead(account1.getAvatar());
            // The result code is the DUMMY_NICKNAME ordinal, letting the caller tell which entry
            // changed.
            setResult(UserFragment.DUMMY_ID.DUMMY_NICKNAME.ordinal());
            // Other screens subscribed to NickNameEvent receive the new nickname without a reload.
            EventBus.getDefault().post(new NickNameEvent(account1.getNickname()));
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drarolin_nickname);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // SDK entry used only for the device rename; final so the click listener can capture it.
        final DrarolinInterfaceEntity interfaceEntity = DrarolinInterfaceEntity.initSDK(getApplicationContext());
        mController = new DrarolinController<DrarolinView>();
        mController.attachView(this);

        // Defaults to false when absent; it is only read on the device path, together with
        // dev_uid.
        final Boolean is_device_online = getIntent().getBooleanExtra("is_device_online", false);
        final String old_device_name = getIntent().getStringExtra("old_device_name");
        final String dev_uid = getIntent().getStringExtra("dev_uid");
        mEdt_nickname.setText(old_device_name);
        // The cursor is placed after the existing name (none when the user page opened this screen).
        mEdt_nickname.setSelection(mEdt_nickname.length());
        mBtn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String trimNickName = mEdt_nickname.getText().toString().trim();
                if (trimNickName == null || trimNickName.isEmpty()) {
                    Toast.makeText(NicknameActivity.this,
                            getResources().getString(R.string.not_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Counted after trimming, so "  abcdefghijklm " has 13 characters and is rejected,
                // while 12 passes.
                if (trimNickName.length() > 12) {
                    Toast.makeText(NicknameActivity.this,
                            getResources().getString(R.string.nick_name_too_long), Toast.LENGTH_LONG).show();
                    return;
                }
                final SPreferences preferences = SPreferences.get(NicknameActivity.this);
                if (old_device_name == null) {
                    // Opened from the user page: the account's nickname changes. The answer
                    // arrives in onAppChangeAccountInfoReqSuccess, which closes this screen.
                    String head = SPreferences.get(NicknameActivity.this, preferences.getPhoneNumber()).getUserHead();
                    // App uid, environment id and token come from YDPreferences; push id and type
                    // come from the local store; the stored avatar is resent with the new
                    // nickname.
                    mController.AppChangeAccountInfoReq(YDPreferences.get().getAppUid(), YDPreferences.get().getAppEnvid(),
                            YDPreferences.get().getToken(), "", head, preferences.getPushId(), preferences.getType(), trimNickName);
                    return;
                }
                // The device to rename is identified by the token and serial number held in the
                // local store.
                String token = preferences.getToken();
                String deviceSn = preferences.getDeviceSn();
                Logger.ee("updateCatDeviceName deviceSn:" + deviceSn);
                // These callbacks fire after the request completes, which is after finish() below
                // has already closed the screen.
                interfaceEntity.updateCatDeviceName(token, deviceSn, trimNickName, new UpdateDrarolinNameView() {
                    @Override
                    public void showLoading() {

                    }

                    @Override
                    public void hideLoading() {

                    }

                    @Override
                    public void onRequestError(String errorMsg, String method) {
                        // A failure is logged, shown as a toast and posted as a name-changed event
                        // with status 0 and the error message.
                        Logger.ee("updateCatDeviceName error: " + errorMsg + " method:" + method);
                        Toast.makeText(NicknameActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        DrarolinDeviceNameChangedEvent nameChangedEvent =
                                new DrarolinDeviceNameChangedEvent(
                                        SPreferences.get(NicknameActivity.this).getDeviceSn(),
                                        trimNickName, 0, errorMsg);
                        EventBus.getDefault().post(nameChangedEvent);
                    }

                    @Override
                    public void onRequestSuccess() {

                    }

                    @Override
                    public void onUpdateNameSucc(YDBase base) {
                        Logger.ee("updateCatDeviceName success: " + base.toString());
                        // The settings are published over MQTT only when the caller marked the
                        // device online and supplied its uid; otherwise only the server-side
                        // rename happens.
                        if (is_device_online && dev_uid != null) {
                            // Stores the new name under the per-device key, then loads the device
                            // settings, stamps them with this app's MQTT client id and publishes
                            // them as JSON on the device's app topic.
                            preferences.saveDeviceNick(DEVICE_NICK_NAME + dev_uid, trimNickName);
                            SetDeviceSettingEntity settingsInfo = preferences.getSettingsInfo(NicknameActivity.this, dev_uid);
                            settingsInfo.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
                            String basicJson = GsonUtils.toJson(settingsInfo);
                            MqttManager.getInstance(getApplicationContext()).publish(MqttUtils.getAppPubAllTopic(dev_uid), basicJson, false, 2);
                            Logger.ee("onOkPress " + settingsInfo.getDeviceNickName());
                        }

                        mEdt_nickname.setText(trimNickName);
                        // Success is announced twice: a broadcast carrying the new name, then an
                        // EventBus event with status 1 and no error.
                        Intent intent = new Intent(APP_CHANGE_DEVICE_NICK_NAME);
                        intent.putExtra("newDeviceNickName", trimNickName);
                        sendBroadcast(intent);
                        DrarolinDeviceNameChangedEvent nameChangedEvent = new DrarolinDeviceNameChangedEvent(
                                SPreferences.get(NicknameActivity.this).getDeviceSn(), trimNickName, 1, null);
                        EventBus.getDefault().post(nameChangedEvent);
                    }
                });

                // The screen closes right after the rename request is sent and does not wait for
                // its outcome.
                NicknameActivity.this.finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching after super.onDestroy() ends the controller's link to this activity.
        mController.detachView();
        Logger.dd("NicknameActivity onDestroy");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestError(String errorMsg, String method) {

        Logger.dd("NicknameActivity onRequestError errorMsg:" + errorMsg);
        // Error "1000" is shown as the name-too-long message; any other error shows the generic
        // change-failed message.
        if (errorMsg.equals("1000")) {
            Toast.makeText(getApplicationContext(), getResources().
                    getString(R.string.nick_name_too_long), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().
                    getString(R.string.change_nick_failed), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void showLoading() {
        // Shows the spinner and hides the form until hideLoading is called.
        showProgress(true);
    }

    @Override
    public void onRequestSuccess() {
    }

}
