/*
 * Collects a voice entry limited to a date-time window for a lock, then posts it as an
 * AddVoiceEvent on the default EventBus. The lock arrives in the arguments from newInstance and is
 * read in onCreate together with its User, whose end time caps the date picker. Tapping the
 * voice-user field opens SelectVoiceUserActivity with the lock, and the chosen Fingerprint comes
 * back through onEventSelectVoiceUser. The lock and fingerprint are saved and restored across
 * recreation, and the next button runs submit, which validates the form and builds the VoiceInfo.
 */
package com.bravitor.c01.ui.fragment.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.customview.DateTimeSelector;
import com.bravitor.c01.event.AddVoiceEvent;
import com.bravitor.c01.event.SelectVoiceUserEvent;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.session.UserSession;
import com.bravitor.c01.ui.activity.voice.SelectVoiceUserActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.DateUtils2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class AgingVoiceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so later onCreateView calls return this same view instead of
     * inflating again.
     */
    private View rootView;
    private Button nextButton;
    private TextView voiceUserText;
    private EditText remarkEdit;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Fingerprint picked on the selection screen. It is null until an event or restored state
     * supplies one, and submit stops while it is null.
     */
    private Fingerprint voiceUser;

    private Lock lock;
    /**
     * Owner of the lock, taken from lock.getUser(). Only its end time is read, to bound the
     * date-time picker.
     */
    private User user;

    /**
     * Puts the lock under EXTRA_LOCK in the arguments, so onCreate can read it again after the
     * framework recreates the fragment.
     */
    public static AgingVoiceFragment newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        AgingVoiceFragment instance = new AgingVoiceFragment();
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
        // A reused view must be detached from its old parent first, because adding a view that
        // still has a parent throws IllegalStateException.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_aging_voice, container, false);
            initViews();
        }

        return rootView;
    }

    private void initViews() {
        remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);

        voiceUserText = (TextView) rootView.findViewById(R.id.tv_voice_user);
        voiceUserText.setOnClickListener(this);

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

        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_VOICE_USER", voiceUser);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on a first creation, so the values set from the arguments in onCreate are kept.
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (null != lock) {
                user = lock.getUser();
            }

            voiceUser = (Fingerprint) savedInstanceState.getSerializable("EXTRA_VOICE_USER");
            if (null != voiceUser) {
                voiceUserText.setText(voiceUser.getRemark());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bundle is built for every click but used only when opening the selection screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        switch (v.getId()) {
            case R.id.tv_voice_user:
                openActivityWithExtras(SelectVoiceUserActivity.class, bundle);
                break;
            case R.id.tv_start_time:
            case R.id.tv_end_time:
                // Start and end share one picker setup, and the tapped TextView is passed to show
                // as its target.
                DateTimeSelector selector = new DateTimeSelector(getActivity(), "");
                if (user != null) {
                    // The end time text is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the
                    // result is divided by 1000 below, so it is handled as milliseconds.
                    long time = DateUtils2.parseTime(user.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                    // The cap is set only when the parsed time, in seconds, is below the
                    // threshold. A later end time leaves the picker without a maximum.
                    if (time / 1000 < 4133951999l) {// 2100-12-31 23:59:59 UTC+8
                        selector.setMaxTime(time);
                    }
                }
                selector.show((TextView) v);
                break;
            case R.id.btn_next:
                submit();
                break;
        }
    }

    private void submit() {
        // Checks run in order and stop at the first failure, showing one message: remark, voice
        // user, both times, then their order.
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

        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showMessage(R.string.please_set_time);
            return;
        }

        // This is a plain String comparison. It orders the times correctly only when both texts
        // use the same zero-padded layout, and an equal start and end is also rejected.
        if (startTime.compareTo(endTime) >= 0) {
            showMessage(R.string.start_should_less_than_end);
            return;
        }

        VoiceInfo voiceInfo = new VoiceInfo();
        // This form uses type 2. CycleVoiceFragment sets 3 and TimesVoiceFrament sets 1.
        voiceInfo.setVoice_type(2);
        voiceInfo.setVoice_uid(lock.getUid());
        // The owner is the signed-in session uid, not the lock's user.
        voiceInfo.setOwer_uid(UserSession.getUid());
        voiceInfo.setVoice_name(remark);
        voiceInfo.setFinger_remark(fingerRemark);
        voiceInfo.setFinger_id(voiceUser.getFinger_id());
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
