/*
 * Shows the settings screen for one bound device. It hosts a PrefsSettingsFragment built from the
 * device and status objects passed in the intent, and adds two buttons. Reset checks that this is
 * the master account, asks for confirmation, checks that the device is online, and then publishes
 * a reset command over MQTT. Unbind asks for confirmation and sends a remove-aid request through
 * the controller; on success it broadcasts ACTION_REMOVE_AID_REQ_SUCCESS and finishes. A
 * DeviceOnlineEvent subscription keeps the device's online flag and the fragment current, and
 * onDestroy undoes the EventBus registration and controller attachment made in onCreate.
 */
package drarolin.com.bravitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppRemoveAidEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppRemoveAidReqView;
import com.drarolin.view.library.dialog.DialogCallback;
import com.drarolin.view.library.event.DeviceOnlineEvent;

import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity implements DrarolinView, AppRemoveAidReqView {

    /**
     * Attached in onCreate and detached in onDestroy; it sends the remove-aid request whose
     * success comes back through onAppRemoveAidReqSuccess.
     */
    private DrarolinController<DrarolinView> mController;

    /**
     * Read from the "device_data" extra. Its bind data supplies the aid and device uid for every
     * action here, and onDataSynEvent sets its online flag.
     */
    private DeviceEntity mDevice;
    Toolbar mToolbar;
    FrameLayout mFragmentContainer;

    private PrefsSettingsFragment settingsFragment;
    private GetDeviceStatusEntity mDeviceStatus;

    LinearLayout mButtonContainer;
    Button resetDevice;
    Button removeDevice;

    public static final String ACTION_REMOVE_AID_REQ_SUCCESS = "action_remove_aid_req_success";


    /**
     * Takes the part of dev_uid after the first hyphen as the device id, so "ab-1234" gives
     * "1234". With no hyphen, indexOf returns -1 and substring(0) keeps the whole uid.
     * StringUtils.isAccountMaster makes the actual decision.
     */
    private boolean checkAccountMaster(){
        String app_aid=mDevice.getBindDeviceData().getApp_aid();
        String dev_uid = mDevice.getBindDeviceData().getDev_uid();
        int indexof = dev_uid.indexOf("-");
        String deviceid = dev_uid.substring(indexof+1, dev_uid.length());
        return StringUtils.isAccountMaster(app_aid,deviceid);

    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mFragmentContainer = findViewById(R.id.fragment_container);

        mButtonContainer = findViewById(R.id.button_container);
        resetDevice = findViewById(R.id.reset_device);
        removeDevice = findViewById(R.id.remove_device);
    }

    /**
     * 重启设备
     */
    private void reset_device(){
        // The master check runs before the dialog is built, so other accounts get only the toast
        // and never see the confirmation.
        if(!checkAccountMaster()){
            Toast.makeText(SettingsActivity.this,getResources().getString(R.string.not_main_account),Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.ee("SettingsActivity reset_device "+ getResources().getString(R.string.sure_reboot));
        Dialog dialog = DialogUtil.get(this).getDialog(
                getResources().getString(R.string.sure_reboot),
                true,
                new DialogCallback() {
            @Override
            public void onCancelPress(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onOkPress(Dialog dialog) {
                dialog.dismiss();

                // Online state is checked after the user confirms, so it reflects any
                // DeviceOnlineEvent that arrived while the dialog was open.
                if(!mDevice.isDeviceOnline()){
                    Toast.makeText(SettingsActivity.this,SettingsActivity.this.getResources().getString(R.string.device_offline),Toast.LENGTH_SHORT).show();
                    return;
                }

                // The JSON payload carries the "reset" command and this app's MQTT client id, and
                // is published on the topic MqttUtils derives from the device uid.
                CmdInfo cmdInfo = new CmdInfo();
                cmdInfo.setCmd("reset");
                cmdInfo.setClientId(MqttManager.getInstance(SettingsActivity.this).getClientId());

                final String jsonStr = GsonUtils.toJson(cmdInfo);
                String pubTopic = MqttUtils.getAppPubAllTopic(mDevice.getBindDeviceData().getDev_uid());
                MqttManager.getInstance(getApplicationContext()).publish(pubTopic, jsonStr, false, 2);
            }
        });
        dialog.show();
    }

    /**
     * Sets the window alpha; values outside 0..1 are ignored.
     */
    public static void setWindowAlpha(Activity activity, float Alpha) {
        if (Alpha < 0 || Alpha > 1) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = Alpha;
        // An alpha of exactly 1 clears the dim-behind flag. Any accepted value below it, such as
        // 0.5, sets alpha to 0.5 and adds the flag.
        if (Alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changed params take effect only once they are written back to the window.
        activity.getWindow().setAttributes(params);
    }

    /**
     * 解绑设备
     */
    private void unbind_device() {
        Logger.ee("SettingsActivity unbind_device "+ getResources().getString(R.string.sure_unbind_device));
        Dialog dialog = DialogUtil.get(this).getDialog(
                getResources().getString(R.string.sure_unbind_device),
                true,
                new DialogCallback() {
                    @Override
                    public void onCancelPress(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOkPress(Dialog dialog) {
                        dialog.dismiss();

                        // The aid to remove is the one recorded in the device's bind data, while
                        // the app uid, env id and token come from YDPreferences.
                        String aid = mDevice.getBindDeviceData().getApp_aid();
                        String app_id = YDPreferences.get().getAppUid();
                        String app_envid = YDPreferences.get().getAppEnvid();
                        String token = YDPreferences.get().getToken();

                        if(mDevice!=null){
                            mController.AppRemoveAidReq(app_id, app_envid, token, aid);
                        }
                    }
                });
        dialog.show();
    }


    @Override
    public void onAppRemoveAidReqSuccess(BaseAppEntity entity) {
        // The cast has no type check, so the controller must deliver an AppRemoveAidEntity to this
        // callback.
        AppRemoveAidEntity aid = (AppRemoveAidEntity) entity;
        Logger.ee("onAppRemoveAidReqSuccess entity:"+aid);

        if (aid != null) {
            Logger.ee("onAppRemoveAidReqSuccess "+mDevice.getBindDeviceData().getApp_aid());


            // The broadcast tells any registered receiver that the device was unbound, and the
            // settings screen then closes.
            Intent intent = new Intent(ACTION_REMOVE_AID_REQ_SUCCESS);
            sendBroadcast(intent);

            finish();
        }


    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_settings);
        EventBus.getDefault().register(this);
        initView();

        mController = new DrarolinController<>();
        mController.attachView(this);

        // Both extras are read before the fragment is created because PrefsSettingsFragment takes
        // them in its constructor.
        mDevice = (DeviceEntity) getIntent().getSerializableExtra("device_data");
        mDeviceStatus = (GetDeviceStatusEntity) getIntent().getSerializableExtra("device_status");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is created only while the field is null, then placed in the container
        // through the platform FragmentManager. commitAllowingStateLoss lets the commit proceed
        // even after instance state has been saved.
        if (settingsFragment == null) {
            settingsFragment = new PrefsSettingsFragment(mDeviceStatus,this,mDevice);
        }

        /*  get Fragment manager */
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, settingsFragment)
                .commitAllowingStateLoss();


        resetDevice.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                reset_device();
            }
        });

        removeDevice.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                unbind_device();
            }
        });

        // Sets the window fully opaque and clears any dimming.
        setWindowAlpha(this,1f);

    }

    /**
     * Delivered on the main thread so the fragment can touch its views. Events for other devices
     * fail the uid comparison and are ignored, and this handler only ever marks the device online.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(DeviceOnlineEvent event) {
        DeviceEntity eventEntity = event.getmEntity();
        if (eventEntity.getBindDeviceData().getDev_uid().equals(mDevice.getBindDeviceData().getDev_uid())) {
            mDevice.setDeviceOnline(true);
            settingsFragment.onDeviceOnline(eventEntity);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so that no further events reach the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        mController.detachView();
    }

    /**
     * Loading state and request errors are not shown on this screen. A failed unbind leaves the
     * activity open with no message.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String code, String msg) {

    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow enabled in onCreate closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
