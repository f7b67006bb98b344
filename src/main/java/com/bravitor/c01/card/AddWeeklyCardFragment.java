/*
 * Collects a remark, a set of weekdays, a daily start and end time and a push option for one lock,
 * then builds a weekly Card and opens AddingCardActivity with it. WeeklyCheckListener is attached
 * to all seven day boxes and both push boxes. It keeps weekdayMask and pushType current as boxes
 * toggle, and saveCard reads both. Before creating the card, saveCard also queries the local
 * database so that a remark cannot be used twice for the same user and lock. The lock comes from
 * newInstance arguments, and lock and card are kept in the saved instance state.
 */
package com.bravitor.c01.card;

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
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.TimePickerDialog;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.pulllist.DialogBaseFragment;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.card.AddingCardActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

import java.util.List;

public class AddWeeklyCardFragment extends DialogBaseFragment implements View.OnClickListener{
    private EditText mInputName;
    private CheckBox mCheckboxOne;
    private CheckBox mCheckboxTwo;
    private CheckBox mCheckboxThree;
    private CheckBox mCheckboxFour;
    private CheckBox mCheckboxFive;
    private CheckBox mCheckboxSix;
    private CheckBox mCheckboxSeven;
    /**
     * Package-private so WeeklyCheckListener can uncheck one when the other is checked; option1Box
     * is bound to checked_second and option2Box to checked_first.
     */
    CheckBox option1Box;
    CheckBox option2Box;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView linkView;
    private Button saveButton;
    private User user;
    private Lock lock;

    private View rootView;

    /**
     * One listener instance serves the seven day boxes and the two push boxes.
     */
    CompoundButton.OnCheckedChangeListener optionListener = new WeeklyCheckListener(this);

    // sum of the bit values of the checked day boxes
    int weekdayMask = 0;
    /**
     * 0 when no push box is checked, 1 for checked_second, 2 for checked_first.
     */
    int pushType = 0;

    private Card card;

    /**
     * Checks run in a fixed order and each failure ends the method with a toast: device state
     * first, then at least one day, then a remark, then both times, then time order, then remark
     * uniqueness.
     */
    private void saveCard() {
        if (!NetworkUtils.isNetworkAvailable()) {
            this.showNoNetwork();
        } else if (!BleUtils.isBluetoothEnabled()) {
            this.showToastById(R.string.lock_notblueenabled);
        } else if (!LocationUtil.isLocationEnabled()) {
            this.showToastById(R.string.dialog_enable_gps_content);
        } else if (!NetworkUtils.isNetworkAvailable()) {
            this.showNoNetwork();
        } else if (weekdayMask == 0) {
            this.showToastById(R.string.lock_card_checkedtip);
        } else  {
            String remark = this.mInputName.getText().toString().trim();
            if (TextUtils.isEmpty(remark)) {
                this.showToastById(R.string.lock_card_createtip);
            } else {
                String start = this.startTimeView.getText().toString().trim();
                String end = this.endTimeView.getText().toString().trim();
                // Both times are required. A missing one shows lock_timeerr1 here, where the other
                // card fragments use lock_timeerr.
                if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                    // The comparison is done on strings, so it is correct only for same-width time
                    // texts. With such texts, for example "09:30" before "18:00" passes, while
                    // equal or reversed times are rejected.
                    if (start.compareTo(end) >= 0) {
                        this.showToastById(R.string.lock_timeerr2);
                    } else {
                        // A remark that already exists for this user and lock serial blocks
                        // creation; a null or empty result counts as no match.
                        List<Card> existCards = DBHelper.getInstance().queryCardByRemark(UserSession.getUserId(), this.lock.getSn(), remark);
                        if (null == existCards || existCards.isEmpty()) {
                            String name = this.appendRandomDigits("a");
                            this.card = new Card();
                            this.card.setUser_id(UserSession.getUserId());
                            this.card.setSn(this.lock.getSn());
                            this.card.setRemark(remark);
                            this.card.setUser_id(UserSession.getUserId());
                            // Type 2 marks a weekly card. The weekday field carries the day mask,
                            // for example 40 when the boxes worth 32 and 8 are checked.
                            this.card.setType(2);
                            this.card.setCode(name);
                            this.card.setWeekday(weekdayMask);
                            this.card.setStart_time(start);
                            this.card.setEnd_time(end);
                            this.card.setPush_type(pushType);
                            this.card.setRemain_count(0);
                            this.card.setUpdated_at(DateUtils2.getCurrentDateTime());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("EXTRA_LOCK", this.lock);
                            bundle.putSerializable("EXTRA_CARD", this.card);
                            // The card is also kept in a field for onSaveInstanceState.
                            this.openActivity(AddingCardActivity.class, bundle);
                        } else {
                            this.showToastById(R.string.lock_card_exist);
                        }
                    }

                } else {
                    this.showToastById(R.string.lock_timeerr1);
                }
            }

        }
    }

    private void initViews() {
        mInputName = this.rootView.findViewById(R.id.input_remark);
        mCheckboxOne = this.rootView.findViewById(R.id.checked_week_one);
        mCheckboxTwo = this.rootView.findViewById(R.id.checked_week_two);
        mCheckboxThree = this.rootView.findViewById(R.id.checked_week_three);
        mCheckboxFour = this.rootView.findViewById(R.id.checked_week_four);
        mCheckboxFive = this.rootView.findViewById(R.id.checked_week_five);
        mCheckboxSix = this.rootView.findViewById(R.id.checked_week_six);
        mCheckboxSeven = this.rootView.findViewById(R.id.checked_week_seven);
        // Every day box reports to optionListener, which adds or subtracts that day's bit on each
        // change.
        mCheckboxOne.setOnCheckedChangeListener(optionListener);
        mCheckboxTwo.setOnCheckedChangeListener(optionListener);
        mCheckboxThree.setOnCheckedChangeListener(optionListener);
        mCheckboxFour.setOnCheckedChangeListener(optionListener);
        mCheckboxFive.setOnCheckedChangeListener(optionListener);
        mCheckboxSix.setOnCheckedChangeListener(optionListener);
        mCheckboxSeven.setOnCheckedChangeListener(optionListener);
        View options = this.rootView.findViewById(R.id.layout_card_timeoption);
        option1Box = (CheckBox)this.rootView.findViewById(R.id.checked_second);
        option1Box.setOnCheckedChangeListener(optionListener);
        option2Box = (CheckBox)this.rootView.findViewById(R.id.checked_first);
        option2Box.setOnCheckedChangeListener(optionListener);
        this.linkView = (TextView)this.rootView.findViewById(R.id.link);
        this.linkView.setOnClickListener(this);
        this.startTimeView = (TextView)this.rootView.findViewById(R.id.input_starttime);
        this.endTimeView = (TextView)this.rootView.findViewById(R.id.input_endtime);
        this.startTimeView.setOnClickListener(this);
        this.endTimeView.setOnClickListener(this);
        this.saveButton = (Button)this.rootView.findViewById(R.id.btn_save);
        this.saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_save:
                this.saveCard();
                break;
            case R.id.link:
                this.showAlertDialog();
                break;
            case R.id.input_endtime:
            case R.id.input_starttime:
                // Unlike the date pickers, this time picker gets no maximum from the user's end
                // time.
                TimePickerDialog dialog = new TimePickerDialog(this.getActivity());
                dialog.showDialog((TextView)view);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Only the lock is read here; user is set only when state is restored.
        if (null != arguments && !arguments.isEmpty()) {
            this.lock = (Lock)arguments.getSerializable("EXTRA_LOCK");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view and detaches it from any previous parent, so initViews and
        // its listener wiring run once.
        if (null != this.rootView) {
            ViewGroup parent = (ViewGroup)this.rootView.getParent();
            if (null != parent) {
                parent.removeView(this.rootView);
            }

            return this.rootView;
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_add_weekly_card, container, false);
            this.initViews();
            return this.rootView;
        }
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewStateRestored, which also takes user from the lock.
        outState.putSerializable("EXTRA_LOCK", this.lock);
        outState.putSerializable("EXTRA_CARD", this.card);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.lock = (Lock)savedInstanceState.getSerializable("EXTRA_LOCK");
            if (this.lock != null) {
                this.user = this.lock.getUser();
            }

            this.card = (Card)savedInstanceState.getSerializable("EXTRA_CARD");
        }

    }

    /**
     * Stores the lock under "EXTRA_LOCK" for onCreate to read.
     */
    public static AddWeeklyCardFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        AddWeeklyCardFragment fragment = new AddWeeklyCardFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
