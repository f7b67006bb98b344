/*
 * Shows and edits the settings of one bound device as a scrolling list of rows: nickname, Wi-Fi,
 * ring tone, ring volume, firmware update, motion detection, sharing, device info, log upload,
 * help, reset and unbind. The constructor receives the device's reported configuration and its
 * status record, and showDeviceInfo turns them into row texts, choosing between not-bound, offline
 * and online wording. Clicks reach onClick, which checks for a bound device, online state and, for
 * some rows, the master account before it opens an activity or publishes a JSON command over MQTT
 * to the device's topic. Unbinding is a chain: a server delete request, then on success a
 * controller request that removes the app id, then a broadcast, an EventBus event and finishing
 * the host activity. A receiver registered in onViewCreated and released in onDestroyView keeps
 * the nickname row in step with rename broadcasts.
 */
package drarolin.com.bravitor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolin.net.library.device.bean.AppControlDevice;
import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppRemoveAidEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppRemoveAidReqView;
import com.drarolin.net.library.phone.view.DeleteDrarolinDeviceView;
import com.drarolin.view.library.dialog.DialogCallback;
import com.drarolin.view.library.dialog.DialogListCallback;
import com.drarolin.view.library.event.DrarolinDeviceRemoveEvent;

import drarolin.com.bravitor.Share.ShareActivity;
import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.StringUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * The only constructor takes arguments, so instances are built in code and get their config,
 * context and status there; the annotation silences the lint check that asks fragments for a
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class PrefsSettingsFragment extends Fragment implements DrarolinView, AppRemoveAidReqView,
        View.OnClickListener, DeleteDrarolinDeviceView {
    /**
     * Context handed in at construction; used for toasts and to reach the MQTT manager when
     * reading the client id.
     */
    private Context mContext;
    /**
     * Configuration the device last reported; may be null, in which case showDeviceInfo falls back
     * to the first titles and empty strings.
     */
    private GetDeviceStatusEntity mConfig;
    /**
     * Created and attached in onViewCreated and detached in onDestroyView; onDeleteDeviceSucc uses
     * it for the remove-aid request, so it must exist before any delete succeeds.
     */
    private DrarolinController<DrarolinView> mController;
    /**
     * Bound-device record. Null means no device is set up, which most click branches answer with
     * showConfigWifiDialog; onDeviceOnline replaces it only when it is already non-null.
     */
    private DeviceEntity mDeviceStatus;
    /**
     * Nickname-change receiver; registered on the activity in onViewCreated and unregistered in
     * onDestroyView, so those two calls must stay paired.
     */
    private BroadcastReceiver receiver;

    RelativeLayout mDeviceHumanDetect;

    TextView mDeviceNickName;

    RelativeLayout mDeviceConnectWifiView;

    TextView mDeviceConnectWifi;

    RelativeLayout mDeviceNickNameView;

    RelativeLayout mDeviceRing;

    TextView mDeviceRingView;

    RelativeLayout mDeviceRingVolume;

    RelativeLayout mDeviceFirm;

    RelativeLayout mDeviceShare;

    TextView mDeviceFirmVersion;

    TextView mDeviceFirmStatus;

    /**
     * Shows the config's device id, or the bound uid when the config has no id; see the end of
     * showDeviceInfo.
     */
    TextView mDeviceDevUid;

    TextView share_device_text;

    RelativeLayout deviceInfo;

    TextView deviceInfoView;

    RelativeLayout uploadDeviceLogcat;

    TextView uploadDeviceLogcatView;

    RelativeLayout help;

    RelativeLayout resetDevice;

    RelativeLayout deleteDevice;

    /**
     * This and the two layouts below are hidden or shown together, depending on the stored master
     * flag.
     */
    LinearLayout masterFunctionLayout;

    LinearLayout masterGeneralLayout;

    LinearLayout masterResetLayout;

    TextView deviceRingVolumeView;

    TextView deviceHumanStatus;

    RelativeLayout deviceDevUidView;

    /**
     * Saves the chosen ring index under this device's uid, then sends the whole stored settings
     * entity to the device. Does nothing without a bound device, and stops with a toast when the
     * account is not master or the device is offline; the index is only saved once both checks
     * pass.
     */
    private void changeDeviceRing(int position){
        if(mDeviceStatus != null) {
            if(!checkAccountMaster()){
                Toast.makeText(mContext, getResources().getString(R.string.not_main_account),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Preferences are keyed by dev uid, so each bound device keeps its own ring and sound
            // values.
            SPreferences mPreferences = SPreferences.get(getActivity(), mDeviceStatus.getBindDeviceData().getDev_uid());
            mPreferences.saveDeviceRing(position);

            // The entity is built after the save, from the same per-device preferences.
            SetDeviceSettingEntity entity = mPreferences.getSettingsInfo(getActivity(), mDeviceStatus.getBindDeviceData().getDev_uid());
            // Tags the message with this app's MQTT client id.
            entity.setClientId(MqttManager.getInstance(mContext).getClientId());

            String msg = GsonUtils.toJson(entity);
            // Sent to the device's app topic with the same false and 2 arguments that every
            // command in this fragment uses.
            MqttManager.getInstance(getActivity().getApplicationContext()).publish(
                    MqttUtils.getAppPubAllTopic(mDeviceStatus.getBindDeviceData().getDev_uid()), msg, false, 2);
        }
    }

    /**
     * Same flow as changeDeviceRing, but the chosen position is stored through saveDeviceSound as
     * the ring volume.
     */
    private void changeDeviceRingSound(int position) {
        if(mDeviceStatus != null) {
            if(!checkAccountMaster()){
                Toast.makeText(mContext, getResources().getString(R.string.not_main_account),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            SPreferences mPreferences = SPreferences.get(getActivity(), mDeviceStatus.getBindDeviceData().getDev_uid());
            mPreferences.saveDeviceSound(position);

            SetDeviceSettingEntity entity = mPreferences.getSettingsInfo(getActivity(), mDeviceStatus.getBindDeviceData().getDev_uid());
            entity.setClientId(MqttManager.getInstance(mContext).getClientId());

            String msg = GsonUtils.toJson(entity);
            MqttManager.getInstance(getActivity().getApplicationContext()).publish(
                    MqttUtils.getAppPubAllTopic(mDeviceStatus.getBindDeviceData().getDev_uid()), msg, false, 2);
        }
    }

    /**
     * Stores the reported config, the bound-device record and the context; the first two may be
     * null, and later code checks each before use.
     */
    public PrefsSettingsFragment(GetDeviceStatusEntity config, Context context, DeviceEntity deviceEntity){
        mConfig = config;
        mDeviceStatus = deviceEntity;
        Logger.dd("PrefsSettingsFragment mConfig:" + mConfig + "mDeviceStatus:" + mDeviceStatus);
        mContext = context;
    }

    /**
     * Left empty; the results this fragment acts on arrive through onAppRemoveAidReqSuccess and
     * onDeleteDeviceSucc.
     */
    @Override
    public void onRequestSuccess() {

    }

    /**
     * Failures of either unbind step, told apart by action name, post a remove event for the
     * stored serial with status 0 and the error text, so listeners can report the failure; other
     * actions are ignored. action must be non-null, since equals is called on it.
     */
    @Override
    public void onRequestError(String msg, String action) {
        hideLoading();
        if(action.equals("AppRemoveAidReq") || action.equals("deleteDrarolinDevice")){
            DrarolinDeviceRemoveEvent mEvent =
                    new DrarolinDeviceRemoveEvent(SPreferences.get(getActivity())
                            .getDeviceSn(), 0, msg);
            EventBus.getDefault().post(mEvent);
        }
    }

    /**
     * Empty; unbind_device calls it after sending the delete request, but nothing is shown.
     */
    @Override
    public void showLoading() {

    }

    /**
     * Empty counterpart of showLoading, called when a request finishes.
     */
    @Override
    public void hideLoading() {

    }

    /**
     * Last step of unbinding: broadcasts ACTION_REMOVE_AID_REQ_SUCCESS, posts a remove event with
     * status 1 for the stored serial and closes the host activity. The cast expects the controller
     * to hand over an AppRemoveAidEntity.
     */
    @Override
    public void onAppRemoveAidReqSuccess(BaseAppEntity entity) {
        AppRemoveAidEntity mAppRemoveAidEntity = (AppRemoveAidEntity)entity;
        Logger.ee("onAppRemoveAidReqSuccess entity:" + mAppRemoveAidEntity);

        // Without a result or a bound device nothing happens and the screen stays open.
        if(mAppRemoveAidEntity != null && mDeviceStatus != null) {
            Logger.ee("onAppRemoveAidReqSuccess " + mDeviceStatus.getBindDeviceData().getApp_aid());

            Intent intent = new Intent(ACTION_REMOVE_AID_REQ_SUCCESS);
            getActivity().sendBroadcast(intent);

            DrarolinDeviceRemoveEvent mEvent =
                    new DrarolinDeviceRemoveEvent(SPreferences.get(getActivity())
                            .getDeviceSn(), 1, null);
            EventBus.getDefault().post(mEvent);
            getActivity().finish();
        }
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null, since toString is called on it.
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 for a value not in the list, and the summary below is
                // then cleared.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

                // Ring changes made through a list preference are saved and published only when a
                // device is bound.
                if(mDeviceStatus != null) {
                    SPreferences mPreferences = SPreferences.get(getActivity(), mDeviceStatus.getBindDeviceData().getDev_uid());
                    // Returns early when the stored ring plus one equals the new index and the key
                    // is not example_list. Example: stored ring 1 and index 2 skip the publish;
                    // the same numbers under example_list save and publish.
                    if ((mPreferences.getDeviceRing() + 1 == index) && (!preference.getKey().toString().equals("example_list"))) {
                        return true;
                    }else {
                        // The list index itself is stored, and the full settings entity is then
                        // built and published as in changeDeviceRing.
                        mPreferences.saveDeviceRing(index);

                        SetDeviceSettingEntity entity = mPreferences.getSettingsInfo(getActivity(), mDeviceStatus.getBindDeviceData().getDev_uid());
                        entity.setClientId(MqttManager.getInstance(mContext).getClientId());

                        String msg = GsonUtils.toJson(entity);
                        MqttManager.getInstance(getActivity().getApplicationContext()).publish(
                                MqttUtils.getAppPubAllTopic(mDeviceStatus.getBindDeviceData().getDev_uid()), msg, false, 2);

                    }
                }
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the framework keep the new value.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private void bindPreferenceSummaryToValue(Preference preference, String defaultValue) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), defaultValue));
    }


    /**
     * No extra setup; views are bound in onCreateView and the receiver, controller and row texts
     * in onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the scroll layout, binds every row and text field by id, and makes this fragment
     * the click listener for twelve rows; onClick tells them apart by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout to be displayed
        View view = inflater.inflate(R.layout.fragment_scroll_view, container, false);

        mDeviceHumanDetect = (RelativeLayout) view.findViewById(R.id.human_detect);
        deviceHumanStatus = (TextView) view.findViewById(R.id.device_human_status);
        deviceDevUidView = (RelativeLayout) view.findViewById(R.id.device_dev_uid_view);
        deviceRingVolumeView = (TextView) view.findViewById(R.id.device_ring_volume_view);
        deviceInfo = (RelativeLayout) view.findViewById(R.id.device_info);
        deviceInfoView = (TextView) view.findViewById(R.id.device_info_text);
        uploadDeviceLogcat = (RelativeLayout) view.findViewById(R.id.upload_device_logcat);
        uploadDeviceLogcatView = (TextView) view.findViewById(R.id.upload_device_logcat_text);
        help = (RelativeLayout) view.findViewById(R.id.help);
        resetDevice = (RelativeLayout) view.findViewById(R.id.reset_device);
        deleteDevice = (RelativeLayout) view.findViewById(R.id.delete_device);
        mDeviceNickName = (TextView) view.findViewById(R.id.device_nick_name);
        mDeviceConnectWifiView = (RelativeLayout) view.findViewById(R.id.device_connect_wifi_layout);
        mDeviceConnectWifi = (TextView) view.findViewById(R.id.device_connect_wifi);
        mDeviceRingView = (TextView) view.findViewById(R.id.device_ring_view);
        mDeviceFirmVersion = (TextView) view.findViewById(R.id.device_firm_version);
        mDeviceFirmStatus = (TextView) view.findViewById(R.id.device_status);
        mDeviceDevUid = (TextView) view.findViewById(R.id.device_dev_uid);
        mDeviceNickNameView = (RelativeLayout) view.findViewById(R.id.device_nick_view);
        mDeviceRing = (RelativeLayout) view.findViewById(R.id.device_ring);
        mDeviceRingVolume = (RelativeLayout) view.findViewById(R.id.device_ring_volume);
        mDeviceFirm = (RelativeLayout) view.findViewById(R.id.device_firm_view);
        mDeviceShare = (RelativeLayout) view.findViewById(R.id.share_device);
        masterFunctionLayout = (LinearLayout) view.findViewById(R.id.master_function_layout);
        masterGeneralLayout = (LinearLayout) view.findViewById(R.id.master_general_layout);
        masterResetLayout = (LinearLayout) view.findViewById(R.id.master_reset_layout);
        share_device_text = (TextView) view.findViewById(R.id.share_device_text);

        mDeviceShare.setOnClickListener(this);
        mDeviceNickNameView.setOnClickListener(this);
        mDeviceRing.setOnClickListener(this);
        mDeviceRingVolume.setOnClickListener(this);
        mDeviceFirm.setOnClickListener(this);
        mDeviceHumanDetect.setOnClickListener(this);
        deviceInfo.setOnClickListener(this);
        uploadDeviceLogcat.setOnClickListener(this);
        help.setOnClickListener(this);
        mDeviceConnectWifiView.setOnClickListener(this);
        resetDevice.setOnClickListener(this);
        deleteDevice.setOnClickListener(this);

        return view;
    }

    /**
     * Master rights come from the bound record: the vendor uid is the part of dev_uid after the
     * first hyphen, and StringUtils.isAccountMaster compares it with the app aid. Example:
     * "ab-1234" gives "1234"; with no hyphen indexOf returns -1, so the whole uid is used. Returns
     * false when no device is bound.
     */
    private boolean checkAccountMaster() {
        if(mDeviceStatus != null){
            String app_aid = mDeviceStatus.getBindDeviceData().getApp_aid();
            String dev_uid = mDeviceStatus.getBindDeviceData().getDev_uid();
            String vendor_uid = dev_uid.substring(dev_uid.indexOf("-") + 1, dev_uid.length());
            return StringUtils.isAccountMaster(app_aid, vendor_uid);
        }else{
            return false;
        }
    }

    /**
     * Dispatches by view id. Device rows share a guard order: no bound device opens the Wi-Fi
     * setup dialog, an offline device gets a toast, and master-only rows also check the account;
     * motion detection checks master before online, the ring rows online before master.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.device_nick_view){
            // Passes the current name and, when a device is bound, its uid and online flag; the
            // receiver set up in onViewCreated updates the row when a rename broadcast arrives.
            Intent i = new Intent(getActivity(), NicknameActivity.class);
            i.putExtra("old_device_name", mDeviceNickName.getText());
            if(mDeviceStatus != null) {
                i.putExtra("dev_uid", mDeviceStatus.getBindDeviceData().getDev_uid());
                i.putExtra("is_device_online", mDeviceStatus.isDeviceOnline());
            }
            startActivity(i);
        }else if(view.getId() == R.id.device_connect_wifi_layout){ //链接wifi
            // Opens whether or not a device is bound.
            startActivity(new Intent(getActivity(), ShowWifiConfigActivity.class));
        }else if(view.getId() == R.id.device_ring){
            // Without a bound device the dialog offers setup under the stored device name.
            if(mDeviceStatus == null) {
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }

            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if(!checkAccountMaster()){
                Toast.makeText(mContext, getResources().getString(R.string.not_main_account),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Preselects the dialog row whose title matches the text shown now; with no match the
            // first row stays checked, and with repeated titles the last match wins.
            final String[] values = getResources().getStringArray(R.array.pref_example_list_titles);
            int checkedItem = 0;
            String currentName = mDeviceRingView.getText().toString().trim();
            for(int i=0;i<values.length;i++){
                if(values[i].equals(currentName)){
                    checkedItem = i;
                }
            }
            // The row text changes on OK before changeDeviceRing runs; that method repeats the
            // master and online checks against mDeviceStatus, which onDeviceOnline can replace
            // while the dialog is open.
            DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog ,getString(R.string.yd_pref_title_door_ring),values, checkedItem, new DialogListCallback() {
                @Override
                public void onOkPress(Dialog dialog, int position) {
                    dialog.dismiss();
                    String text = values[position];
                    mDeviceRingView.setText(text);
                    // The list position is used as the stored ring index, so the order of
                    // pref_example_list_titles must match the ring numbers that showDeviceInfo
                    // maps back to titles.
                    changeDeviceRing(position);
                }

                @Override
                public void onCancelPress(Dialog dialog) {

                }
            }).show();
        }else if(view.getId() == R.id.device_ring_volume){
            if(mDeviceStatus == null) {
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }

            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if(!checkAccountMaster()){
                Toast.makeText(mContext, getResources().getString(R.string.not_main_account),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Same dialog pattern as the ring row; positions map to the sound values that
            // showDeviceInfo turns back into volume titles.
            final String[] values = getResources().getStringArray(R.array.pref_ring_volume_titles);

            int checkedItem = 0;
            String currentName = deviceRingVolumeView.getText().toString().trim();
            for(int i=0;i<values.length;i++){
                if(values[i].equals(currentName)){
                    checkedItem = i;
                }
            }

            DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog ,getString(R.string.yd_pref_title_door_ring_volume),values, checkedItem,new DialogListCallback() {
                @Override
                public void onOkPress(Dialog dialog, int position) {
                    dialog.dismiss();
                    String text = values[position];
                    deviceRingVolumeView.setText(text);
                    // The position is stored as the sound value and sent with the rest of the
                    // settings.
                    changeDeviceRingSound(position);
                }

                @Override
                public void onCancelPress(Dialog dialog) {

                }
            }).show();
        }else if(view.getId() == R.id.device_firm_view){ //设备固件更新
            // This branch checks bound state, online state and battery, but not the master
            // account.
            if(mDeviceStatus == null) {
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }

            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Battery below zero skips both checks and sends nothing; 0 to 39 shows the
            // low-battery toast; 40 or more sends UpdateDevice. Example: 35 toasts, 80 publishes,
            // -1 does nothing.
            if((mDeviceStatus.getStatusEntity().getBattery() >= 0)  && ((mDeviceStatus.getStatusEntity().getBattery() < 40))){
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.battery_lower_than_40), Toast.LENGTH_SHORT).show();
                return;
            }

            if(mDeviceStatus.getStatusEntity().getBattery() >= 40) {
                Logger.ii("PrefsSettingFragment device_firm_view click");

                // The command carries only its name and the client id.
                CmdInfo entity = new CmdInfo();
                entity.setCmd("UpdateDevice");
                entity.setClientId(MqttManager.getInstance(getActivity().getApplicationContext()).getClientId());

                String msg = GsonUtils.toJson(entity);
                MqttManager.getInstance(getActivity().getApplicationContext()).publish(
                        MqttUtils.getAppPubAllTopic(mDeviceStatus.getBindDeviceData().getDev_uid()), msg, false, 2);
            }
        }else if(view.getId() == R.id.human_detect){
            if(mDeviceStatus == null) {
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }
            // Motion detection requires the master account before the online check runs.
            if(!checkAccountMaster()){
                Toast.makeText(mContext, getResources().getString(R.string.not_main_account),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Sends the reported config under key device_uid when it exists; the status record
            // goes under device_status only when there is no config.
            Intent intent = new Intent(mContext.getApplicationContext(), HumanActivity.class);

            if(mConfig != null){
                intent.putExtra("device_uid", mConfig);
            }else if(mDeviceStatus != null){
                intent.putExtra("device_status", mDeviceStatus);
            }

            startActivity(intent);
        }else if(view.getId() == R.id.share_device){
            Intent intent = new Intent(getActivity().getApplicationContext(), ShareActivity.class);
            if(mDeviceStatus == null) {
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }
            // Shares the status record, and also the config's device id when a config exists.
            intent.putExtra("device_status", mDeviceStatus);
            Logger.ii("PrefsSettingFragment device_status: " + mDeviceStatus);

            if(mConfig != null) {
                intent.putExtra("device_uid", mConfig.getDeviceId());
                Logger.ii("PrefsSettingFragment device_uid: " + mConfig.getDeviceId());
            }
            startActivity(intent);
        }else if(view.getId() == R.id.device_info){
            Logger.ii("PrefsSettingFragment device_info mDeviceStatus: " + mDeviceStatus);
            if(mDeviceStatus == null){
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }
            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Returns without a message when the record lacks bind data or status, since the
            // extras below read from both.
            if(mDeviceStatus.getBindDeviceData() == null ||
                    mDeviceStatus.getStatusEntity() == null) return;

            Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
            intent.putExtra("device_sn", mDeviceStatus.getBindDeviceData().getSn());
            // Model, MAC and version extras are added only when the status carries device info;
            // the serial is always sent.
            if(mDeviceStatus.getStatusEntity().getDeviceInfo() != null) {
                intent.putExtra("model", mDeviceStatus.getStatusEntity().getDeviceInfo().getModel());
                intent.putExtra("macAddress", mDeviceStatus.getStatusEntity().getDeviceInfo().getMacAddress());
                intent.putExtra("version_info", mDeviceStatus.getStatusEntity().getDeviceInfo().getVersion_info());
                intent.putExtra("version", mDeviceStatus.getStatusEntity().getDeviceInfo().getVersion());
            }
            startActivity(intent);
        }else if(view.getId() == R.id.upload_device_logcat){
            if(mDeviceStatus == null) {
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }
            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends only when the device is bound and online, with no master check.
            uploadDeviceLog();
        }else if(view.getId() == R.id.help){
            // Help opens with no device checks.
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            startActivity(intent);
        }else if (view.getId() == R.id.reset_device){
            if(mDeviceStatus == null){
                showConfigWifiDialog(SPreferences.get(getActivity())
                        .getDeviceName());
                return;
            }
            if(!mDeviceStatus.isDeviceOnline()){
                Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Only bound and online are checked here; the master check runs inside the
            // confirmation callback.
            reset_device();
        }else if(view.getId() == R.id.delete_device){
            // Unbinding has no bound-device or online guard; it works from the stored token and
            // serial alone.
            unbind_device();
        }
    }

    /**
     * Applies the saved language, registers the nickname receiver, attaches the controller and
     * then fills the rows, in that order, after onCreateView has bound every view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Locale locale = LocaleLanguageUtils.getLanguageLocale(getActivity().getApplicationContext());
        Logger.ee("PrefsSettingsFragment onViewCreated currentLanguage:" + locale.getLanguage());
        if(locale != null) {
            initLocaleLanguage(locale);
        }

        // Uses the nickname from the broadcast, or the stored name when the extra is missing.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.dd("PrefsSettingsFragment BroadcastReceiver onReceive: " + intent);
                if(intent.getAction().equals(APP_CHANGE_DEVICE_NICK_NAME)){
                    String deviceNickName = intent.getStringExtra("newDeviceNickName");
                    if(deviceNickName == null){
                        deviceNickName = SPreferences.get(getActivity()).getDeviceName();
                    }
                    mDeviceNickName.setText(deviceNickName);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(APP_CHANGE_DEVICE_NICK_NAME);
        // Registered on the host activity, so onDestroyView must unregister it from that same
        // activity.
        getActivity().registerReceiver(receiver, filter);

        // Attached here before any click can start an unbind, since onDeleteDeviceSucc calls it.
        mController = new DrarolinController<DrarolinView>();
        mController.attachView(this);

        // Needs the views from onCreateView and the state passed to the constructor.
        showDeviceInfo();
        Logger.dd("PrefsSettingsFragment IsDeviceOnline:" + YDPreferences.get().getIsDeviceOnline(SPreferences.get(getActivity().getApplicationContext()).getDeviceSn()));

    }

    /**
     * Asks the user to set up the device. OK opens AddYdDeviceActivity with the given nickname and
     * closes the current activity; cancel only dismisses. Called whenever an action needs a bound
     * device and mDeviceStatus is null.
     */
    public void showConfigWifiDialog(String deviceNickName){
        DialogUtil.get(getActivity()).getYdDialog(getString(R.string.yd_not_config_wifi_title),
                getString(R.string.yd_settings_not_config_wifi_content), true,
                new DialogCallback() {
                    @Override
                    public void onCancelPress(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOkPress(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), AddYdDeviceActivity.class);
                        intent.putExtra("deviceNickName", deviceNickName);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * Rebuilds every row's text from the stored master flag, mDeviceStatus and mConfig; called
     * from onViewCreated and again from onDeviceOnline after a new record arrives.
     */
    private void showDeviceInfo() {
        // Non-master accounts see none of the three master sections.
        if(!SPreferences.get(getActivity().getApplicationContext()).getIsMaster()){
            masterFunctionLayout.setVisibility(View.GONE);
            masterGeneralLayout.setVisibility(View.GONE);
            masterResetLayout.setVisibility(View.GONE);
        }else{
            masterFunctionLayout.setVisibility(View.VISIBLE);
            masterGeneralLayout.setVisibility(View.VISIBLE);
            masterResetLayout.setVisibility(View.VISIBLE);
        }

        // setting records whether a device is bound. Three branches follow: not bound shows the
        // not-in-network text, bound but offline shows the offline text, bound and online shows
        // the reported values. Unbound and online cannot happen, because the online flag is only
        // read from a bound record.
        boolean setting = false;
        boolean isDeviceOnline = false;
        if(mDeviceStatus != null){
            setting = true;
            // Both branches show the stored nickname, not a name taken from the record.
            String mNickName = SPreferences.get(getActivity().getApplicationContext()).getDeviceName();
            mDeviceNickName.setText(mNickName);
            isDeviceOnline = mDeviceStatus.isDeviceOnline();
        }else{
            String mNickName = SPreferences.get(getActivity().getApplicationContext()).getDeviceName();
            mDeviceNickName.setText(mNickName);
        }

        if(setting == false && isDeviceOnline == false){
            mDeviceRingView.setText(getResources().getString(R.string.device_not_in_net));
            deviceRingVolumeView.setText(getResources().getString(R.string.device_not_in_net));
            deviceHumanStatus.setText(getResources().getString(R.string.device_not_in_net));
            mDeviceFirmStatus.setText(getResources().getString(R.string.device_not_in_net));
            // The firmware version is cleared and hidden in both not-online branches.
            mDeviceFirmVersion.setText("");
            mDeviceFirmVersion.setVisibility(View.GONE);
            share_device_text.setText(getResources().getString(R.string.device_not_in_net));
            deviceInfoView.setText(getResources().getString(R.string.device_not_in_net));
            uploadDeviceLogcatView.setText(getResources().getString(R.string.device_not_in_net));
        }else if(isDeviceOnline == false && setting != false){
            mDeviceRingView.setText(getResources().getString(R.string.device_offline));
            deviceRingVolumeView.setText(getResources().getString(R.string.device_offline));
            deviceHumanStatus.setText(getResources().getString(R.string.device_offline));
            mDeviceFirmStatus.setText(getResources().getString(R.string.device_offline));
            mDeviceFirmVersion.setText("");
            mDeviceFirmVersion.setVisibility(View.GONE);
            // An offline but bound device still shows the normal sharing summary, since sharing
            // needs no live connection.
            share_device_text.setText(getResources().getString(R.string.pref_title_share_device_summy));
            deviceInfoView.setText(getResources().getString(R.string.device_offline));
            uploadDeviceLogcatView.setText(getResources().getString(R.string.device_offline));
        }else if(setting != false && isDeviceOnline == true){
            // Ring 0 to 3 picks the matching title; a null config counts as 0, and any other value
            // leaves the text as it was.
            switch (mConfig == null ? 0 : mConfig.getRing()){
                case 0:
                    mDeviceRingView.setText(getResources().getStringArray(R.array.pref_example_list_titles)[0]);
                    break;
                case 1:
                    mDeviceRingView.setText(getResources().getStringArray(R.array.pref_example_list_titles)[1]);
                    break;
                case 2:
                    mDeviceRingView.setText(getResources().getStringArray(R.array.pref_example_list_titles)[2]);
                    break;
                case 3:
                    mDeviceRingView.setText(getResources().getStringArray(R.array.pref_example_list_titles)[3]);
                    break;
            }

            // Sound 0 to 2 picks the matching volume title; a null config counts as 0, and other
            // values leave the text unchanged.
            switch (mConfig == null ? 0 : mConfig.getSound()){
                case 0:
                    deviceRingVolumeView.setText(getResources().getStringArray(R.array.pref_ring_volume_titles)[0]);
                    break;
                case 1:
                    deviceRingVolumeView.setText(getResources().getStringArray(R.array.pref_ring_volume_titles)[1]);
                    break;
                case 2:
                    deviceRingVolumeView.setText(getResources().getStringArray(R.array.pref_ring_volume_titles)[2]);
                default:
                    break;
            }

            deviceHumanStatus.setText("");

            // The version text is set, but the version view stays hidden in this branch as well.
            String version_info = (mConfig == null) ? "" : mConfig.getDeviceInfo().getVersion_info();
            mDeviceFirmStatus.setText("");
            mDeviceFirmVersion.setVisibility(View.GONE);
            mDeviceFirmVersion.setText(version_info);

            // The Wi-Fi name is only written in the online branch; the other branches leave
            // whatever text the layout had.
            String device_connect_wifi = (mConfig == null) ? "" : mConfig.getWifi();
            mDeviceConnectWifi.setText(device_connect_wifi);

            deviceInfoView.setText("");
            uploadDeviceLogcatView.setText("");
            share_device_text.setText(getResources().getString(R.string.pref_title_share_device_summy));
        }

        // With no config the id is the empty string, so the bound uid is used only when a config
        // exists but its id is null. Example: config null shows "", config with null id and bind
        // data shows the dev uid, and without bind data it shows "".
        String device_id = (mConfig == null) ? "" : mConfig.getDeviceId();
        if(device_id == null) {
            if (mDeviceStatus != null) {
                if(mDeviceStatus.getBindDeviceData() != null) {
                    device_id = mDeviceStatus.getBindDeviceData().getDev_uid();
                } else {
                    device_id = "";
                }
            }
        }
        mDeviceDevUid.setText(device_id);
    }

    /**
     * Writes the locale into the resources' configuration so strings loaded afterwards use it;
     * called from onViewCreated and onResume.
     */
    private void initLocaleLanguage(Locale locale){
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Broadcast when unbinding completes, from the remove-aid success or from the no-device path
     * of onDeleteDeviceSucc.
     */
    public final static String ACTION_REMOVE_AID_REQ_SUCCESS = "action_remove_aid_req_success";
    private final static String DEVICE_NICK_NAME = "device_nick_name";
    /**
     * Action the nickname receiver filters on.
     */
    private final static String APP_CHANGE_DEVICE_NICK_NAME = "app_change_device_nick_name";

    /**
     * Asks for confirmation, then repeats the master and online checks before publishing a reset
     * command; with no bound device it shows the offline toast.
     */
    private void reset_device() {
        DialogUtil.get(getActivity()).getDialog(getResources().getString(R.string.sure_reboot), true, new DialogCallback() {
            @Override
            public void onCancelPress(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onOkPress(Dialog dialog) {
                dialog.dismiss();
                if(mDeviceStatus != null) {
                    if(!checkAccountMaster()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.not_main_account),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(!mDeviceStatus.isDeviceOnline()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.device_offline),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CmdInfo entity = new CmdInfo();
                    entity.setCmd("reset");
                    // Reads the client id through the activity context here, while the publish
                    // below goes through the application context.
                    entity.setClientId(MqttManager.getInstance(getActivity()).getClientId());
                    String msg = GsonUtils.toJson(entity);
                    MqttManager.getInstance(getActivity().getApplicationContext()).publish(
                            MqttUtils.getAppPubAllTopic(mDeviceStatus.getBindDeviceData().getDev_uid()), msg, false, 2);
                }else{
                    Toast.makeText(mContext, getResources().getString(R.string.device_offline),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /**
     * First step of the unbind chain: after confirmation it asks the server to delete the device
     * by stored token and serial, with this fragment as the callback. Success continues in
     * onDeleteDeviceSucc, and errors under the action deleteDrarolinDevice arrive in
     * onRequestError.
     */
    private void unbind_device() {
        Logger.ee("PrefsSettingsFragment unbind_device " + getResources().getString(R.string.sure_unbind_device));
        Logger.ee("PrefsSettingsFragment unbind_device currentLanguage:"
                + LocaleLanguageUtils.getLanguageLocale(getActivity().getApplicationContext()).getLanguage());

        DialogUtil.get(getActivity()).getDialog(getResources().getString(R.string.sure_unbind_device), true, new DialogCallback() {
            @Override
            public void onCancelPress(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onOkPress(Dialog dialog) {
                dialog.dismiss();

                // Token and serial come from local preferences, so unbinding works even when
                // mDeviceStatus is null.
                SPreferences preferences = SPreferences.get(getActivity());
                String token = preferences.getToken();
                String deviceSn = preferences.getDeviceSn();
                Logger.ee("deleteDrarolinDevice deviceSn:" + deviceSn);

                DrarolinInterfaceEntity.initSDK(getActivity()).deleteDrarolinDevice(
                        token,
                        deviceSn,
                        PrefsSettingsFragment.this);

                showLoading();
            }
        }).show();
    }

    /**
     * Second step: with a bound device, asks the controller to remove the app aid using the stored
     * uid, envid and token, then waits for onAppRemoveAidReqSuccess. Without one it finishes at
     * once with the same broadcast, status-1 event and activity finish.
     */
    @Override
    public void onDeleteDeviceSucc(YDBase mYDBase) {
        hideLoading();
        Logger.ee("PrefsSettingFragment onDeleteDeviceSucc: " + mYDBase.toString());
        if(mDeviceStatus != null) {
            String aid = mDeviceStatus.getBindDeviceData().getApp_aid();

            String uid = YDPreferences.get().getAppUid();
            String envid = YDPreferences.get().getAppEnvid();
            String token = YDPreferences.get().getToken();

            // The aid comes from the bound record, while uid, envid and token come from the shared
            // app preferences.
            mController.AppRemoveAidReq(uid, envid, token, aid);
        }else{
            Intent intent = new Intent(ACTION_REMOVE_AID_REQ_SUCCESS);
            getActivity().sendBroadcast(intent);

            DrarolinDeviceRemoveEvent mEvent =
                    new DrarolinDeviceRemoveEvent(SPreferences.get(getActivity())
                            .getDeviceSn(), 1, null);
            EventBus.getDefault().post(mEvent);
            getActivity().finish();
        }
    }

    /**
     * Undoes onViewCreated: detaches the controller attached there and unregisters the nickname
     * receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mController.detachView();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Reapplies the saved language each time the fragment returns, so strings loaded after
     * resuming follow it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Locale locale = LocaleLanguageUtils.getLanguageLocale(getActivity().getApplicationContext());
        Logger.ee("PrefsSettingsFragment onResume currentLanguage:" + locale.getLanguage());
        if(locale != null) {
            initLocaleLanguage(locale);
        }
    }

    /**
     * Takes a new status record, marks it online and redraws the rows; ignored while no device is
     * bound, so the unconfigured screen stays as it is.
     */
    public void onDeviceOnline(DeviceEntity mDeviceStatus) {
        if(this.mDeviceStatus != null){
            this.mDeviceStatus = mDeviceStatus;
            this.mDeviceStatus.setDeviceOnline(true);
            showDeviceInfo();
        }
    }

    /**
     * Publishes a control_device command with control type 3, but only when a device is bound and
     * MQTT reports a connection; otherwise nothing is sent and no flag is set.
     */
    private void uploadDeviceLog() {
        AppControlDevice entity = new AppControlDevice();
        entity.setCmd("control_device");
        entity.setControl_type(3);
        entity.setClientId(MqttManager.getInstance(getActivity().getApplicationContext()).getClientId());
        String msg = GsonUtils.toJson(entity);
        if(mDeviceStatus != null){
            MqttManager mManager =
                    MqttManager.getInstance(getActivity().getApplicationContext());
            if(mManager != null && mManager.isConnected()) {
                MqttManager.getInstance(getActivity().getApplicationContext()).publish(
                        MqttUtils.getAppPubAllTopic(mDeviceStatus.getBindDeviceData().getDev_uid()), msg, false, 2);
                // MainActivity's self-send flag is raised just after publishing and cleared by the
                // timer below.
                MainActivity.setAppSelfSend(true);
                // Each upload makes its own timer, which clears the flag after 3000 ms and cancels
                // itself. Two uploads one second apart mean the first timer clears the flag two
                // seconds before the second would.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.setAppSelfSend(false);
                        timer.cancel();
                    }
                }, 3000);
            }
        }
    }
}
