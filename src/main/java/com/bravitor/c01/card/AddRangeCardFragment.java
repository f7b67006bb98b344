/*
 * Collects a remark, a required start and end time and a push option for one lock, then builds a
 * Card and opens AddingCardActivity with the card and lock. The lock arrives through newInstance
 * arguments, and its user sets the latest date the picker allows. RangeCardCheckListener writes
 * pushType into this fragment, and saveCard reads it. lock, user and card survive recreation
 * through the saved instance state.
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
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.DateTimePickerDialog;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.pulllist.DialogBaseFragment;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.card.AddingCardActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

public class AddRangeCardFragment extends DialogBaseFragment implements View.OnClickListener {
   private EditText remarkInput;
   private TextView startTimeView;
   private TextView endTimeView;
   /**
    * Package-private so RangeCardCheckListener can uncheck one box when the other is checked;
    * option1Box is bound to checked_second and option2Box to checked_first.
    */
   CheckBox option1Box;
   CheckBox option2Box;
   private Lock lock;
   private TextView linkView;
   /**
    * Shared by both push checkboxes.
    */
   CompoundButton.OnCheckedChangeListener optionListener = new RangeCardCheckListener(this);
   /**
    * 0 when no push box is checked, 1 for checked_second, 2 for checked_first.
    */
   int pushType = 0;
   private Card card;
   private User user;
   private View rootView;

   /**
    * Each check shows a toast and stops on failure. The card is built only after network,
    * Bluetooth, location, a non-empty remark and a valid time window all pass.
    */
   private void saveCard() {
      String remark = this.remarkInput.getText().toString().trim();
      if (!NetworkUtils.isNetworkAvailable()) {
         this.showNoNetwork();
      } else if (!BleUtils.isBluetoothEnabled()) {
         this.showToastById(R.string.lock_notblueenabled);
      } else if (!LocationUtil.isLocationEnabled()) {
         this.showToastById(R.string.dialog_enable_gps_content);
      } else if (!NetworkUtils.isNetworkAvailable()) {
         this.showNoNetwork();
      } else if (TextUtils.isEmpty(remark)) {
         this.showToastById(R.string.lock_card_createtip);
      } else {
         String start = this.startTimeView.getText().toString().trim();
         String end = this.endTimeView.getText().toString().trim();
         // Unlike the date card, this card has no always-valid fallback, so both times must be
         // picked.
         if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            this.showToastById(R.string.lock_timeerr);
            return;
         }

         // The times are compared as strings, so ordering holds only if both share one fixed-width
         // format. A start equal to the end is rejected too.
         if (start.compareTo(end) >= 0) {
            this.showToastById(R.string.lock_timeerr2);
            return;
         }

         // Code built by appendRandomDigits from the prefix "a".
         String name = this.appendRandomDigits("a");
         this.card = new Card();
         this.card.setUser_id(UserSession.getUserId());
         this.card.setSn(this.lock.getSn());
         // Same type 0 and weekday 0 as the date card; only the source of the start and end times
         // differs.
         this.card.setType(0);
         this.card.setWeekday(0);
         this.card.setCode(name);
         this.card.setRemark(remark);
         this.card.setStart_time(start);
         this.card.setEnd_time(end);
         this.card.setPush_type(this.pushType);
         this.card.setRemain_count(0);
         this.card.setUpdated_at(DateUtils2.getCurrentDateTime());
         Bundle bundle = new Bundle();
         bundle.putSerializable("EXTRA_LOCK", this.lock);
         bundle.putSerializable("EXTRA_CARD", this.card);
         // AddingCardActivity receives the lock and the new card through the bundle under the same
         // keys this fragment saves them with.
         this.openActivity(AddingCardActivity.class, bundle);
      }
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
            // The picker is given the clicked view, start or end alike; saveCard reads both views'
            // text.
            DateTimePickerDialog dialog = new DateTimePickerDialog(this.getActivity(), "");
            // The bound is applied only when a user is known. An end time below the cap in seconds
            // becomes the max date, an end time at or above it leaves the picker unbounded, and a
            // missing end time falls back to the cap in milliseconds.
            if (this.user != null) {
               String max = this.user.getEnd_time();
               if (max != null) {
                  long mills = DateUtils2.parseTimeMillis(max, "yyyy-MM-dd HH:mm:ss");
                  if (mills / 1000L < 4133951999L) {
                     dialog.setMaxDate(mills);
                  }
               } else {
                  dialog.setMaxDate(4133951999000L);
               }
            }

            dialog.showDialog((TextView)view);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Arguments hold the lock set by newInstance; user is derived from it here and again after a
      // state restore.
      Bundle arguments = this.getArguments();
      if (null != arguments && !arguments.isEmpty()) {
         this.lock = (Lock)arguments.getSerializable("EXTRA_LOCK");
         if (this.lock != null) {
            this.user = this.lock.getUser();
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Reuses the first inflated view after detaching it from any old parent, so listeners are
      // bound only once.
      if (null != this.rootView) {
         ViewGroup parent = (ViewGroup)this.rootView.getParent();
         if (null != parent) {
            parent.removeView(this.rootView);
         }

         return this.rootView;
      } else {
         this.rootView = inflater.inflate(R.layout.fragment_add_range_card, container, false);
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
      // Read back in onViewStateRestored.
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

   private void initViews() {
      this.remarkInput = (EditText)this.rootView.findViewById(R.id.input_remark);
      this.startTimeView = (TextView)this.rootView.findViewById(R.id.input_starttime);
      this.endTimeView = (TextView)this.rootView.findViewById(R.id.input_endtime);
      this.startTimeView.setOnClickListener(this);
      this.endTimeView.setOnClickListener(this);
      this.linkView = (TextView)this.rootView.findViewById(R.id.link);
      this.linkView.setOnClickListener(this);
      // Both push checkboxes share optionListener, which keeps at most one checked.
      View options = this.rootView.findViewById(R.id.layout_card_timeoption);
      this.option1Box = (CheckBox)this.rootView.findViewById(R.id.checked_second);
      this.option1Box.setOnCheckedChangeListener(this.optionListener);
      this.option2Box = (CheckBox)this.rootView.findViewById(R.id.checked_first);
      this.option2Box.setOnCheckedChangeListener(this.optionListener);
      View submit = this.rootView.findViewById(R.id.btn_save);
      submit.setOnClickListener(this);
   }

   /**
    * Stores the lock under "EXTRA_LOCK", the key onCreate reads.
    */
   public static AddRangeCardFragment newInstance(Lock lock) {
      Bundle args = new Bundle();
      args.putSerializable("EXTRA_LOCK", lock);
      AddRangeCardFragment fragment = new AddRangeCardFragment();
      fragment.setArguments(args);
      return fragment;
   }
}
