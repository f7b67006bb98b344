/*
 * Collects a card holder's name, a validity period and a push option for one lock, checks them,
 * and passes a new Card to AddingCardActivity. The lock comes in through the fragment arguments:
 * newInstance stores it and onCreate reads it back along with its User. The radio group and the
 * two push checkboxes keep two fields, validityMode and pushType, which submitCard reads when the
 * add button is pressed. The lock and the last card built are written to instance state and read
 * back in onViewStateRestored.
 */
package com.bravitor.c01.ui.fragment.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.customview.DateTimePickerDialog;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.utils.ConnectionUtils;
import com.bravitor.c01.utils.LocationChecker;
import com.bravitor.c01.utils.TimeUtils;
import com.bravitor.c01.account.UserSession;
import com.bravitor.c01.ui.activity.card.AddingCardActivity;
import com.bravitor.c01.ui.fragment.BaseTypeFragment;

import java.util.List;

public class AgingCardFragment extends BaseTypeFragment implements View.OnClickListener {

    private Lock lock;
    private User user;
    private View rootView;
    private EditText userEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private RadioGroup timeTypeGroup;
    private View timeLayout;
    private TextView alarmInstructionsView;
    private CheckBox noticeCheckBox;
    private CheckBox alarmCheckBox;
    /**
     * validityMode is 0 for a card with no time limit and 1 for a start/end range, set by the
     * radio group; pushType is 0 when neither push box is checked, 1 for notice and 2 for alarm.
     */
    private int validityMode = 0, pushType = 0;
    /**
     * Built by submitCard just before AddingCardActivity is opened, and carried through instance
     * state so a recreated fragment still holds it.
     */
    private Card card;

    /**
     * The lock goes in under "EXTRA_LOCK", the same key that onCreate and onViewStateRestored
     * read.
     */
    public static AgingCardFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        AgingCardFragment fragment = new AgingCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing or empty argument bundle leaves lock and user null.
        if (bundle != null && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a second onCreateView only detaches it from its old
        // parent; without the removeView, adding it to a new container would fail because it
        // already has a parent. initViews runs only on the first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_aging_card, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void reloadData() {
    }

    private void initViews() {
        userEdit = rootView.findViewById(R.id.et_user);

        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        timeTypeGroup = rootView.findViewById(R.id.rbtngroup);
        // The callback reads the timeLayout field when a button is checked, by which point the
        // assignment below has run.
        timeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_forever:
                        timeLayout.setVisibility(View.GONE);
                        validityMode = 0;
                        break;
                    case R.id.rbtn_aging:
                        timeLayout.setVisibility(View.VISIBLE);
                        validityMode = 1;
                        break;
                }
            }
        });
        timeLayout = rootView.findViewById(R.id.ll_time);
        // Starts hidden to match validityMode's initial 0 (no time limit).
        timeLayout.setVisibility(View.GONE);

        alarmInstructionsView = rootView.findViewById(R.id.tv_alarm_instructions);
        alarmInstructionsView.setOnClickListener(this);

        rootView.findViewById(R.id.rl_push_type);
        noticeCheckBox = rootView.findViewById(R.id.cbox_notice);
        noticeCheckBox.setOnCheckedChangeListener(pushTypeListener);
        alarmCheckBox = rootView.findViewById(R.id.cbox_alarm);
        alarmCheckBox.setOnCheckedChangeListener(pushTypeListener);

        rootView.findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_CARD", card);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so a saved lock, and the user taken from it, replace what
        // onCreate read from the arguments.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
            card = (Card) savedInstanceState.getSerializable("EXTRA_CARD");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                submitCard();
                break;
            case R.id.tv_alarm_instructions:
                showHoldingAlarmDialog();
                break;
            case R.id.tv_start_time:
            case R.id.tv_end_time:
                // Both time fields share this path. The tapped TextView is passed to the dialog,
                // and submitCard later reads the chosen time back from that view's text.
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(getActivity(), "");
                if (user != null){
                    // The user's end time is parsed with this pattern; the result is divided by
                    // 1000 before the comparison, so it is handled as milliseconds. It becomes the
                    // picker's starting time only when that seconds value is below the fixed
                    // bound. Otherwise, or when user is null, the dialog keeps its own default.
                    long maxTime = TimeUtils.parseTime(user.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                    if((maxTime / 1000) < 4133951999L) {
                        dateTimePickerDialog.setInitialTime(maxTime);
                    }
                }
                dateTimePickerDialog.show((TextView) v);
                break;
        }
    }

    /**
     * 下发卡
     */
    private void submitCard() {
        String userName = userEdit.getText().toString().trim();

        // The checks run in this order (Bluetooth, location, network, then the form fields), and
        // the first one that fails shows its message and stops the submission.
        if(!BleUtils.isBleEnabled()) {
            showMessage(R.string.please_turn_on_ble);
            return;
        }

        if(!LocationChecker.isLocationEnabled()) {
            showMessage(R.string.please_allow_gps_permission);
            return;
        }

        if (!ConnectionUtils.isConnected()) {
            showNetworkError();
            return;
        }

        // An empty name only shows a message. The else branch holds all the remaining work, so
        // nothing is built.
        if (TextUtils.isEmpty(userName)) {
            showMessage(R.string.toast_complete_info);

        } else {
            String startTime, endTime;
            // With no time limit the card gets fixed start and end strings and ignores whatever
            // the time fields show.
            if (validityMode == 0) {
                startTime = "1970-01-01 08:00:00";
                endTime = "2100-12-31 23:59:59";

            } else {
                startTime = startTimeView.getText().toString().trim();
                endTime = endTimeView.getText().toString().trim();
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                    showMessage(R.string.please_set_time);
                    return;
                }
                // compareTo compares the text character by character. This matches time order only
                // when both strings have the same zero-padded layout, as in "2024-03-01 09:00:00"
                // against "2024-03-01 18:00:00". Equal times are rejected as well.
                if (startTime.compareTo(endTime) >= 0) {
                    showMessage(R.string.start_should_less_than_end);
                    return;
                }
            }

            // The typed name is stored as the card's remark. Any existing local card with the same
            // remark for this user and lock blocks the submission, which keeps remarks unique per
            // lock.
            List<Card> list = DBHelper.getInstance().queryCardByRemark(UserSession.getUserId(), lock.getSn(), userName);
            if (list != null && !list.isEmpty()) {
                showMessage(R.string.card_remark_repeat);
                return;
            }

            // The card code is built from the prefix "a" by the inherited appendRandomDigits.
            String code = appendRandomDigits("a");

            // Type 0 with weekday 0 marks a card that does not repeat by day. The card is not
            // saved here; it is only handed to AddingCardActivity together with the lock.
            card = new Card();
            card.setUser_id(UserSession.getUserId());
            card.setSn(lock.getSn());
            card.setType(0);
            card.setWeekday(0);
            card.setCode(code);
            card.setRemark(userName);
            card.setStart_time(startTime);
            card.setEnd_time(endTime);
            card.setPush_type(pushType);
            card.setRemain_count(0);
            card.setUpdated_at(TimeUtils.currentTime());

            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_LOCK", lock);
            bundle.putSerializable("EXTRA_CARD", card);
            openActivityWithExtras(AddingCardActivity.class, bundle);
        }
    }

    /**
     * 监听推送方式
     */
    CompoundButton.OnCheckedChangeListener pushTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbox_notice:
                    // The other box is unchecked first. If it was checked, its callback sets
                    // pushType to 0, so assigning pushType after setChecked keeps this box's value
                    // instead of losing it.
                    if(isChecked) {
                        alarmCheckBox.setChecked(false);
                        pushType = 1;

                    }else{
                        pushType = 0;
                    }
                    break;
                case R.id.cbox_alarm:
                    if(isChecked) {
                        noticeCheckBox.setChecked(false);
                        pushType = 2;

                    }else{
                        pushType = 0;
                    }
                    break;
            }
        }
    };
}
