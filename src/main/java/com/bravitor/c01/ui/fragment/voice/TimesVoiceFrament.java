/*
 * Collects a voice entry for a lock that needs only a remark and a chosen fingerprint, with no
 * time window or weekdays, then posts it as an AddVoiceEvent on the default EventBus. The lock
 * arrives through the newInstance arguments and is read in onCreate. Tapping the voice-user field
 * opens SelectVoiceUserActivity, and the pick returns through onEventSelectVoiceUser. The lock and
 * fingerprint are saved and restored across recreation, and the next button runs submit.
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

public class TimesVoiceFrament extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and reused. onCreateView detaches it from any old parent before returning it
     * again.
     */
    private View rootView;
    private Button nextButton;
    private TextView voiceUserText;
    private EditText remarkEdit;
    /**
     * Chosen fingerprint. It stays null until an event or restored state sets it, and submit stops
     * while it is null.
     */
    private Fingerprint voiceUser;

    private Lock lock;
    private User user;

    /**
     * Puts the lock under EXTRA_LOCK in the arguments, so onCreate can read it again after the
     * framework recreates the fragment.
     */
    public static TimesVoiceFrament newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        TimesVoiceFrament instance = new TimesVoiceFrament();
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
        // A view that still has a parent cannot be added again, so the reused view is removed from
        // its old parent first.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_times_voice, container, false);
            initViews();

        }

        return rootView;
    }

    private void initViews() {
        remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
        voiceUserText = (TextView) rootView.findViewById(R.id.tv_voice_user);
        voiceUserText.setOnClickListener(this);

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
            case R.id.btn_next:
                submit();
                break;
        }
    }

    private void submit() {
        // Checks run in order and stop at the first failure: the remark must be non-blank after
        // trimming, then a voice user must be chosen.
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

        VoiceInfo voiceInfo = new VoiceInfo();
        // This form uses type 1 and sets no start, end or weekday fields.
        voiceInfo.setVoice_type(1);
        voiceInfo.setVoice_uid(lock.getUid());
        // The owner is the signed-in session uid, not the lock's user.
        voiceInfo.setOwer_uid(UserSession.getUid());
        voiceInfo.setVoice_name(remark);
        voiceInfo.setFinger_remark(fingerRemark);
        voiceInfo.setFinger_id(voiceUser.getFinger_id());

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
