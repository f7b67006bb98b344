/*
 * Shows and edits one device's person-check settings, which are read from per-device SPreferences
 * as a Person_Check. onViewCreated fills the switches and value labels from that object. Each
 * switch change or confirmed list-dialog choice writes the new value back to the preferences and
 * then calls publish. publish rebuilds the whole settings entity from preferences, sets the MQTT
 * client id on it and sends it as JSON on the device's topic. The "deviceId" argument must be
 * present, because onCreate uses it to open the preferences that every later step reads.
 */
package drarolin.com.bravitor;

import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.drarolin.net.library.device.utils.GsonUtils;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.view.library.dialog.DialogListCallback;
import com.kyleduo.switchbutton.SwitchButton;

import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.OnCommitClickListener;
import drarolin.com.bravitor.utils.SPreferences;

import java.util.Locale;

/**
 * Every switch and every tappable row goes to the two listener methods below, and each method
 * picks its branch by comparing the view id.
 */
public class PrefsHumanFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
    RelativeLayout mAutoCheckSwitchView;
    SwitchButton mSwitchButton;
    TextView mAutoCheckHappenValue;
    RelativeLayout mAutoCheckHappenView;
    TextView mAutoCheckLingMinValue;
    RelativeLayout mAutoCheckLingMinView;
    TextView mAutoCheckModeValue;
    RelativeLayout mAutoCheckModeView;
    TextView mAutoCheckTakeValue;
    RelativeLayout mAutoCheckTakeView;
    TextView mAutoCheckRingValue;
    RelativeLayout mAutoCheckRingView;
    TextView mAutoCheckRingVolumeValue;
    RelativeLayout mAutoCheckRingVolumeView;
    /**
     * Holds the rows that only matter while auto check is on; it is shown or hidden to follow
     * mSwitchButton.
     */
    LinearLayout relative_auto_check_switch_view;
    TextView alarmIntervalValue;
    RelativeLayout alarmIntervalSwitchView;
    SwitchButton ringLightSwitchButton;
    RelativeLayout ringLightSwitchView;
    SwitchButton outsideAlarmSwitchButton;
    RelativeLayout outsideAlarmSwitchView;
    /**
     * Same role as relative_auto_check_switch_view, but for the outside-alarm switch.
     */
    LinearLayout relativeOutsideAlarmSwitchView;
    /**
     * Taken from the fragment arguments in onCreate; it keys both the per-device preferences and
     * the MQTT topic used by publish.
     */
    private String mDeviceId;
    /**
     * Per-device store opened in onCreate; everything shown is read from it and every edit is
     * saved to it before publishing.
     */
    private SPreferences preferences;
    private OnCommitClickListener callback;

    public void setOnCommitClickListener(OnCommitClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must carry a "deviceId" string, since this runs before any view or
        // preference access.
        mDeviceId = getArguments().getString("deviceId");
        preferences = SPreferences.get(getActivity(),mDeviceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.frag_human_layout, container, false);
        mSwitchButton = (SwitchButton) view.findViewById(R.id.auto_check_switch_button);
        mAutoCheckHappenValue = (TextView) view.findViewById(R.id.auto_check_happen_value);
        mAutoCheckHappenView = (RelativeLayout) view.findViewById(R.id.auto_check_happen_time);
        mAutoCheckLingMinValue = (TextView) view.findViewById(R.id.auto_check_ling_min_value);
        mAutoCheckLingMinView = (RelativeLayout) view.findViewById(R.id.auto_check_ling_min);
        mAutoCheckModeValue = (TextView) view.findViewById(R.id.auto_check_mode_value);
        mAutoCheckModeView = (RelativeLayout) view.findViewById(R.id.auto_check_mode);
        mAutoCheckTakeValue = (TextView) view.findViewById(R.id.auto_check_take_value);
        mAutoCheckTakeView = (RelativeLayout) view.findViewById(R.id.auto_check_take_view);
        mAutoCheckRingValue = (TextView) view.findViewById(R.id.auto_check_ring_value);
        mAutoCheckRingView = (RelativeLayout) view.findViewById(R.id.auto_check_ring_view);
        mAutoCheckRingVolumeValue = (TextView) view.findViewById(R.id.auto_check_ring_volume_value);
        mAutoCheckRingVolumeView = (RelativeLayout) view.findViewById(R.id.auto_check_ring_volume);
        mAutoCheckSwitchView = (RelativeLayout) view.findViewById(R.id.auto_check_switch_view);
        alarmIntervalValue = (TextView) view.findViewById(R.id.alarm_interval_value);
        alarmIntervalSwitchView = (RelativeLayout) view.findViewById(R.id.alarm_interval_switch_view);
        //初始化ring_light
        ringLightSwitchButton = (SwitchButton) view.findViewById(R.id.ring_light_switch_button);
        ringLightSwitchView = (RelativeLayout) view.findViewById(R.id.ring_light_switch_view);
        //初始化外部告警
        outsideAlarmSwitchButton = (SwitchButton) view.findViewById(R.id.outside_alarm_switch_button);
        outsideAlarmSwitchView = (RelativeLayout) view.findViewById(R.id.outside_alarm_switch_view);

        relative_auto_check_switch_view = (LinearLayout) view.findViewById(R.id.relative_auto_check_switch_view);
        relativeOutsideAlarmSwitchView = (LinearLayout) view.findViewById(R.id.relative_outside_alarm_switch_view);

        // Tapping a switch's row toggles that switch, and a value row opens a list dialog; both
        // cases are handled in onClick.
        mAutoCheckSwitchView.setOnClickListener(this);
        mAutoCheckHappenView.setOnClickListener(this);
        mAutoCheckTakeView.setOnClickListener(this);
        mAutoCheckModeView.setOnClickListener(this);
        mAutoCheckRingView.setOnClickListener(this);
        mAutoCheckLingMinView.setOnClickListener(this);
        mAutoCheckRingVolumeView.setOnClickListener(this);
        alarmIntervalSwitchView.setOnClickListener(this);
        ringLightSwitchView.setOnClickListener(this);
        outsideAlarmSwitchView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locale is applied on every resume so that the resource strings used to build labels
        // and dialogs are in the chosen language.
        Locale currentLanguage = LocaleLanguageUtils.getLanguageLocale(getActivity().getApplicationContext());
        Logger.ee("PrefsHumanFragment onResume currentLanguage:"+currentLanguage.getLanguage());
        if (currentLanguage!=null){
            initLocaleLanguage(currentLanguage);
        }
    }
    /**
     * Changes the locale in the fragment's Resources configuration in place, so later getString
     * and getStringArray calls resolve against it.
     */
    private void initLocaleLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One snapshot of the stored settings supplies every initial value below.
        GetDeviceStatusEntity.Person_Check person_check = getPersonCheck();
        //自动检测开关
        mSwitchButton.setChecked(person_check.getSwitch_check() == 1);
        mSwitchButton.setOnCheckedChangeListener(this);
        if (mSwitchButton.isChecked()) {
            relative_auto_check_switch_view.setVisibility(View.VISIBLE);
        } else {
            relative_auto_check_switch_view.setVisibility(View.GONE);
        }
        //补光开关初始化
        ringLightSwitchButton.setChecked(person_check.getRing_light_switch()==1);
        ringLightSwitchButton.setOnCheckedChangeListener(this);
        Logger.ee("PrefsSettingsFragment onViewCreated preferences.getDeviceAlarmIntervalNum():"+preferences.getDeviceAlarmIntervalNum());
        Logger.ee("PrefsSettingsFragment onViewCreated SPreferences.get(getActivity()).getDeviceRingLightStatus():"+SPreferences.get(getActivity()).getDeviceRingLightStatus());
        Logger.ee("PrefsSettingsFragment onViewCreated personCheck:"+person_check);
        //外部告警开关初始化
        outsideAlarmSwitchButton.setChecked(person_check.geOutside_alarm_switch()==1);
        outsideAlarmSwitchButton.setOnCheckedChangeListener(this);
        if (outsideAlarmSwitchButton.isChecked()) {
            relativeOutsideAlarmSwitchView.setVisibility(View.VISIBLE);
        } else {
            relativeOutsideAlarmSwitchView.setVisibility(View.GONE);
        }
        int autoPic = person_check.getAuto_pic();
        // The label is the number followed by the R.string.second text; onClick later matches this
        // exact text against pref_time_list_titles to preselect a dialog row.
        mAutoCheckHappenValue.setText(autoPic + getResources().getString(R.string.second));

        int sensitive = person_check.getSensitive();
        setSensitiveValue(sensitive);

        //报警模式
        int mode = person_check.getAlarm_mode();
        setAlarmMode(mode);

        int tackPicNum = person_check.getTack_pic_num();
        // Built the same way the take-picture click branch builds its comparison string, so the
        // current count can be found in pref_capture_list_titles.
        mAutoCheckTakeValue.setText(tackPicNum + getResources().getString(R.string.cat_picture_number));
        //报警间隔
        int alarmIntervalNum = person_check.get_alarm_interval_num();
        // The interval is stored in seconds and shown in whole minutes using integer division. For
        // example, 300 gives 5, and 90 gives 1.
        alarmIntervalValue.setText(alarmIntervalNum / 60 + getResources().getString(R.string.minute));
        //自动报警－铃声类型
        int outDoorRing = person_check.getOut_door_ring();
        setAlarmRing(outDoorRing);
        //自动报警－铃声音量
        int outDoorSound = person_check.getOut_door_sound();
        setAlarmVolume(outDoorSound);
    }

    /**
     * Maps the stored sensitivity to a title: 0 and 1 pick that index, and any other value falls
     * back to index 0.
     */
    private void setSensitiveValue(int sensitive) {
        switch (sensitive) {
            case 0:
                mAutoCheckLingMinValue.setText(getResources().getStringArray(R.array.pref_sensitivity_list_titles)[0]);
                break;
            case 1:
                mAutoCheckLingMinValue.setText(getResources().getStringArray(R.array.pref_sensitivity_list_titles)[1]);
                break;
            default:
                mAutoCheckLingMinValue.setText(getResources().getStringArray(R.array.pref_sensitivity_list_titles)[0]);
                break;
        }
    }

    /**
     * Same mapping rule as setSensitiveValue, applied to pref_mode_list_titles.
     */
    private void setAlarmMode(int mode) {
        switch (mode) {
            case 0:
                mAutoCheckModeValue.setText(getResources().getStringArray(R.array.pref_mode_list_titles)[0]);
                break;
            case 1:
                mAutoCheckModeValue.setText(getResources().getStringArray(R.array.pref_mode_list_titles)[1]);
                break;
            default:
                mAutoCheckModeValue.setText(getResources().getStringArray(R.array.pref_mode_list_titles)[0]);
                break;
        }
    }

    /**
     * Only 0 to 2 change the label; any other value leaves the current text as it is.
     */
    private void setAlarmVolume(int volume) {
        switch (volume) {
            case 0:
                mAutoCheckRingVolumeValue.setText(getResources().getStringArray(R.array.pref_ring_volume_titles)[0]);
                break;
            case 1:
                mAutoCheckRingVolumeValue.setText(getResources().getStringArray(R.array.pref_ring_volume_titles)[1]);
                break;
            case 2:
                mAutoCheckRingVolumeValue.setText(getResources().getStringArray(R.array.pref_ring_volume_titles)[2]);
                break;
            default:
        }
    }

    /**
     * Only 0 to 3 change the label; any other value leaves the current text unchanged. The same
     * method is reused when the ring dialog confirms a choice.
     */
    private void setAlarmRing(int ringType) {
        switch (ringType) {
            case 0:
                mAutoCheckRingValue.setText(getResources().getStringArray(R.array.pref_ring_list_titles)[0]);
                break;
            case 1:
                mAutoCheckRingValue.setText(getResources().getStringArray(R.array.pref_ring_list_titles)[1]);
                break;
            case 2:
                mAutoCheckRingValue.setText(getResources().getStringArray(R.array.pref_ring_list_titles)[2]);
                break;
            case 3:
                mAutoCheckRingValue.setText(getResources().getStringArray(R.array.pref_ring_list_titles)[3]);
                break;
            default:
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch saves 1 or 0 for its switch, shows or hides the dependent rows where there
        // are any, and then publishes. Saving must come before publish, because publish reads back
        // from preferences.
        if (buttonView.getId() == R.id.auto_check_switch_button) {
            if (buttonView.isChecked()) {
                mSwitchButton.setChecked(true);
                preferences.saveDeviceCheckStatus(1);
                relative_auto_check_switch_view.setVisibility(View.VISIBLE);
                Logger.ee("PrefsSettingsFragment onCheckedChanged preferences.getDeviceCheckStatus():"+preferences.getDeviceCheckStatus());
            } else {
                mSwitchButton.setChecked(false);
                preferences.saveDeviceCheckStatus(0);
                relative_auto_check_switch_view.setVisibility(View.GONE);
                Logger.ee("PrefsSettingsFragment onCheckedChanged preferences.getDeviceCheckStatus():"+preferences.getDeviceCheckStatus());
            }
            publish();
        }else if (buttonView.getId()==R.id.outside_alarm_switch_button){
            if (buttonView.isChecked()) {
                outsideAlarmSwitchButton.setChecked(true);
                preferences.saveDeviceOutsideAlarmStatus(1);
                relativeOutsideAlarmSwitchView.setVisibility(View.VISIBLE);
                Logger.ee("PrefsSettingsFragment onCheckedChanged preferences.getDeviceOutsideAlarmStatus():"+preferences.getDeviceOutsideAlarmStatus());
            } else {
                outsideAlarmSwitchButton.setChecked(false);
                preferences.saveDeviceOutsideAlarmStatus(0);
                relativeOutsideAlarmSwitchView.setVisibility(View.GONE);
                Logger.ee("PrefsSettingsFragment onCheckedChanged preferences.getDeviceOutsideAlarmStatus():"+preferences.getDeviceOutsideAlarmStatus());
            }
            publish();
        }else if (buttonView.getId()==R.id.ring_light_switch_button){
            if (buttonView.isChecked()) {
                ringLightSwitchButton.setChecked(true);
                preferences.saveDeviceRingLightStatus(1);
                // The ring-light state is written twice: to the per-device store and to the store
                // opened with only the application context, which onViewCreated also logs.
                SPreferences.get(getActivity().getApplicationContext()).saveDeviceRingLightStatus(1);
                Logger.ee("PrefsSettingsFragment onCheckedChanged preferences.getDeviceRingLightStatus():"+preferences.getDeviceRingLightStatus());
            } else {
                ringLightSwitchButton.setChecked(false);
                preferences.saveDeviceRingLightStatus(0);
                SPreferences.get(getActivity().getApplicationContext()).saveDeviceRingLightStatus(0);
                Logger.ee("PrefsSettingsFragment onCheckedChanged preferences.getDeviceRingLightStatus():"+preferences.getDeviceRingLightStatus());
            }
            publish();
        }
    }

    private void publish() {
        // The payload is the complete settings object rebuilt from storage, not just the field
        // that changed.
        SetDeviceSettingEntity infoPublish = SPreferences.get(getActivity(), mDeviceId).getSettingsInfo(getActivity(), mDeviceId);
        infoPublish.setClientId(MqttManager.getInstance(getActivity()).getClientId());
        String strTempLite = GsonUtils.toJson(infoPublish);
        //发送mqtt
        MqttManager.getInstance(getActivity().getApplicationContext()).publish(MqttUtils.getAppPubAllTopic(mDeviceId), strTempLite, false, 2);
    }

    /**
     * Reads from preferences on every call, so each dialog opens from the last saved value rather
     * than the snapshot taken in onViewCreated.
     */
    private GetDeviceStatusEntity.Person_Check getPersonCheck() {
        return preferences.getSettingsInfo(getActivity(), mDeviceId).getPerson_check();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auto_check_happen_time) {
            final String[] timeTitle = getResources().getStringArray(R.array.pref_time_list_titles);
            // The preselected row is found by matching the label's text. If no title matches, the
            // index stays 0; if several match, the last one wins.
            String s = mAutoCheckHappenValue.getText().toString().trim();
            int index = 0;
            for (int i = 0; i < timeTitle.length; i++) {
                if (timeTitle[i].equals(s)) {
                    index = i;
                }
            }
            // The dialog lists the titles with index preselected; on OK, which is the position the
            // user chose.
            Dialog dialog = DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog, getString(R.string.yd_pref_title_time), timeTitle, index, new DialogListCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog, int which) {
                    dialog.dismiss();
                    mAutoCheckHappenValue.setText(timeTitle[which]);
                    //保存数据
                    int time = Integer.valueOf(timeTitle[which].substring(0, timeTitle[which].length() - 1));
                    preferences.saveDeviceCheckTime(time);
                    publish();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.auto_check_ling_min) {
            final String[] sensitivityTitle = getResources().getStringArray(R.array.pref_sensitivity_list_titles);
            int sensitive = getPersonCheck().getSensitive();
            // The stored sensitivity is passed straight in as the preselected position, which
            // matches the index-based mapping in setSensitiveValue.
            Dialog dialog = DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog, getString(R.string.pref_title_sensitivity), sensitivityTitle, sensitive, new DialogListCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog, int which) {
                    dialog.dismiss();
                    mAutoCheckLingMinValue.setText(sensitivityTitle[which]);
                    // The position itself is stored as the sensitivity value.
                    preferences.saveDeviceLingMin(which);
                    publish();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.auto_check_mode) {
            final String[] modeTitle = getResources().getStringArray(R.array.pref_mode_list_titles);
            int alarm_mode = getPersonCheck().getAlarm_mode();
            Dialog dialog = DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog, getString(R.string.pref_title_mode), modeTitle, alarm_mode, new DialogListCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog, int which) {
                    dialog.dismiss();
                    mAutoCheckModeValue.setText(modeTitle[which]);
                    // The mode is stored as the list position, the same encoding setAlarmMode
                    // reads back.
                    preferences.saveAlarmMode(which);
                    publish();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.auto_check_take_view) {
            final String[] takeTitle = getResources().getStringArray(R.array.pref_capture_list_titles);
            int tack_pic_num = getPersonCheck().getTack_pic_num();
            int index = 0;
            for (int i = 0; i < takeTitle.length; i++) {
                if (takeTitle[i].equals(tack_pic_num + getResources().getString(R.string.cat_picture_number))) {
                    index = i;
                }
            }
            Dialog dialog = DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog, getString(R.string.pref_title_capture), takeTitle, index, new DialogListCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog, int which) {
                    dialog.dismiss();
                    mAutoCheckTakeValue.setText(takeTitle[which]);
                    String s = takeTitle[which];
                    // Only the title's first character is parsed, so this assumes the picture
                    // count is a single leading digit.
                    Integer integer = Integer.valueOf(s.substring(0, 1));
                    preferences.saveDeviceTackNum(integer);
                    publish();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.auto_check_ring_view) {
            final String[] ringTitle = getResources().getStringArray(R.array.pref_ring_list_titles);
            int out_door_ring = getPersonCheck().getOut_door_ring();
            // The stored ring type is used directly as the preselected row, and the chosen
            // position is saved back as the ring index.
            Dialog dialog = DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog, getString(R.string.yd_auto_alarm_ring_selector), ringTitle, out_door_ring, new DialogListCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog, int which) {
                    dialog.dismiss();
                    setAlarmRing(which);
                    preferences.saveDeviceAlarmIndex(which);
                    publish();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.auto_check_ring_volume) {
            final String[] volumeTitle = getResources().getStringArray(R.array.pref_ring_volume_titles);
            int out_door_sound = getPersonCheck().getOut_door_sound();
            // The stored volume doubles as the preselected row, and the chosen position is saved
            // as the new volume.
            Dialog dialog = DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog, getString(R.string.yd_pref_title_volume), volumeTitle, out_door_sound, new DialogListCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog, int which) {
                    dialog.dismiss();
                    setAlarmVolume(which);
                    preferences.saveDeviceAlarmSound(which);
                    publish();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.auto_check_switch_view) {
            Logger.ee("1");
            // Toggling the switch fires onCheckedChanged, which does the saving, the visibility
            // change and the publish.
            mSwitchButton.setChecked(!mSwitchButton.isChecked());
            Logger.ee("2");
            Logger.ee("3");
            Logger.ee("PrefsSettingsFragment onAutoCheckSwitchViewClicked preferences.getDeviceCheckStatus():"+preferences.getDeviceCheckStatus());
        }
        else if (v.getId() == R.id.alarm_interval_switch_view) {
            final String[] alarmIntervalString = getResources().getStringArray(R.array.alarm_interval_list_titles);
            int alarmIntervalProgress = getPersonCheck().get_alarm_interval_num();
            int defaultSelect = 0;
            for (int i = 0; i < alarmIntervalString.length; i++) {
                // The stored seconds are turned back into the same minutes text shown in
                // onViewCreated, to find the matching row; if nothing matches, the first row is
                // used.
                if (alarmIntervalString[i].equals((alarmIntervalProgress / 60) + getResources().getString(R.string.minute))) {
                    defaultSelect = i;
                }
            }
            Dialog dialog = DialogUtil.get(getActivity()).getDialog(R.layout.kh_list_dialog, getString(R.string.yd_alarm_interval), alarmIntervalString, defaultSelect, new DialogListCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog, int which) {
                    dialog.dismiss();
                    alarmIntervalValue.setText(alarmIntervalString[which]);
                    // Takes only the first character of the title as the minute count and stores
                    // it as seconds. For example, a title starting with 5 gives 300.
                    int intervalNum = Integer.valueOf(alarmIntervalString[which].substring(0, 1));
                    Logger.ee("PrefsSettingsFragment onViewClicked intervalNum:"+intervalNum);
                    preferences.saveDeviceAlarmIntervalNum(intervalNum*60);
                    Logger.ee("PrefsSettingsFragment onViewClicked preferences.getDeviceAlarmIntervalNum():"+preferences.getDeviceAlarmIntervalNum());
                    publish();
                }
            });
            dialog.show();
        }else if (v.getId()==R.id.ring_light_switch_view){
            // As with the auto-check row, the toggle fires onCheckedChanged, which saves to both
            // stores and publishes.
            ringLightSwitchButton.setChecked(!ringLightSwitchButton.isChecked());
            Logger.ee("PrefsSettingsFragment onViewClicked preferences.getDeviceRingLightStatus():"+preferences.getDeviceRingLightStatus());
        }else if (v.getId()==R.id.outside_alarm_switch_view){
            Logger.ee("PrefsSettingsFragment onViewClicked 1");
            // Flipping the switch runs the outside-alarm branch of onCheckedChanged, which saves,
            // shows or hides the rows and publishes.
            outsideAlarmSwitchButton.setChecked(!outsideAlarmSwitchButton.isChecked());
            Logger.ee("PrefsSettingsFragment onViewClicked 2");
            Logger.ee("PrefsSettingsFragment onViewClicked 3");
            Logger.ee("PrefsSettingsFragment onViewClicked preferences.getDeviceOutsideAlarmStatus():"+preferences.getDeviceOutsideAlarmStatus());
        }
    }
}
