/*
 * Collects a card holder's name, a set of weekdays, a daily time window and a push option for one
 * lock, checks them, and passes a new Card of type 2 to AddingCardActivity. The day checkboxes and
 * the two push checkboxes all share one listener, which keeps weekdayMask and pushType up to date.
 * submitCard reads these fields together with the name and time fields when the add button is
 * pressed. The lock arrives through the fragment arguments. The lock and the last card built are
 * saved to and restored from instance state.
 */
package com.bravitor.c01.ui.fragment.card;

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
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.customview.TimePopup;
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

public class CycleCardFragment extends BaseTypeFragment implements View.OnClickListener {

    private Lock lock;
    private User user;
    private View rootView;
    private EditText userEdit;
    private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox;
    private CheckBox saturdayBox, sundayBox;
    private TextView startTimeView, endTimeView;
    private TextView alarmInstructionsView;
    private CheckBox noticeCheckBox, alarmCheckBox;
    private Button addButton;
    private int weekdayMask = 0; // 将周一到周日合并成的掩码
    /**
     * 0 when no push box is checked, 1 for notice, 2 for alarm.
     */
    private int pushType = 0;
    private Card card;

    public static CycleCardFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        CycleCardFragment fragment = new CycleCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing or empty argument bundle leaves lock null. Here user is set only when saved
        // state is restored.
        if (bundle != null && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused. On later calls it is detached from its previous
        // parent so the new container can take it, and initViews does not run again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_cycle_card, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void reloadData() {
    }

    private void initViews() {
        userEdit = rootView.findViewById(R.id.et_user);
        mondayBox = rootView.findViewById(R.id.cbox_mon);
        tuesdayBox = rootView.findViewById(R.id.cbox_tue);
        wednesdayBox = rootView.findViewById(R.id.cbox_wed);
        thursdayBox = rootView.findViewById(R.id.cbox_thu);
        fridayBox = rootView.findViewById(R.id.cbox_fri);
        saturdayBox = rootView.findViewById(R.id.cbox_sat);
        sundayBox = rootView.findViewById(R.id.cbox_sun);

        mondayBox.setOnCheckedChangeListener(weekdayListener);
        tuesdayBox.setOnCheckedChangeListener(weekdayListener);
        wednesdayBox.setOnCheckedChangeListener(weekdayListener);
        thursdayBox.setOnCheckedChangeListener(weekdayListener);
        fridayBox.setOnCheckedChangeListener(weekdayListener);
        saturdayBox.setOnCheckedChangeListener(weekdayListener);
        sundayBox.setOnCheckedChangeListener(weekdayListener);

        rootView.findViewById(R.id.rl_push_type);
        noticeCheckBox = rootView.findViewById(R.id.cbox_notice);
        // The push checkboxes go through weekdayListener too, which handles their ids in its last
        // two cases.
        noticeCheckBox.setOnCheckedChangeListener(weekdayListener);
        alarmCheckBox = rootView.findViewById(R.id.cbox_alarm);
        alarmCheckBox.setOnCheckedChangeListener(weekdayListener);

        alarmInstructionsView = rootView.findViewById(R.id.tv_alarm_instructions);
        alarmInstructionsView.setOnClickListener(this);

        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_CARD", card);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs after onCreateView, so a saved lock replaces the one from the arguments.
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
                // Both time fields open the same popup with the tapped TextView. submitCard later
                // reads the chosen times back from those views' text.
                new TimePopup(getActivity()).show((TextView) v);
                break;
        }
    }

    /**
     * 下发卡
     */
    private void submitCard() {
        // Checked in this order: Bluetooth, location, network, selected days, name, times. The
        // first failure shows its message and returns.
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

        // Zero means no day box is checked, because each checked box adds a nonzero bit.
        if (weekdayMask == 0) {
            showMessage(R.string.please_set_cycle_weekday);
            return;
        }

        String userName = userEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showMessage(R.string.toast_complete_info);

        } else {
            String startTime = startTimeView.getText().toString().trim();
            String endTime = endTimeView.getText().toString().trim();

            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                showMessage(R.string.please_set_cycle_time);
                return;
            }
            // The times are compared as text, which follows clock order only for equal-length
            // zero-padded strings such as "09:00" against "18:00". Equal start and end times are
            // rejected.
            if (startTime.compareTo(endTime) >= 0) {
                showMessage(R.string.start_should_less_than_end);
                return;
            }

            // Any stored card for this user and lock whose remark equals the typed name blocks the
            // submission.
            List<Card> list = DBHelper.getInstance().queryCardByRemark(UserSession.getUserId(), lock.getSn(), userName);
            if (list != null && !list.isEmpty()) {
                showMessage(R.string.card_remark_repeat);
                return;
            }

            String code = appendRandomDigits("a");

            // Type 2 marks a card that repeats on weekdays: the weekday field carries the mask and
            // the times give the daily window. The card is not saved here but passed with the lock
            // to AddingCardActivity.
            card = new Card();
            card.setUser_id(UserSession.getUserId());
            card.setSn(lock.getSn());
            card.setRemark(userName);
            card.setUser_id(UserSession.getUserId());
            card.setType(2);
            card.setCode(code);
            card.setWeekday(weekdayMask);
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
     * 监听将周一到周日合并成的掩码值
     * weekday需要从右填到左，填充第0-6位
     */
    CompoundButton.OnCheckedChangeListener weekdayListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // Each day owns one bit: Saturday 1, Friday 2, Thursday 4, Wednesday 8, Tuesday
                // 16, Monday 32, Sunday 64. The listener fires only when a box's state changes, so
                // adding on check and subtracting on uncheck keeps the mask equal to the sum of
                // the checked days, from 0 to 127. For example, Monday, Wednesday and Friday give
                // 32 + 8 + 2 = 42.
                case R.id.cbox_sat:
                    if (isChecked) {
                        weekdayMask += 1;
                    } else {
                        weekdayMask -= 1;
                    }
                    break;
                case R.id.cbox_fri:
                    if (isChecked) {
                        weekdayMask += 2;
                    } else {
                        weekdayMask -= 2;
                    }
                    break;
                case R.id.cbox_thu:
                    if (isChecked) {
                        weekdayMask += 4;
                    } else {
                        weekdayMask -= 4;
                    }
                    break;
                case R.id.cbox_wed:
                    if (isChecked) {
                        weekdayMask += 8;
                    } else {
                        weekdayMask -= 8;
                    }
                    break;
                case R.id.cbox_tue:
                    if (isChecked) {
                        weekdayMask += 16;
                    } else {
                        weekdayMask -= 16;
                    }
                    break;
                case R.id.cbox_mon:
                    if (isChecked) {
                        weekdayMask += 32;
                    } else {
                        weekdayMask -= 32;
                    }
                    break;
                case R.id.cbox_sun:
                    if (isChecked) {
                        weekdayMask += 64;
                    } else {
                        weekdayMask -= 64;
                    }
                    break;

                case R.id.cbox_notice:
                    if(isChecked) {
                        // 此处要注意，如果选择了推送方式1，那么要将方式2的checkBox取消掉
                        alarmCheckBox.setChecked(false);
                        // The alarm box's callback, which fires if it was checked, sets pushType
                        // to 0. Assigning 1 after setChecked keeps the notice value.
                        pushType = 1;

                    }else{
                        pushType = 0;
                    }
                    break;
                case R.id.cbox_alarm:
                    if(isChecked) {
                        // Same order as the notice case: the notice box's unchecked callback sets
                        // 0 first, then pushType becomes 2.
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
