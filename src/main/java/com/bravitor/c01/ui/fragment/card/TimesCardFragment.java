/*
 * A fragment collects a remark, a count from 1 to 255 and a notice or alarm choice, then builds a
 * Card for the lock passed in its arguments. The lock and its user come from the arguments in
 * onCreate, and both are restored again from saved state together with the last built card. Clicks
 * on the count arrows wrap the value around the range, and the time fields open a picker. The add
 * button runs device, network and input checks in order, then hands the lock and new card to
 * AddingCardActivity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.customview.DateTimePickerDialog;
import com.bravitor.c01.session.UserSession;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.util.ConnectionUtils;
import com.bravitor.c01.util.LocationChecker;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.ui.activity.card.AddingCardActivity;
import com.bravitor.c01.ui.fragment.BaseTypeFragment;

import java.util.List;

public class TimesCardFragment extends BaseTypeFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by the arguments, the saved state and the extras sent to
     * AddingCardActivity.
     */
    private static final String EXTRA_LOCK = "EXTRA_LOCK";
    private static final String EXTRA_CARD = "EXTRA_CARD";
    private View rootView;
    private ImageView decreaseButton;
    private ImageView increaseButton;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView alarmInstructionsView;
    private CheckBox noticeCheckBox;
    private CheckBox alarmCheckBox;
    private EditText remarkEdit;
    private EditText countEdit;
    private Lock lock;
    private User user;
    /**
     * Holds 0, 1 or 2, and only pushTypeListener changes it. addCard copies it into the card.
     */
    private int pushType = 0;
    /**
     * Stays null until addCard builds a card, so it may be saved as null.
     */
    private Card card;

    /**
     * The lock goes in the arguments bundle so that onCreate can read it back after the system
     * recreates the fragment.
     */
    public static TimesCardFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_LOCK, lock);

        TimesCardFragment fragment = new TimesCardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // With no arguments, lock and user stay null, and addCard would then fail on lock.getSn().
        if (bundle != null && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable(EXTRA_LOCK);
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused. It is detached from its old parent first, because
        // Android will not add a view that still has a parent. initViews runs only on the first
        // inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_times_card, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        // Every listener is bound here, so clicks and checkbox changes need the view to have been
        // built first.
        remarkEdit = (EditText) rootView.findViewById(R.id.et_user);
        countEdit = (EditText) rootView.findViewById(R.id.et_count);
        increaseButton = (ImageView) rootView.findViewById(R.id.iv_increase);
        decreaseButton = (ImageView) rootView.findViewById(R.id.iv_decrease);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        alarmInstructionsView = (TextView) rootView.findViewById(R.id.tv_alarm_instructions);
        alarmInstructionsView.setOnClickListener(this);
        rootView.findViewById(R.id.rl_push_type);
        noticeCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_notice);
        noticeCheckBox.setOnCheckedChangeListener(pushTypeListener);
        alarmCheckBox = (CheckBox) rootView.findViewById(R.id.cbox_alarm);
        alarmCheckBox.setOnCheckedChangeListener(pushTypeListener);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public void reloadData() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are saved so that onViewStateRestored can rebuild lock, user and card after
        // the fragment is recreated.
        outState.putSerializable(EXTRA_LOCK, lock);
        outState.putSerializable(EXTRA_CARD, card);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // The saved lock replaces the one read from the arguments, and user is taken from it
            // again.
            lock = (Lock) savedInstanceState.getSerializable(EXTRA_LOCK);
            if (lock != null) {
                user = lock.getUser();
            }
            card = (Card) savedInstanceState.getSerializable(EXTRA_CARD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_decrease: {
                String countString = countEdit.getText().toString().trim();
                // An empty field starts at the bottom of the range, 1, instead of being
                // decremented.
                if (TextUtils.isEmpty(countString)) {
                    countEdit.setText("1");
                    return;
                }
                int countValue = Integer.valueOf(countString);
                countValue -= 1;

                // Wraps downward. For example, 1 becomes 0, which is below 1, so the field shows
                // 255.
                if (countValue < 1) {
                    countEdit.setText("255");
                } else {
                    countEdit.setText(countValue + "");
                }
                // Moves the cursor to the end of the new text after setText.
                countEdit.setSelection(countEdit.getText().length());
                break;
            }

            case R.id.iv_increase: {
                String countString = countEdit.getText().toString().trim();
                // An empty field starts at the top of the range, 255.
                if (TextUtils.isEmpty(countString)) {
                    countEdit.setText("255");
                    return;
                }
                int countValue = Integer.valueOf(countString);
                countValue += 1;

                // Wraps upward. For example, 255 becomes 256, which is above 255, so the field
                // shows 1.
                if (countValue > 255) {
                    countEdit.setText("1");
                } else {
                    countEdit.setText(countValue + "");
                }
                countEdit.setSelection(countEdit.getText().length());
                break;
            }
            // Both time fields share one picker, and show receives the clicked TextView.
            case R.id.tv_start_time:
            case R.id.tv_end_time: {
                DateTimePickerDialog dialog = new DateTimePickerDialog(getActivity(), "");
                if (user != null) {
                    // The user's end time is parsed to milliseconds and divided by 1000 to compare
                    // in seconds. The picker is preset to that time only when the result is below
                    // the bound.
                    long time = DateUtils2.parseToMillis(user.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                    if (time / 1000 < 4133951999l) {
                        dialog.setTime(time);
                    }
                }
                dialog.show((TextView) v);
                break;
            }
            case R.id.tv_alarm_instructions: {
                showAlarmInstructions();
                break;
            }
            case R.id.btn_add:
                addCard();
                break;
        }
    }

    private void addCard() {
        // Each failed check shows a message and stops. The checks run in order: Bluetooth,
        // location, network, remark, count range, then duplicate remark.
        if (!BleUtils.isBluetoothEnabled()) {
            showMessage(R.string.please_turn_on_ble);
            return;
        }
        if (!LocationChecker.isLocationEnabled()) {
            showMessage(R.string.please_allow_gps_permission);
            return;
        }
        if (!ConnectionUtils.isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        String remark = remarkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            showMessage(R.string.toast_complete_info);
            return;
        }

        String countString = countEdit.getText().toString().trim();
        if (TextUtils.isEmpty(countString)) {
            showMessage(R.string.please_set_count);
            return;
        }
        int count = Integer.valueOf(countString);
        // The count is checked again here because the field can be typed into directly, not only
        // changed by the wrapping buttons.
        if (count < 1 || count > 255) {
            showMessage(R.string.count_between_1_and_255);
            return;
        }

        // A remark already stored for this user and this lock's sn blocks the add.
        List<Card> dbCards = DBHelper.getInstance().queryCardByRemark(
                UserSession.getUserId(), lock.getSn(), remark);
        if (dbCards != null && !dbCards.isEmpty()) {
            showMessage(R.string.card_remark_repeat);
            return;
        }

        String code = appendRandomDigits("a");

        // The card gets fixed values for type and weekday, and a start and end window that does
        // not depend on the time fields. Only the remark, push type and count come from the form.
        card = new Card();
        card.setUser_id(UserSession.getUserId());
        card.setSn(lock.getSn());
        card.setWeekday(0);
        card.setCode(code);
        card.setType(1);
        card.setRemark(remark);
        card.setStart_time("1970-01-01 08:00:00");
        card.setEnd_time("2100-12-31 23:59:59");
        card.setPush_type(pushType);
        card.setRemain_count(count);
        card.setUpdated_at(DateUtils2.currentTime());

        // The card is not stored here. It is only passed with the lock to AddingCardActivity.
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LOCK, lock);
        bundle.putSerializable(EXTRA_CARD, card);
        openActivityWithExtras(AddingCardActivity.class, bundle);
    }

    // Notice and alarm push types exclude each other: 1 = notice, 2 = alarm, 0 = none
    CompoundButton.OnCheckedChangeListener pushTypeListener = new CompoundButton.OnCheckedChangeListener() {

        // Order matters in each branch. Unchecking the other box fires this listener again with
        // isChecked false, which sets pushType to 0. The assignment that follows then sets the
        // final value, for example 1 when notice is checked while alarm was on.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbox_notice: {
                    if (isChecked) {
                        alarmCheckBox.setChecked(false);
                        pushType = 1;
                    } else {
                        pushType = 0;
                    }
                    break;
                }
                case R.id.cbox_alarm: {
                    if (isChecked) {
                        noticeCheckBox.setChecked(false);
                        pushType = 2;
                    } else {
                        pushType = 0;
                    }
                    break;
                }
            }

        }
    };
}
