/*
 * Collects a weekly recurring voice entry for a lock, then posts it as an AddVoiceEvent on the
 * default EventBus. The entry holds a remark, a chosen fingerprint, a set of weekdays, and a daily
 * start and end time. The lock comes in through the newInstance arguments and is read in onCreate.
 * Selecting the voice user opens SelectVoiceUserActivity, and the choice returns through
 * onEventSelectVoiceUser. One shared listener adds or subtracts each weekday's bit in weekFlags,
 * and submit checks the fields in order before building the VoiceInfo.
 */
package com.bravitor.c01.ui.fragment.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.bravitor.c01.customview.TimeSelector;
import com.bravitor.c01.event.AddVoiceEvent;
import com.bravitor.c01.event.SelectVoiceUserEvent;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.session.UserSession;
import com.bravitor.c01.ui.activity.voice.SelectVoiceUserActivity;
import com.bravitor.c01.ui.base.BaseFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class CycleVoiceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and reused. onCreateView detaches it from any old parent before returning it
     * again, because a view with a parent cannot be added elsewhere.
     */
    private View rootView;
    private Button nextButton;
    private TextView voiceUserText;
    private EditText remarkEdit;
    private CheckBox monCheckBox;
    private CheckBox tueCheckBox;
    private CheckBox wedCheckBox;
    private CheckBox thuCheckBox;
    private CheckBox friCheckBox;
    private CheckBox satCheckBox;
    private CheckBox sunCheckBox;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Fingerprint chosen on the selection screen, or restored from saved state. Submit stops while
     * it is null.
     */
    private Fingerprint voiceUser;

    private Lock lock;
    /**
     * Taken from lock.getUser() in onCreate and on restore.
     */
    private User user;

    /**
     * Running sum of the checked weekday bits, where 0 means no day is chosen. Only
     * weekdayListener changes it.
     */
    private int weekFlags = 0;

    /**
     * Puts the lock under EXTRA_LOCK in the arguments, so onCreate can read it again after the
     * framework recreates the fragment.
     */
    public static CycleVoiceFragment newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        CycleVoiceFragment instance = new CycleVoiceFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing or empty arguments bundle leaves lock and user null.
        if (null != bundle && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (null != lock) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_cycle_voice, container, false);
            initViews();
        }

        return rootView;
    }

    private void initViews() {
        remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
        voiceUserText = (TextView) rootView.findViewById(R.id.tv_voice_user);
        voiceUserText.setOnClickListener(this);

        monCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_mon);
        tueCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_tue);
        wedCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_wed);
        thuCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_thu);
        friCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_fri);
        satCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_sat);
        sunCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_sun);

        // One listener serves all seven boxes and tells them apart by view id.
        monCheckBox.setOnCheckedChangeListener(weekdayListener);
        tueCheckBox.setOnCheckedChangeListener(weekdayListener);
        wedCheckBox.setOnCheckedChangeListener(weekdayListener);
        thuCheckBox.setOnCheckedChangeListener(weekdayListener);
        friCheckBox.setOnCheckedChangeListener(weekdayListener);
        satCheckBox.setOnCheckedChangeListener(weekdayListener);
        sunCheckBox.setOnCheckedChangeListener(weekdayListener);

        startTimeText = (TextView) rootView.findViewById(R.id.tv_start_time);
        endTimeText = (TextView) rootView.findViewById(R.id.tv_end_time);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the lock and the chosen fingerprint go into the saved state.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_VOICE_USER", voiceUser);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on a first creation, so the values taken from the arguments in onCreate are kept.
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (null != lock) {
                user = lock.getUser();
            }

            voiceUser = (Fingerprint) savedInstanceState.getSerializable("EXTRA_VOICE_USER");
            // Checking voiceUserText first means restoring before initViews has bound the field
            // does not throw.
            if (null != voiceUser && null != voiceUserText) {
                voiceUserText.setText(voiceUser.getRemark());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_voice_user:
                // The selection screen receives the lock under the same EXTRA_LOCK key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_LOCK", lock);
                openActivityWithExtras(SelectVoiceUserActivity.class, bundle);
                break;
            case R.id.tv_start_time:
            case R.id.tv_end_time:
                // This picker gets no upper bound, and the tapped start or end field is passed to
                // show as its target.
                TimeSelector selector = new TimeSelector(getActivity());
                selector.show((TextView) v);
                break;
            case R.id.btn_next:
                submit();
                break;
        }
    }

    // Weekday bits: Sun 64, Mon 32, Tue 16, Wed 8, Thu 4, Fri 2, Sat 1
    CompoundButton.OnCheckedChangeListener weekdayListener = new CompoundButton.OnCheckedChangeListener() {
        // Each box owns a distinct power of two, so adding on check and subtracting on uncheck
        // keeps the sum equal to the set of checked days. For example, checking Mon and Fri gives
        // 32 + 2 = 34, and then unchecking Mon leaves 2. The sum stays right only if each uncheck
        // follows a matching check.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbox_mon:
                    if (isChecked) {
                        weekFlags += 32;
                    } else {
                        weekFlags -= 32;
                    }
                    break;
                case R.id.cbox_tue:
                    if (isChecked) {
                        weekFlags += 16;
                    } else {
                        weekFlags -= 16;
                    }
                    break;
                case R.id.cbox_wed:
                    if (isChecked) {
                        weekFlags += 8;
                    } else {
                        weekFlags -= 8;
                    }
                    break;
                case R.id.cbox_thu:
                    if (isChecked) {
                        weekFlags += 4;
                    } else {
                        weekFlags -= 4;
                    }
                    break;
                case R.id.cbox_fri:
                    if (isChecked) {
                        weekFlags += 2;
                    } else {
                        weekFlags -= 2;
                    }
                    break;
                case R.id.cbox_sat:
                    if (isChecked) {
                        weekFlags += 1;
                    } else {
                        weekFlags -= 1;
                    }
                    break;
                case R.id.cbox_sun:
                    if (isChecked) {
                        weekFlags += 64;
                    } else {
                        weekFlags -= 64;
                    }
                    break;
            }
        }
    };

    private void submit() {
        // Checks run in order and stop at the first failure, showing one message: remark, voice
        // user, weekdays, both times, then their order.
        String remark = remarkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            showMessage(R.string.please_set_voice_remark);
            return;
        }

        // Label taken from the field, which onEventSelectVoiceUser or restored state filled with
        // the fingerprint's remark.
        String fingerRemark = voiceUserText.getText().toString();
        if (null == voiceUser) {
            showMessage(R.string.please_select_voice_user);
            return;
        }

        // Rejects the form when no weekday box is checked.
        if (weekFlags == 0) {
            showMessage(R.string.please_set_cycle_weekday);
            return;
        }

        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showMessage(R.string.please_set_time);
            return;
        }

        // This is a plain String comparison, so it orders times correctly only when both share a
        // zero-padded layout. With HH:mm, 09:30 sorts before 10:00, but 9:30 would sort after it.
        // An equal start and end is also rejected.
        if (startTime.compareTo(endTime) >= 0) {
            showMessage(R.string.start_should_less_than_end);
            return;
        }

        VoiceInfo voiceInfo = new VoiceInfo();
        // This form uses type 3, the only one of the three that also sets a weekday mask.
        voiceInfo.setVoice_type(3);
        voiceInfo.setVoice_uid(lock.getUid());
        // The owner is the signed-in session uid, not the lock's user.
        voiceInfo.setOwer_uid(UserSession.getUid());
        voiceInfo.setVoice_name(remark);
        voiceInfo.setFinger_remark(fingerRemark);
        voiceInfo.setFinger_id(voiceUser.getFinger_id());
        // The whole mask is stored as one int, so Sat and Sun together give 1 + 64 = 65.
        voiceInfo.setVoice_week(weekFlags);
        voiceInfo.setVoice_start(startTime);
        voiceInfo.setVoice_end(endTime);

        // Nothing is stored here. Whatever subscribes to AddVoiceEvent receives the finished
        // VoiceInfo.
        EventBus.getDefault().post(new AddVoiceEvent(voiceInfo));
    }

    /**
     * Stores the fingerprint chosen on the selection screen for submit and shows its remark in the
     * field.
     */
    @Subscribe
    public void onEventSelectVoiceUser(SelectVoiceUserEvent selectVoiceUserEvent) {
        if (null != selectVoiceUserEvent) {
            voiceUser = selectVoiceUserEvent.getFingerprint();
            voiceUserText.setText(voiceUser.getRemark());
        }
    }
}
