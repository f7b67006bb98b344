/*
 * Fragment that collects a remark and a use count for a new card on the lock passed in its
 * arguments, then hands a prepared Card to AddingCardActivity. The count can be typed, or stepped
 * with plus and minus buttons that wrap within 1 to 100. The start and end fields open a date-time
 * picker, capped by the lock user's end time. On submit, connectivity, Bluetooth and location are
 * checked, the inputs are validated and the remark is checked against the local database before
 * the activity opens. The lock and the built card are kept across saved instance state.
 */
package com.bravitor.c01.card;

import android.os.Bundle;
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
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.DateTimePickerDialog;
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

public class AddCardFragment extends DialogBaseFragment
    implements View.OnClickListener {
  private View rootView;

  private EditText remarkInput;
  private EditText countInput;

  private ImageView plusButton;
  private ImageView minusButton;

  private TextView startTimeText;
  private TextView endTimeText;

  private TextView permanentText;

  private Lock lock;
  private User user;

  CheckBox firstCheckBox;
  CheckBox secondCheckBox;

  private Card card;
  /**
   * Starts at 0; whatever it holds at submit time becomes the card's push type.
   */
  int pushType = 0;
  /**
   * One listener instance, built with a reference to this fragment, is shared by both check boxes.
   */
  CompoundButton.OnCheckedChangeListener checkChangeListener =
      new PeriodCardCheckListener(this);

  /**
   * The lock travels as a Serializable under EXTRA_LOCK; onCreate reads it back, and the same key
   * is used when saving state and when starting AddingCardActivity.
   */
  public static AddCardFragment newInstance(Lock lock) {
    Bundle args = new Bundle();
    args.putSerializable("EXTRA_LOCK", lock);
    AddCardFragment fragment = new AddCardFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Checks run in order and the first failure shows a toast and returns: network, Bluetooth,
   * location, non-empty remark, non-empty count, count within 1..100, and the remark not already
   * used. For example, a count of 0 or 101 is refused, while 1 and 100 pass. A Card is built and
   * the activity opened only when every check passes; nothing is stored here.
   */
  private void submitCard() {

    if (!NetworkUtils.isNetworkAvailable()) {
      showNoNetwork();
      return;
    }

    if (!BleUtils.isBluetoothEnabled()) {
      showToastById(R.string.ble_is_not_enable);
      return;
    }

    if (!LocationUtil.isLocationReady()) {
      showToastById(R.string.miss_permission_location);
      return;
    }

    //判断当前网络情况
    if (!NetworkUtils.isNetworkAvailable()) {
      showNoNetwork();
      return;
    }

    String remark = remarkInput.getText().toString().trim();
    if (TextUtils.isEmpty(remark)) {
      showToastById(R.string.hint_card_remark);
      return;
    }

    String countString = countInput.getText().toString().trim();
    if (TextUtils.isEmpty(countString)) {
      showToastById(R.string.hint_card_remain_count);
      return;
    }

    int counts = Integer.valueOf(countString);
    if (counts < 1 || counts > 100) {
      showToastById(R.string.warn_invalid_remain_count);
      return;
    }

    // The duplicate check is scoped to the session user and this lock's serial number; a null or
    // empty result means the remark is free.
    List<Card> existCards =
        DBHelper.getInstance().queryCardByRemark(
            UserSession.getUserId(),
            lock.getSn(), remark);

    if (existCards != null && !existCards.isEmpty()) {
      showToastById(R.string.str_remark_already_exist);
      return;
    }

    String code = appendRandomDigits("a");

    card = new Card();
    card.setUser_id(UserSession.getUserId());
    card.setSn(lock.getSn());
    card.setWeekday(0);
    card.setCode(code);
    card.setType(1);
    card.setRemark(remark);
    // The stored time window is fixed to these two strings whatever the start and end fields show;
    // weekday 0 and type 1 are likewise constant.
    card.setStart_time("1970-01-01 08:00:00");
    card.setEnd_time("2100-12-31 23:59:59");
    card.setPush_type(pushType);
    card.setRemain_count(counts);
    card.setUpdated_at(DateUtils2.getCurrentDateTime());

    Bundle bundle = new Bundle();
    bundle.putSerializable("EXTRA_LOCK", lock);
    bundle.putSerializable("EXTRA_CARD", card);
    openActivity(AddingCardActivity.class, bundle);
  }

  /**
   * Must run after inflation because every lookup goes through rootView; it wires the clickable
   * views to onClick and both check boxes to the shared listener.
   */
  private void initViews() {

    remarkInput = rootView.findViewById(R.id.response_actual_card_remark_input);
    countInput = rootView.findViewById(R.id.response_actual_card_count_input);

    plusButton = rootView.findViewById(R.id.response_actual_card_count_plus);
    minusButton = rootView.findViewById(R.id.response_actual_card_count_minus);

    plusButton.setOnClickListener(this);
    minusButton.setOnClickListener(this);

    startTimeText = rootView.findViewById(R.id.response_actual_card_time_start);
    endTimeText = rootView.findViewById(R.id.response_actual_card_time_end);
    startTimeText.setOnClickListener(this);
    endTimeText.setOnClickListener(this);

    permanentText = rootView.findViewById(R.id.response_actual_card_permanent);
    permanentText.setOnClickListener(this);

    rootView.findViewById(R.id.response_actual_card_period_reset);

    firstCheckBox = rootView.findViewById(R.id.activity_actual_card_ck1);
    firstCheckBox.setOnCheckedChangeListener(checkChangeListener);

    secondCheckBox = rootView.findViewById(R.id.activity_actual_card_ck2);
    secondCheckBox.setOnCheckedChangeListener(checkChangeListener);

    rootView.findViewById(R.id.response_actual_card_submit).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Minus: empty input becomes 1; otherwise the value drops by one and wraps below 1 to 100,
      // so 1 gives 0, which is shown as 100. The cursor then moves to the end of the new text.
      case R.id.response_actual_card_count_minus:
        String word_out = countInput.getText().toString().trim();
        if (TextUtils.isEmpty(word_out)) {
          countInput.setText("1");
          return;
        }

        int min = Integer.valueOf(word_out) - 1;

        if (min < 1) {
          countInput.setText("100");
        } else {
          countInput.setText("" + min);
        }
        countInput.setSelection(countInput.getText().length());
        break;

      // Plus mirrors minus: empty input becomes 100, and a result above 100 wraps to 1, so 100
      // gives 101, which is shown as 1.
      case R.id.response_actual_card_count_plus:
        String word_in = countInput.getText().toString().trim();
        if (TextUtils.isEmpty(word_in)) {
          countInput.setText("100");
          return;
        }

        int plus = Integer.valueOf(word_in) + 1;

        if (plus > 100) {
          countInput.setText("1");
        } else {
          countInput.setText("" + plus);
        }
        countInput.setSelection(countInput.getText().length());
        break;
      case R.id.response_actual_card_permanent:
        showAlertDialog();
        break;
      case R.id.response_actual_card_time_end:
      // Both time fields share one picker setup, and the clicked view itself is passed to
      // showDialog. A maximum date is set only when the lock has a user whose end time falls
      // before the threshold below.
      case R.id.response_actual_card_time_start:
        DateTimePickerDialog dateTimePicKDialog =
            new DateTimePickerDialog(getActivity(), "");

        if (user != null) {
          long endTime =
              DateUtils2.parseTimeMillis(user.getEnd_time(),
                  "yyyy-MM-dd HH:mm:ss");

          // 4133951999 s is 2100-12-31 23:59:59 (UTC+8), i.e. no real limit
          long endTimeSeconds = endTime / 1000;
          if (endTimeSeconds < 4133951999L) {
            dateTimePicKDialog.setMaxDate(endTime);
          }
        }

        dateTimePicKDialog.showDialog((TextView) v);
        break;

      case R.id.response_actual_card_submit:
        submitCard();
        break;
    }
  }

  /**
   * Reads the lock from the arguments; lock and user stay null if the bundle is missing or empty
   * or carries no lock.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null && !args.isEmpty()) {
      lock = (Lock) args.getSerializable("EXTRA_LOCK");
      if (lock != null) {
        user = lock.getUser();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // The view is inflated once and then reused. When the view is recreated, the cached root is
    // first detached from its old parent, because Android refuses to add a view that already has a
    // parent.
    if (rootView != null) {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      return rootView;
    }

    rootView = inflater.inflate(R.layout.fragment_add_card, container, false);

    initViews();

    return rootView;
  }

  /**
   * Restores what onSaveInstanceState stored under the same keys, replacing the values read in
   * onCreate whenever a saved bundle exists.
   */
  @Override public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
      if (lock != null) {
        user = lock.getUser();
      }
      card = (Card) savedInstanceState.getSerializable("EXTRA_CARD");
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("EXTRA_LOCK", lock);
    outState.putSerializable("EXTRA_CARD", card);
  }

  @Override public void onReload() {

  }
}
