/*
 * Lists a lock's stored passwords in groups by kind, and lets the user sync them from the lock
 * over Bluetooth or delete one. Screen actions such as syncPasswords and requestDeletePassword
 * post numbered messages to MessageHandler. If the device isn't connected, the handler starts a
 * scan for the lock (what 0); otherwise it sends the BLE sync or delete command, and its other
 * cases read command objects from msg.obj to update the dialog, database and list. Records from a
 * sync collect in syncedPasswords until the last one arrives, and then fetchLockPasswords asks the
 * server for the lock's list. The list comes from DBHelper through loadPasswords and
 * classifyPasswords, and a PasswordChangedEvent triggers the same reload.
 */
package com.bravitor.app.ui.activity.password;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.adapter.ListDataAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.PasswordChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.locksetting.SuperPasswordActivity;
import com.bravitor.c01.ui.base.BaseListViewActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordManagerActivity extends BaseListViewActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private Button actionButton;
    private RelativeLayout superPasswordLayout;
    private LinearLayout superPasswordBar;
    private TextView addPasswordText;
    private View superPasswordDivider;
    private View headerBackground;

    /**
     * The lock this screen manages, read from the "EXTRA_LOCK" extra or the saved state;
     * initContent finishes the activity when it is absent, so the other methods can assume it is
     * set.
     */
    Lock lock;
    private User user;

    /**
     * Collects the Password records built from one BLE sync, one per handlePasswordResult call;
     * the handler's case 31 empties it when a new sync starts.
     */
    ArrayList<Password> syncedPasswords;
    int pendingAction;// 1-sync 2-delete
    /**
     * The list the adapter shows. loadPasswords refills this same instance instead of replacing
     * it.
     */
    ArrayList<Password> passwords;

    /**
     * Created with this activity, so it runs on the thread that builds the activity; every BLE and
     * delete step goes through its message codes.
     */
    MessageHandler messageHandler = new MessageHandler(this);
    private Password selectedPassword;
    /**
     * Despite its name, this is the BLE callback given to the device; its timer is restarted at
     * each step that waits for the lock and cancelled when a flow ends.
     */
    private AbsBleCallback loadingView;

    /**
     * Scratch lists reused by classifyPasswords on every call; sortedPasswords is its return
     * value, so callers must copy it before the next classification clears it.
     */
    private ArrayList<Password> sortedPasswords = new ArrayList<Password>();
    private ArrayList<Password> permanentPasswords = new ArrayList<Password>();
    private ArrayList<Password> agingPasswords = new ArrayList<Password>();
    private ArrayList<Password> cyclePasswords = new ArrayList<Password>();
    private ArrayList<Password> timesPasswords = new ArrayList<Password>();
    private BleDevice device;

    {
        // The instance initializer runs before any lifecycle method, so loadingView already exists
        // when initDevice and onResume hand it to the device.
        loadingView = new ManagerDeviceCallback(this, this);
    }

    /**
     * Reads this lock's passwords for the signed-in user, leaving out super passwords, and puts
     * them in display order. The rows are copied into this.passwords with addAll because
     * classifyPasswords returns the shared sortedPasswords list, which the next call would clear
     * under the adapter.
     */
    final void loadPasswords() {
        List<Password> passwords = DBHelper.getInstance().queryPasswordsWithoutSuper(UserSession.getUserId(), lock
                .getSn());

        if (this.passwords == null) {
            this.passwords = new ArrayList<Password>();
        } else {
            this.passwords.clear();
        }
        passwords = classifyPasswords(passwords);
        this.passwords.addAll(passwords);
    }

    /**
     * Starts a password sync. With no network it only shows the no-network notice; otherwise it
     * marks sync as pending (1) and restarts the timeout. It then sends the sync command directly
     * (31) or first scans for the lock (0).
     */
    private void syncPasswords() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        pendingAction = 1;
        if (loadingView != null) {
            loadingView.restartTimer();
        }

        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(31);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Attaches this screen's callback to the device that BaseApplication returns, so that BLE
     * events for this screen reach ManagerDeviceCallback.
     */
    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(loadingView);
    }

    /**
     * Shown by initContent when one of the lock's passwords has the code "12345678"; the OK button
     * only dismisses the dialog.
     */
    private void showWarningDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.hideView(1);
        builder.setMessage(R.string.message_warning_password);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Every click builds the same extras with the lock, so the screens opened from here get the
     * lock under "EXTRA_LOCK".
     */
    @Override
    public void onClick(View view) {
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_LOCK", lock);
        switch (view.getId()) {
            case R.id.btn_sync:
                syncPasswords();
                break;

            case R.id.layout_super_password:
                openActivity(SuperPasswordActivity.class, extras);
                break;
            case R.id.linear_add_password:
                if (adapter != null) {
                    // Closes any swiped-open row before leaving, so the list isn't left showing a
                    // delete button when the user returns.
                    adapter.closeAllExcept(null);
                }
                openActivity(AddPasswordActivity.class, extras);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingView != null) {
            loadingView.cancelTimer();
        }
        super.onDestroy();
    }

    /**
     * Posted by the handler's case 45 after a delete succeeds, and possibly by other screens. It
     * reloads from the database and rebinds the adapter.
     */
    @Subscribe
    public void onEvent(PasswordChangedEvent e) {
        loadPasswords();
        adapter.setItems(passwords);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the lock saved by onSaveInstanceState and derives the user from it again,
        // because the user isn't saved on its own.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaches loadingView again each time the screen comes to the front, not only in
        // initContent, and clears any pending sync or delete.
        device.setCallback(loadingView);
        pendingAction = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * Builds the upload body {"password":[{sn, uid, password_id, remark, push_type}, ...]}, one
     * object per password in list order; an empty list gives {"password":[]}. The uid is the
     * lock's uid for user levels below 2 and the user's own uid otherwise. A JSONException on one
     * field is only printed, and the partly filled object is still added.
     */
    private String buildUpdateBody(ArrayList<Password> list) {
        String authorizedUid = user.getLevel() < 2 ? lock.getUid() : user.getUid();
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            Password p = list.get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("sn", lock.getSn());
                obj.put("uid", authorizedUid);
                obj.put("password_id", p.getPassword_id());
                obj.put("remark", p.getRemark());
                obj.put("push_type", p.getPush_type());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("password", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = object.toString();
        Logger2.info("Update password body:" + result);
        return result;
    }

    private void showDeleteConfirm(Password p) {
        // Skips the dialog while the activity is finishing, because showing a dialog on a window
        // that is going away can fail.
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.hideView(1);
            builder.setTitle(R.string.password_delete_title);
            builder.setMessage(R.string.password_delete_message);
            // The confirm button passes the chosen password to DeletePasswordClickListener. Cancel
            // only dismisses the dialog.
            builder.setPositiveButton(R.string.ok, new DeletePasswordClickListener(this, p));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    protected void initContent(View view) {
        // When extras exist but hold no lock, finish() is called, and the lock check below also
        // returns early, so none of the setup runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            } else {
                finish();
            }
        }
        if (lock == null) {
            finish();
            return;
        }
        initDevice();
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.password);
        titleBar.setStyle(1);

        // Only model "E20" shows the super password row and the in-list "add password" entry,
        // which both go through onClick. Other models get a title bar button of right type 2 that
        // opens the add flow instead.
        if ("E20".equals(lock.getModel())) {
            headerBackground = findViewById(R.id.layout_header_background);
            headerBackground.setBackgroundColor(getResources().getColor(R.color.grey_overlay));
            superPasswordLayout = (RelativeLayout) findViewById(R.id.layout_super_password);
            superPasswordBar = (LinearLayout) findViewById(R.id.liner_addpassword);
            superPasswordDivider = findViewById(R.id.view_divider);
            superPasswordLayout.setVisibility(View.VISIBLE);
            superPasswordBar.setVisibility(View.VISIBLE);
            superPasswordDivider.setVisibility(View.VISIBLE);
            superPasswordLayout.setOnClickListener(this);
            addPasswordText = (TextView) findViewById(R.id.linear_add_password);
            addPasswordText.setOnClickListener(this);
        } else {
            titleBar.setRightType(2);
            titleBar.setRightOnClickListener(new AddPasswordClickListener(this));
        }

        actionButton = (Button) findViewById(R.id.btn_sync);
        actionButton.setText(R.string.sync_password);
        actionButton.setOnClickListener(this);

        adapter = new PasswordAdapter();
        listView.setAdapter(adapter);

        // The adapter must exist before loadPasswords fills this.passwords for it, and the warning
        // check below reads the same loaded list.
        loadPasswords();
        adapter.setItems(passwords);

        // Stops at the first password whose code is "12345678", so the warning dialog appears at
        // most once per screen start.
        for (int i = 0; i < passwords.size(); i++) {
            Password pwd = passwords.get(i);
            String passWord = pwd.getCode();
            if (passWord.equals("12345678")) {
                showWarningDialog();
                break;
            }
        }
    }

    /**
     * Posts the buildUpdateBody JSON to the lock's update path, keyed by its serial number, with
     * the session token; ManagerClearCallback handles the reply.
     */
    void uploadPasswords(ArrayList<Password> passwordList) {
        String url = "/update/lock/password/" + lock.getSn();
        String body = buildUpdateBody(passwordList);
        HttpClient.post(url, UserSession.getToken(), body, new ManagerClearCallback(this, this));
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Inner handler that drives the Bluetooth sync and delete flows. It holds the activity weakly
     * and skips every message once the activity has been collected.
     */
    class MessageHandler extends Handler {

        private WeakReference<PasswordManagerActivity> activityRef;

        public MessageHandler(PasswordManagerActivity activity) {
            activityRef = new WeakReference<PasswordManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            PasswordManagerActivity act = activityRef.get();
            PasswordCommand pc;
            switch (msg.what) {
                // Not connected yet: restarts the timeout and scans for this lock. The pending
                // action tells which flow was waiting.
                case 0:
                    if (loadingView != null) {
                        loadingView.restartTimer();
                    }
                    device.startScanForLock(act.lock);
                    break;

                // Starts a sync: clears the records from any earlier run, shows the progress
                // dialog, then asks the lock for its passwords. With no user it goes to case 33
                // with no command, which shows the sync-failed toast.
                case 31:
                    if (act.syncedPasswords == null) {
                        act.syncedPasswords = new ArrayList<Password>();
                    } else {
                        act.syncedPasswords.clear();
                    }
                    if (loadingView != null) {
                        loadingView.restartTimer();
                    }
                    showLoadingDialogWithText(R.string.synchronizing);
                    if (act.user == null) {
                        Logger2.error("Extra_user=null when synchronizing passwords");
                        sendEmptyMessage(33);
                        break;
                    }

                    // Users below level 2 sync under the lock's uid and others under their own
                    // uid, the same rule that buildUpdateBody and fetchLockPasswords use.
                    if (act.user.getLevel() < 2) {
                        BleCommands.syncPassword(act.lock.getUid());
                    } else {
                        BleCommands.syncPassword(act.user.getUid());
                    }
                    break;

                // One password record from the lock; a null command is ignored, so a sync in
                // progress keeps waiting.
                case 32:
                    pc = (PasswordCommand) msg.obj;
                    if (pc != null) {
                        handlePasswordResult(pc);
                    }
                    break;

                // Ends a sync with a status. Result 7 also deletes every stored password for this
                // lock and reloads, so the list empties. Every status is then shown using the
                // message text that SetPasswordCommand maps to it.
                case 33:
                    dismissLoadingDialog();
                    pc = (PasswordCommand) msg.obj;
                    if (pc != null) {
                        int statusCode = pc.getResult();
                        if (statusCode == 7) {
                            DBHelper.getInstance().deletePasswords(UserSession.getUserId(), act.lock.getSn());
                            loadPasswords();
                            adapter.setItems(act.passwords);
                        }
                        int resId = SetPasswordCommand.getMessageResId(statusCode);
                        showToastById(resId);
                    } else {
                        showToastById(R.string.failed_to_sync_password);
                    }
                    break;

                // The lock refused the time sync. The SetNetworkTimeCommand in msg.obj is not
                // inspected.
                case 5:
                    if (loadingView != null) {
                        loadingView.cancelTimer();
                    }
                    dismissLoadingDialog();
                    SetNetworkTimeCommand ntc = (SetNetworkTimeCommand) msg.obj;
                    showToastById(R.string.toast_set_time_failed);
                    break;

                // Deletes selectedPassword on the lock by sending a set-password command with that
                // id and zero or empty values for the other fields. requestDeletePassword must set
                // selectedPassword before posting this code.
                case 43:
                    showLoadingDialogWithText(R.string.deleting);
                    if (loadingView != null) {
                        loadingView.restartTimer();
                    }
                    if (act.user == null) {
                        Logger2.error("Extra_user=null when deleting a password");
                        sendEmptyMessage(45);
                        break;
                    }
                    String authorizedUid = act.user.getLevel() < 2 ? act.lock.getUid() : act.user
                            .getUid();
                    int pwdId = act.selectedPassword.getPassword_id();
                    Logger2.info("Password id to be deleted:" + pwdId);
                    BleCommands.setPassword(0, authorizedUid, pwdId, "", 0, 0, 0, "", "", 0, null);
                    break;

                // Result of the delete command. Only result 2 removes the row from the database,
                // and the list then reloads through the PasswordChangedEvent that onEvent
                // receives; any other result shows its mapped message and keeps the row.
                case 45:
                    dismissLoadingDialog();
                    SetPasswordCommand spc = (SetPasswordCommand) msg.obj;
                    if (spc != null) {
                        int deleteStatus = spc.getResult();
                        if (deleteStatus == 2) {
                            DBHelper.getInstance().deletePassword(act.selectedPassword);
                            showToastById(R.string.delete_success);
                            EventBus.getDefault().post(new PasswordChangedEvent());
                        } else {
                            int resId = SetPasswordCommand.getMessageResId(deleteStatus);
                            showToastById(resId);
                        }
                    } else {
                        showToastById(R.string.failed_to_delete);
                    }
                    break;

                // Removes selectedPassword from the database and reloads the list here, without
                // posting an event or reading msg.obj.
                case 44:
                    dismissLoadingDialog();
                    DBHelper.getInstance().deletePassword(act.selectedPassword);
                    loadPasswords();
                    adapter.setItems(act.passwords);
                    showToastById(R.string.delete_success);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sorts passwords into four groups in this order: permanent, aging, cycle (type 2) and times
     * (type 1). Type 0 goes to permanent or aging by its end time, and every other type is
     * dropped. The first entry of each non-empty group gets first = true so that fillValues shows
     * a section header above it. For example, types [1, 0 aging, 2, 1] become aging, cycle, times,
     * times, with first set on the first three. A null or empty input is returned as it is.
     */
    private List<Password> classifyPasswords(List<Password> passwords) {
        if (passwords == null || passwords.isEmpty()) {
            return passwords;
        }
        if (sortedPasswords != null) {
            sortedPasswords.clear();
        }
        if (permanentPasswords != null) permanentPasswords.clear();
        if (agingPasswords != null) agingPasswords.clear();
        if (cyclePasswords != null) cyclePasswords.clear();
        if (timesPasswords != null) timesPasswords.clear();

        int size = passwords.size();

        for (int i = 0; i < size; i++) {
            Password p = passwords.get(i);
            // Clears flags left from an earlier classification, so each header appears only at the
            // current start of its group.
            p.first = false;
            int type = p.getType();
            if (type == 0) {
                // The end time is parsed with the pattern yyyy-MM-dd HH:mm:ss; the threshold below
                // must stay equal to the one in fillValues, or a header would not match its row.
                long endTimestamp = DateUtils2.parseTimeMillis(p.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                // end times from 2100-12-31 23:59:59 (UTC+8) on count as permanent
                if (endTimestamp >= 4133951999000L) {
                    permanentPasswords.add(p);// permanent
                } else {
                    agingPasswords.add(p);// aging
                }
            } else if (type == 2) {
                cyclePasswords.add(p);// period
            } else if (type == 1) {
                timesPasswords.add(p);// times
            }
        }
        if (permanentPasswords != null && !permanentPasswords.isEmpty()) {
            permanentPasswords.get(0).first = true;
            sortedPasswords.addAll(permanentPasswords);
        }
        if (agingPasswords != null && !agingPasswords.isEmpty()) {
            agingPasswords.get(0).first = true;
            sortedPasswords.addAll(agingPasswords);
        }
        if (cyclePasswords != null && !cyclePasswords.isEmpty()) {
            cyclePasswords.get(0).first = true;
            sortedPasswords.addAll(cyclePasswords);
        }
        if (timesPasswords != null && !timesPasswords.isEmpty()) {
            timesPasswords.get(0).first = true;
            sortedPasswords.addAll(timesPasswords);
        }
        return sortedPasswords;
    }

    /**
     * Swipe-enabled list adapter. Each row carries its Password as the tag of both the row and its
     * delete button, which is how onClick finds the password that was clicked.
     */
    private class PasswordAdapter extends ListDataAdapter implements View.OnClickListener {
        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.swipe_password;
        }

        @Override
        public View generateView(int i, ViewGroup viewGroup) {
            View view = View.inflate(PasswordManagerActivity.this, R.layout.item_password, null);
            SwipeLayout layoutSwipe = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(i));
            layoutSwipe.setClickToClose(true);
            // Only a left swipe is allowed, which opens the delete action; a tap closes the row
            // again.
            layoutSwipe.setRightSwipeEnabled(false);
            return view;
        }

        @Override
        public void fillValues(int i, View view) {
            View item = view.findViewById(R.id.linear_item);
            TextView first_row = (TextView) view.findViewById(R.id.textview_first_row);
            View secondDivider = view.findViewById(R.id.view_second_divider);

            TextView textView_remark = (TextView) view.findViewById(R.id.textview_remark);
            ImageView imageView_logo = (ImageView) view.findViewById(R.id.imageview_logo);
            TextView textView_content = (TextView) view.findViewById(R.id.textview_content);
            TextView textView_delete = (TextView) view.findViewById(R.id.textview_delete);
            item.setOnClickListener(this);
            textView_delete.setOnClickListener(this);
            Password p = (Password) getItem(i);
            if (p != null) {
                int type = p.getType();
                p.getPassword_id();
                item.setTag(p);
                textView_delete.setTag(p);
                if (p.getRemark() != null) {
                    textView_remark.setText(p.getRemark());
                } else {
                    textView_remark.setText("- -");
                }
                String result = "- -";
                switch (type) {
                    case 2:// period
                        imageView_logo.setBackgroundResource(R.drawable.ic_lock_period);
                        // The weekday byte holds one bit per day, from Monday at 0x40 down to
                        // Sunday at 0x01.
                        int weekflag = p.getWeekday();
                        boolean monday = 1 == ((weekflag & 0x40) >> 6);// monday
                        boolean tuesday = 1 == ((weekflag & 0x20) >> 5);// tuesday
                        boolean wednesday = 1 == ((weekflag & 0x10) >> 4);// wednesday
                        boolean thursday = 1 == ((weekflag & 0x08) >> 3);// thursday
                        boolean friday = 1 == ((weekflag & 0x04) >> 2);// friday
                        boolean saturday = 1 == ((weekflag & 0x02) >> 1);// saturday
                        boolean sunday = 1 == ((weekflag & 0x01));// sunday

                        // Days are joined with "、" in the order Tuesday through Sunday, with
                        // Monday last, and the time range follows. For example, weekday 0x41 gives
                        // the Sunday and Monday strings, then the start and end times.
                        StringBuffer weekrepeat = new StringBuffer("");
                        boolean hascitiao = false;
                        if (tuesday) {
                            weekrepeat.append(getResources().getString(R.string.tuesday));
                            hascitiao = true;
                        }
                        if (wednesday) {
                            if (hascitiao) {
                                weekrepeat.append("、");
                            }
                            weekrepeat.append(getResources().getString(R.string.wednesday));
                            hascitiao = true;
                        }
                        if (thursday) {
                            if (hascitiao) {
                                weekrepeat.append("、");
                            }
                            weekrepeat.append(getResources().getString(R.string.thursday));
                            hascitiao = true;
                        }
                        if (friday) {
                            if (hascitiao) {
                                weekrepeat.append("、");
                            }
                            weekrepeat.append(getResources().getString(R.string.friday));
                            hascitiao = true;
                        }
                        if (saturday) {
                            if (hascitiao) {
                                weekrepeat.append("、");
                            }
                            weekrepeat.append(getResources().getString(R.string.saturday));
                            hascitiao = true;
                        }
                        if (sunday) {
                            if (hascitiao) {
                                weekrepeat.append("、");
                            }
                            weekrepeat.append(getResources().getString(R.string.sunday));
                            hascitiao = true;
                        }
                        if (monday) {
                            if (hascitiao) {
                                weekrepeat.append("、");
                            }
                            weekrepeat.append(getResources().getString(R.string.monday));
                        }
                        weekrepeat.append("   " + p.getStart_time() + " ~ " + p.getEnd_time());
                        result = weekrepeat.toString();
                        textView_content.setVisibility(View.VISIBLE);
                        textView_content.setText(result);

                        if (p.first) {
                            first_row.setText(R.string.period_password);
                            first_row.setVisibility(View.VISIBLE);
                            secondDivider.setVisibility(View.VISIBLE);
                        } else {
                            first_row.setVisibility(View.GONE);
                            secondDivider.setVisibility(View.GONE);
                        }

                        break;

                    case 1:// times
                        imageView_logo.setBackgroundResource(R.drawable.ic_lock_times);
                        result = getResources().getString(R.string.use_times, p.getRemain_count());
                        textView_content.setVisibility(View.VISIBLE);
                        textView_content.setText(result);

                        if (p.first) {
                            first_row.setText(R.string.times_password);
                            first_row.setVisibility(View.VISIBLE);
                            secondDivider.setVisibility(View.VISIBLE);
                        } else {
                            first_row.setVisibility(View.GONE);
                            secondDivider.setVisibility(View.GONE);
                        }
                        break;

                    case 0:// time limit or permanent
                        // Uses the same end-time test as classifyPasswords: permanent rows show no
                        // time range, and aging rows show start ~ end.
                        long endTimestamp = DateUtils2.parseTimeMillis(p.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                        if (endTimestamp >= 4133951999000L) {
                            imageView_logo.setBackgroundResource(R.drawable.ic_lock_password);
                            if (p.first) {
                                first_row.setText(R.string.static_password);
                                first_row.setVisibility(View.VISIBLE);
                                secondDivider.setVisibility(View.VISIBLE);
                            } else {
                                first_row.setVisibility(View.GONE);
                                secondDivider.setVisibility(View.GONE);
                            }
                            textView_content.setVisibility(View.GONE);
                        } else {
                            imageView_logo.setBackgroundResource(R.drawable.ic_lock_aging);
                            result = p.getStart_time() + " ~ " + p.getEnd_time();
                            textView_content.setVisibility(View.VISIBLE);
                            textView_content.setText(result);

                            if (p.first) {
                                first_row.setText(R.string.age_password);
                                first_row.setVisibility(View.VISIBLE);
                                secondDivider.setVisibility(View.VISIBLE);
                            } else {
                                first_row.setVisibility(View.GONE);
                                secondDivider.setVisibility(View.GONE);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Closes open swipe rows before acting, so a row doesn't stay open behind a new screen
            // or dialog.
            closeAllExcept(null);
            Password data = (Password) view.getTag();
            Bundle extras;
            switch (view.getId()) {
                case R.id.linear_item:
                    extras = new Bundle();
                    extras.putSerializable("EXTRA_LOCK", lock);
                    extras.putSerializable("EXTRA_PASSWORD", data);

                    // Both permanent and aging passwords (type 0) open
                    // AgingPasswordContentActivity; a row of any other type opens nothing.
                    int passwordType = data.getType();
                    if (passwordType == 0) {
                        openActivity(AgingPasswordContentActivity.class, extras);
                    } else if (passwordType == 2) {
                        openActivity(CyclePasswordContentActivity.class, extras);
                    } else if (passwordType == 1) {
                        openActivity(TimesPasswordContentActivity.class, extras);
                    }
                    break;
                case R.id.textview_delete:
                    showDeleteConfirm(data);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void setItems(List list) {
            super.setItems(list);
        }
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_password;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    /**
     * Records a pending delete (2) and stores the password that the handler's delete cases read.
     * It then deletes at once (43) if connected, or scans first (0).
     */
    void requestDeletePassword(Password p) {
        pendingAction = 2;
        selectedPassword = p;
        if (device.isConnected()) {
            messageHandler.sendEmptyMessage(43);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Turns one PasswordCommand from the lock into a Password row. The command's getters map to
     * fields as they stand: getPasswordType becomes password_id, getStatusType becomes weekday,
     * getPasswordIndex becomes push_type, and getValue becomes the remaining count.
     */
    private void handlePasswordResult(PasswordCommand pwc) {
        if (pwc == null) return;

        String code = pwc.getPasswordNumber();
        int type = pwc.getValidType();

        Password p = new Password();
        p.setUid(UserSession.getUserId());
        p.setCode(code);
        p.setPassword_id(pwc.getPasswordType());

        if (type != 3) {
            Logger2.info("Get a password--- id : " + pwc.getPasswordType() + "--- type: " + type);
        } else {
            Logger2.info("Get the super password--- id : " + pwc.getPasswordType() + "--- type: " + type);
        }

        p.setType(type);
        p.setWeekday(pwc.getStatusType());
        p.setPush_type(pwc.getPasswordIndex());
        p.setRemain_count(pwc.getValue());
        p.setStart_time(pwc.getStartTime());
        p.setEnd_time(pwc.getEndTime());
        p.setRemark(pwc.getRemark());
        p.setSn(lock.getSn());
        // A row already stored with the same id keeps its local remark, because the remark from
        // the lock replaces nothing the user typed.
        List<Password> oldPsd = DBHelper.getInstance().queryPasswords(UserSession.getUserId(), lock.getSn(), pwc
                .getPasswordType());
        if (oldPsd != null && !oldPsd.isEmpty()) {
            p.setRemark(oldPsd.get(0).getRemark());
            syncedPasswords.add(p);
        } else {
            syncedPasswords.add(p);
        }
        Logger2.warn("Lst : 同步门锁密码 : " + p.toString());
        // A command whose getPasswordId is 0 is treated as the last record: the timeout stops and
        // the gathered list goes to the server. Any other value restarts the timeout to wait for
        // the next record.
        if (pwc.getPasswordId() == 0) {
            if (loadingView != null) {
                loadingView.cancelTimer();
            }
            Logger2.info("Last Password!!");
            fetchLockPasswords(syncedPasswords);
        } else {
            if (loadingView != null) {
                loadingView.restartTimer();
            }
        }
    }

    /**
     * Requests the server's password list for this lock under the same uid rule as the sync.
     * ManagerPasswordListCallback receives the records gathered from the lock with the reply.
     */
    private void fetchLockPasswords(ArrayList<Password> passwordList) {
        User user = lock.getUser();
        String authorizedUid = user.getLevel() < 2 ? lock.getUid() : user.getUid();
        HttpClient.get("/app/lock/password/getlockpassword/" + lock.getSn() + "/" + authorizedUid, UserSession
                .getToken(), new ManagerPasswordListCallback(this, this, passwordList));
    }
}
