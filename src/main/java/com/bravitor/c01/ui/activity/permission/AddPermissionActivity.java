/*
 * Lets the current user grant another person, identified by phone number, access to one lock. The
 * lock comes from the launch intent or from saved state, and the lock's user decides whether a key
 * level can be chosen. The phone number can be typed or filled from a picked contact. On confirm,
 * network, Bluetooth and location are checked in turn, then a JSON body holding only the phone
 * number is posted to the assign endpoint with the session token. Model "E20" takes a full-access
 * path; other models use the chosen level and times. The `permission` field carries the level and
 * times from that step into `updateLockPermission`, which also reads the permission's uid to build
 * its URL.
 */
package com.bravitor.c01.ui.activity.permission;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.ble.BleUtils;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.DateTimePickerDialog;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ContactUtils;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPermissionActivity extends BaseActivity implements View.OnClickListener {
    private Button confirmButton;
    private EditText phoneInput;
    /**
     * Key level sent by `submitNewPermission`; forced to 2 for a user whose level is above 0,
     * otherwise left to the level dialog, and 0 until something sets it.
     */
    int level;
    private TextView startTimeView;
    private TextView endTimeView;
    public static final byte[] levelValues = new byte[]{1, 2};
    String[] levelOptions;
    /**
     * Rebuilt on each submit; `updateLockPermission` reads its level, times and uid.
     */
    Permission permission;
    TextView levelView;

    private User user;//当前用户，用于决定可分配的钥匙等级

    private Lock lock;//门锁

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The user is taken from the restored lock so the two stay consistent after the
            // activity is recreated.
            this.lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (this.lock != null) {
                this.user = this.lock.getUser();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as the intent extra, so `onRestoreInstanceState` reads it back the same way as
        // `initView`.
        outState.putSerializable("EXTRA_LOCK", this.lock);
    }

    @Override
    public void initView(View controllerView) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            // A launch without a lock closes the screen; the return skips the rest of the view
            // setup.
            if (this.lock == null) {
                finish();
                return;
            }

            this.user = this.lock.getUser();
        }
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.contact_add);
        titleBar.setStyle(1);

        levelOptions = getResources().getStringArray(R.array.key_level_options);

        phoneInput = (EditText) findViewById(R.id.user_phone);
        findViewById(R.id.choose_user).setOnClickListener(this);
        levelView = (TextView) findViewById(R.id.key_level);
        // A user with level above 0 gets a fixed tip and level 2 with no click listener; a user at
        // level 0 or below can tap to pick from `levelOptions`.
        if (user != null) {
            if (user.getLevel() > 0) {
                levelView.setText(R.string.key_level_tip);
                level = 2;
            } else {
                levelView.setOnClickListener(this);
            }
        }
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.confirm_insured_button);
        confirmButton.setOnClickListener(this);

        // For "E20" locks the level and time groups are hidden, matching the confirm branch that
        // sends fixed times and level 1.
        if ("E20".equals(lock.getModel())) {//E20 隐藏等级与时间相关设置
            titleBar.setTitle(R.string.lock_permission_grant);
            findViewById(R.id.venue_groupbox).setVisibility(View.GONE);
            findViewById(R.id.inner_power_groupbox).setVisibility(View.GONE);
            findViewById(R.id.key_level_groupbox).setVisibility(View.GONE);
            findViewById(R.id.start_time_groupbox).setVisibility(View.GONE);
            findViewById(R.id.end_time_groupbox).setVisibility(View.GONE);
            findViewById(R.id.add_permission_divider).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the contact picker started from the choose_user click.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri result = data.getData();
            Cursor cursor = managedQuery(result, null, null, null, null);
            // The cursor is moved to its first row before `ContactUtils` reads the number from it.
            cursor.moveToFirst();
            String phone = ContactUtils.getPhoneNumber(cursor);
            if (TextUtils.isEmpty(phone)) {
                showToastById(R.string.choose_invalid_contact_without_phone);
                return;
            }

            // 号码有效性判断
            if (!Patterns.PHONE.matcher(phone).matches()) {
                showToastById(R.string.invalid_phone);
                return;
            }
            if (phone.contains(" ")) {
                phone = phone.replace(" ", "");
            }
            phoneInput.setText(phone);
            phoneInput.setSelection(phoneInput.getText().length());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time:
            case R.id.end_time:
                // Both time fields share one picker, which is given the tapped TextView to show
                // the chosen value.
                DateTimePickerDialog ymdhmDialog = new DateTimePickerDialog(this, "");
                TextView timePicker = (TextView) v;
                ymdhmDialog.showDialog(timePicker);
                break;
            case R.id.choose_user://通讯录选择被赠送的人
                Intent selectContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(selectContact, 1);
                break;
            case R.id.key_level:
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.key_level);
                    // The chosen list item is handled by `LevelSelectListener`, which is given
                    // this activity.
                    builder.setItems(this.levelOptions, new LevelSelectListener(this));
                    builder.show();
                }
                break;
            case R.id.confirm_insured_button:
                // The checks run in a fixed order, and the first one that fails shows its own
                // message and stops the submit.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    return;
                }
                if (!BleUtils.isBluetoothEnabled()) {
                    showToastById(R.string.bluetooth_error_warning);
                    return;
                }
                if (!LocationUtil.isLocationReady()) {
                    showToastById(R.string.location_off);
                    return;
                }

                if ("E20".equals(this.lock.getModel())) {//全权限赠送
                    submitFullAccessPermission();
                } else {
                    submitNewPermission();
                }
                break;
        }
    }

    //赠送全权限
    private void submitFullAccessPermission() {
        String phone = phoneInput.getText().toString();

        JSONObject json = new JSONObject();
        String param;
        try {
            json.put("cellphone", phone);
            param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the request still goes out with an empty body.
            param = "";
        }

        permission = new Permission();
        // Full access uses a fixed wide time window and level 1, which `updateLockPermission`
        // turns into key type 1.
        permission.setStart_time("1970-01-01 08:00:00");
        permission.setEnd_time("2100-12-31 23:59:59");
        permission.setLevel(1);

        showLoading();
        HttpClient.request("/app/lock/users/assign/uid", UserSession.getToken(), param, new FullAssignCallback(this, this));
    }

    //按所选等级与时段赠送权限
    private void submitNewPermission() {
        String phone = phoneInput.getText().toString();
        // The emptiness check is on the level text shown in the view, not on the `level` field.
        String level = levelView.getText().toString();
        String firstTime = startTimeView.getText().toString();
        String lastTime = endTimeView.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(level)) {
            showToastById(R.string.key_not_enough_msg);
            return;
        }
        if (TextUtils.isEmpty(firstTime) || TextUtils.isEmpty(lastTime)) {
            showToastById(R.string.msg_time_not_enough);
            return;
        }

        // Plain string comparison, so the order is right only when both strings use the same
        // zero-padded year-first layout; an end equal to the start is rejected too.
        if (firstTime.compareTo(lastTime) >= 0) {
            showToastById(R.string.error_time);
            return;
        }

        JSONObject paramsJson = new JSONObject();
        String param;
        try {
            paramsJson.put("cellphone", phone);
            param = paramsJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            param = "";
        }

        // Built only after every check passes, so an earlier rejection leaves the previous
        // permission in place.
        permission = new Permission();
        permission.setStart_time(firstTime);
        permission.setEnd_time(lastTime);
        permission.setLevel(this.level);

        showLoading();
        HttpClient.request("/app/lock/users/assign/uid", UserSession.getToken(), param, new TimedAssignCallback(this, this));

    }

    // 将门锁按时段分配给用户
    final void updateLockPermission() {
        JSONObject json = new JSONObject();
        // Level 1 maps to key type 1; any other level, including 2 or an unset 0, maps to key type
        // 2.
        int keyType = permission.getLevel() == 1 ? 1 : 2;//网络请求中的权限分为两种
        String param = "";
        try {
            json.put("start_time", permission.getStart_time());
            json.put("end_time", permission.getEnd_time());
            param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The uid, lock serial and key type go in the URL path, and the time window goes in the
        // body; if the JSON fails, the body is an empty string.
        HttpClient.request("/app/lock/users/assign/lock/" + permission.getUid() + "/" + lock.getSn() + "/" + keyType, UserSession.getToken(), param, new LockUpdateCallback(this, this));
    }

    /**
     * One-button notice with the key_full_tip text; the button has no listener and only closes the
     * dialog.
     */
    final void showInfoDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.hideView(1);

        builder.setMessage(R.string.key_full_tip);
        builder.setPositiveButton(R.string.i_know, null);
        builder.show();
    }

    @Override
    public View createContentView() {
        // Inflated without a parent; `BaseActivity` decides where this content is placed.
        return View.inflate(this, R.layout.activity_add_permission, null);
    }

    @Override
    public boolean hasTitleBar() {
        // True so the base class provides the title bar that `initView` gets through
        // `initTitleBar`.
        return true;
    }

}
