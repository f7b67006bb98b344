/*
 * Collects the settings for a voice bound to a date-time window: a name, a voice user chosen in
 * SelectVoiceUserActivity, and start and end date-times picked from dialogs. The lock arrives in
 * the arguments and is saved and restored along with the chosen fingerprint. The selection itself
 * comes back as a FingerprintHolder event. submitVoice checks the form and posts a VoiceInfoHolder
 * with voice type 2 on EventBus instead of storing or sending anything itself.
 */
package com.bravitor.c01.voice.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.DateTimePickerDialog;
import com.bravitor.c01.event.FingerprintHolder;
import com.bravitor.c01.event.VoiceInfoHolder;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.voice.SelectVoiceUserActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 定时添加声音
 */

public class VoiceTimedBindFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameEdit;
    private TextView remarkText, startTimeText, endTimeText;
    private Button confirmButton;
    private View rootView;
    private Lock lock;//所绑定的锁
    private Fingerprint fingerprint;//所选的声音用户
    /**
     * Owner of the lock, taken from lock.getUser(); its end time caps the date picker.
     */
    private User user;
    /**
     * Puts the lock under EXTRA_LOCK, the same key onCreate reads back.
     */
    public static VoiceTimedBindFragment newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        VoiceTimedBindFragment fragment = new VoiceTimedBindFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, lock and user stay null, and the date picker is then left without a
        // maximum.
        if (arguments != null && !arguments.isEmpty()) {
            lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
            if (lock != null)
                user = lock.getUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached rootView is detached from its old parent and returned as it is, so initViews
        // runs once per fragment instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_voice_timed_bind, container, false);
        initViews();
        return rootView;
    }
    private void initViews() {
        nameEdit = rootView.findViewById(R.id.edit_text);
        remarkText = rootView.findViewById(R.id.voice_text);
        remarkText.setOnClickListener(this);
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
                DateTimePickerDialog pickerDialog = new DateTimePickerDialog(getActivity(), "");
                // The user's end time is parsed with yyyy-MM-dd HH:mm:ss and becomes the maximum
                // only when it is below 4133951999 seconds. For example, 1700000000000 ms gives
                // 1700000000 s and becomes the limit. An end time at or above that bound sets no
                // maximum. A missing end time uses the same bound in milliseconds, and with no
                // user no maximum is set.
                if (user != null) {
                    String endTime = user.getEnd_time();
                    if (endTime != null) {
                        long millis = DateUtils2.parseTimeMillis(endTime, "yyyy-MM-dd HH:mm:ss");
                        long seconds = millis / 1000;
                        if (seconds < 4133951999L) {
                            pickerDialog.setMaxDate(millis);
                        }
                    } else {
                        pickerDialog.setMaxDate( 4133951999000L);
                    }
                }
                // The tapped start or end field is passed to the picker as its target.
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
        // user, missing start or end, start not before end.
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
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showToastById(R.string.select_voice_hour);
            return;
        }
        // The times are compared as strings, in character order, and equal values are rejected as
        // well.
        if (startTime.compareTo(endTime) >= 0) {
            showToastById(R.string.select_time_hint);
            return;
        }
        VoiceInfo voiceInfo = new VoiceInfo();
        // This timed form sets type 2; the weekly form sets 3.
        voiceInfo.setVoice_type(2);
        voiceInfo.setVoice_uid(lock.getUid());
        voiceInfo.setOwer_uid(UserSession.getOwnerUid());
        voiceInfo.setVoice_name(name);
        voiceInfo.setFinger_remark(remark);
        voiceInfo.setFinger_id(fingerprint.getFinger_id());
        voiceInfo.setVoice_start(startTime);
        voiceInfo.setVoice_end(endTime);
        // The VoiceInfo is only posted; whatever subscribes to VoiceInfoHolder continues from
        // here.
        EventBus.getDefault().post(new VoiceInfoHolder(voiceInfo));
    }
}
