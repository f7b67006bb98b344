/*
 * Collects the settings for a voice bound to weekdays: a name, a voice user chosen in
 * SelectVoiceUserActivity, a set of days, and start and end times from a time picker. All seven
 * day boxes share WeekdayCheckedListener, which keeps weekMask in step with the ticks. The lock is
 * saved and restored along with the chosen fingerprint. submitVoice checks the form and posts a
 * VoiceInfoHolder on EventBus carrying voice type 3, the mask and both times.
 */
package com.bravitor.c01.voice.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TimePickerDialog;
import com.bravitor.c01.event.FingerprintHolder;
import com.bravitor.c01.event.VoiceInfoHolder;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.voice.SelectVoiceUserActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VoiceWeeklyBindFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameEdit;
    private TextView remarkText, startTimeText, endTimeText;
    private CheckBox sundayBox, saturdayBox, fridayBox, thursdayBox, wednesdayBox, tuesdayBox,
            mondayBox;
    private Button confirmButton;
    private View rootView;
    private Lock lock;//所绑定的锁
    private Fingerprint fingerprint;//所选择的声音用户
    private User user;
    /**
     * One bit per ticked day, Monday in bit 0 through Sunday in bit 6. For example, Monday plus
     * Wednesday gives 1 + 4 = 5, and 0 means no day is chosen.
     */
    int weekMask = 0;//周掩码
    /**
     * A single listener instance is shared by every weekday box and writes back into weekMask.
     */
    CompoundButton.OnCheckedChangeListener weekdayListener = new WeekdayCheckedListener(this);
    /**
     * Puts the lock under EXTRA_LOCK, the same key onCreate reads back.
     */
    public static VoiceWeeklyBindFragment newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        VoiceWeeklyBindFragment fragment = new VoiceWeeklyBindFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, lock and user stay null.
        if (arguments != null && !arguments.isEmpty()) {
            lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached rootView is detached from its old parent and reused, so initViews and the
        // listener wiring run once per fragment instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_voice_weekly_bind, container, false);
        initViews();
        return rootView;
    }


    private void initViews() {
        nameEdit = rootView.findViewById(R.id.edit_text);
        remarkText = rootView.findViewById(R.id.voice_text);
        remarkText.setOnClickListener(this);
        saturdayBox = rootView.findViewById(R.id.sat_check_box);
        fridayBox = rootView.findViewById(R.id.fri_check_box);
        thursdayBox = rootView.findViewById(R.id.thu_check_box);
        wednesdayBox = rootView.findViewById(R.id.wed_check_box);
        tuesdayBox = rootView.findViewById(R.id.tue_check_box);
        mondayBox = rootView.findViewById(R.id.mon_check_box);
        sundayBox = rootView.findViewById(R.id.sun_check_box);

        saturdayBox.setOnCheckedChangeListener(weekdayListener);
        fridayBox.setOnCheckedChangeListener(weekdayListener);
        thursdayBox.setOnCheckedChangeListener(weekdayListener);
        wednesdayBox.setOnCheckedChangeListener(weekdayListener);
        tuesdayBox.setOnCheckedChangeListener(weekdayListener);
        mondayBox.setOnCheckedChangeListener(weekdayListener);
        sundayBox.setOnCheckedChangeListener(weekdayListener);

        startTimeText = rootView.findViewById(R.id.start_timed_text);
        endTimeText = rootView.findViewById(R.id.end_timed_text);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        confirmButton = rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the voice_text case uses this bundle, to pass the lock on to
        // SelectVoiceUserActivity.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        switch (view.getId()) {
            case R.id.voice_text:
                openActivity(SelectVoiceUserActivity.class, bundle);
                break;
            case R.id.start_timed_text:
            case R.id.end_timed_text:
                // The picker here gets no maximum, unlike the date picker in the timed form.
                TimePickerDialog pickerDialog = new TimePickerDialog(getActivity());
                pickerDialog.showDialog((TextView) view);
                break;
            case R.id.confirm_button:
                submitVoice();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with the chosen fingerprint so onViewStateRestored can bring both back.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_VOICE_USER", fingerprint);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restoring recomputes user from the lock and, if a fingerprint was saved, shows its
        // remark again.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
            fingerprint = (Fingerprint) savedInstanceState.getSerializable("EXTRA_VOICE_USER");
            if (fingerprint != null) {
                remarkText.setText(fingerprint.getRemark());
            }
        }
    }

    @Subscribe
    public void onEventSelectVoiceUser(FingerprintHolder holder) {
        if (holder == null)
            return;
        fingerprint = holder.getFingerprint();
        remarkText.setText(fingerprint.getRemark());
    }


    private void submitVoice() {
        KeyboardUtils.hideKeyboard(nameEdit);
        // Checks stop at the first failure, with a toast, in this order: blank name, no voice
        // user, no weekday, missing start or end, start not before end.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToastById(R.string.voice_name_input_hint);
            return;
        }
        String remark = remarkText.getText().toString();
        if (fingerprint == null) {
            showToastById(R.string.select_voice_user);
            return;
        }
        if (weekMask == 0) {
            showToastById(R.string.select_voice_week);
            return;
        }
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showToastById(R.string.select_voice_hour);
            return;
        }
        // String comparison in character order: "08:00" against "17:30" passes, while "17:30"
        // against "08:00", or two equal times, is rejected.
        if (startTime.compareTo(endTime) >= 0) {
            showToastById(R.string.select_time_hint);
            return;
        }
        VoiceInfo voiceInfo = new VoiceInfo();
        // This weekly form sets type 3; the timed form sets 2.
        voiceInfo.setVoice_type(3);
        voiceInfo.setVoice_uid(lock.getUid());
        voiceInfo.setOwer_uid(UserSession.getOwnerUid());
        voiceInfo.setVoice_name(name);
        voiceInfo.setFinger_remark(remark);
        voiceInfo.setFinger_id(fingerprint.getFinger_id());
        // The mask is copied as it stands; for example, Monday to Friday gives 1 + 2 + 4 + 8 + 16
        // = 31.
        voiceInfo.setVoice_week(weekMask);
        voiceInfo.setVoice_start(startTime);
        voiceInfo.setVoice_end(endTime);
        // The VoiceInfo is only posted; whatever subscribes to VoiceInfoHolder continues from
        // here.
        EventBus.getDefault().post(new VoiceInfoHolder(voiceInfo));
    }

}
