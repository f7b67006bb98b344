/*
 * Collects a voice name and the fingerprint user it belongs to for one lock, then publishes the
 * result as a VoiceInfo on the EventBus. The lock comes in as a serializable argument from
 * newInstance and is read back in onCreate. Tapping the user label opens SelectVoiceUserActivity
 * with the same lock. A FingerprintHolder event delivered to onEventSelectVoiceUser sets the
 * fingerprint field and the label text. Confirm checks both inputs before building the VoiceInfo.
 * The lock and the chosen fingerprint are saved to instance state and restored once the view
 * exists.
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

import androidx.annotation.Nullable;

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

import drarolin.com.bravitor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 编辑语音名称
 */
public class VoiceNameFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private EditText nameInput;
    private TextView userNameText;
    private Button confirmButton;
    private Lock lock;
    private User user;

    private Fingerprint fingerprint;   //获取的人

    /**
     * Stores the lock under "EXTRA_LOCK", which onCreate reads back, including when the system
     * recreates the fragment.
     */
    public static VoiceNameFragment newInstance(Lock lock) {  //接收一个 门锁的参数
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);

        VoiceNameFragment fragment = new VoiceNameFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needs rootView to be inflated first. Both the user label and the confirm button send their
     * taps to onClick.
     */
    private void initViews(){
        nameInput = (EditText) rootView.findViewById(R.id.et_voice_name);

        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        userNameText.setOnClickListener(this);

        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Hides the keyboard, then stops with a toast on an empty or whitespace-only name (for example
     * "  " trims to "") or on a missing fingerprint. Nothing is built until both checks pass.
     */
    private void submit() {
        KeyboardUtils.hideKeyboard(nameInput);

        String voiceName = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(voiceName)) {  //点击确定后做判断是否语音名称有输入
            showToastById(R.string.voice_name_input_hint);
            return;
        }

        // The remark is taken from the label text, which holds whatever onEventSelectVoiceUser or
        // a state restore last wrote there.
        String voiceUser = userNameText.getText().toString();
        if (fingerprint == null) {
            showToastById(R.string.select_voice_user);
            return;
        }

        VoiceInfo voiceInfo = new VoiceInfo();
        // Voice type 1 marks a family voice. voice_uid comes from the lock, so lock must have been
        // set by onCreate or a restore.
        voiceInfo.setVoice_type(1);  //家人
        voiceInfo.setVoice_uid(lock.getUid());
        voiceInfo.setOwer_uid(UserSession.getOwnerUid());
        voiceInfo.setVoice_name(voiceName);
        voiceInfo.setFinger_remark(voiceUser);
        voiceInfo.setFinger_id(fingerprint.getFinger_id());

        // The VoiceInfo leaves this screen only through this post; subscribers to VoiceInfoHolder
        // take it from here.
        EventBus.getDefault().post(new VoiceInfoHolder(voiceInfo));
    }

    @Override
    public void onClick(View v) {
            // The bundle is built on every click, but only the user-label case passes it on.
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_LOCK", lock);
            switch (v.getId()) {
                case R.id.tv_user_name:   //选择用户
                    openActivity(SelectVoiceUserActivity.class, bundle);
                    break;

                case R.id.btn_confirm:
                    submit();
                    break;
            }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Missing or empty arguments leave lock and user null.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (null != lock) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a repeat call the cached view is detached from its old parent and reused. This way
        // initViews runs only once and the typed text survives. Adding a view that still has a
        // parent would throw.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }

            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_voice_name, container, false);
        initViews();
        return rootView;
    }

    @Subscribe
    public void onEventSelectVoiceUser(FingerprintHolder event) {
        if (null != event) {
            fingerprint = event.getFingerprint();
            userNameText.setText(fingerprint.getRemark());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "EXTRA_LOCK" and "EXTRA_VOICE_USER", the same keys onViewStateRestored
        // reads.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_VOICE_USER", fingerprint);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so userNameText already exists when the restored remark is
        // written back. With no saved state, the argument values from onCreate stay in place.
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (null != lock) {
                user = lock.getUser();
            }
            fingerprint = (Fingerprint) savedInstanceState.getSerializable("EXTRA_VOICE_USER");
            if (null != fingerprint) {
                userNameText.setText(fingerprint.getRemark());
            }
        }
    }
}
