/*
 * Shows a cycle card's remark, weekday mask, time range and push type for a lock, and removes the
 * card on request. checkAndAddCard checks Bluetooth and location, then posts 0 to scan for the
 * lock, or 49 when already connected. Message 49 sends an NFC setup for the card id. Reply message
 * 50, or 51 with result 4, deletes the local card, broadcasts CardChangedEvent, posts the server
 * delete and closes the screen. lock and card come from the intent extras or saved state and are
 * shared by the handler, dialogs and request builders.
 */
package com.bravitor.c01.ui.activity.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.event.CardChangedEvent;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.customview.CustomDialogBuilder;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CycleCardContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared BLE device from BaseApplication, bound to deviceCallback in initDevice; null until
     * initView reaches that call.
     */
    private BleDevice device;
    private AbsBleCallback deviceCallback;

    private Button saveButton;
    private TextView timeRangeText;
    private TextView pushTypeText;
    private CheckBox dayBox0, dayBox1, dayBox2, dayBox3, dayBox4, dayBox5, dayBox6;

    /**
     * Display only; the remark is changed through the dialog opened by showRemarkEdit.
     */
    EditText remarkEdit;

    Card       card;
    Lock       lock;

    CycleCardResultHandler resultHandler;

    /**
     * Both helpers are built with the activity itself before initView runs, so the response
     * handler already exists when initDevice installs it on the device.
     */
    public CycleCardContentActivity() {
        this.resultHandler = new CycleCardResultHandler(this);
        this.deviceCallback = new CycleCardResponseHandler(this, this);
    }

    /**
     * Needs device set by initDevice. Bluetooth off or location not ready each stop with a toast.
     * A connected device shows progress and posts 49 to send the removal at once; otherwise 0
     * starts a scan for the lock.
     */
    final void checkAndAddCard() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.ble_bluetooth_disabled);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.dialog_content_gps_disabled);
            return;
        }
        if (device.isConnected()) {
            showDefaultProgress();
            resultHandler.sendEmptyMessage(49);
        } else {
            resultHandler.sendEmptyMessage(0);
        }
    }

    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    /**
     * Skipped while the activity is finishing so no dialog is attached to a closing window;
     * confirming hands off to CycleBackClickListener.
     */
    private void showDeleteConfirm() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.hideView(1);
            builder.setTitle(R.string.dialog_title_delete_card);
            builder.setMessage(R.string.dialog_content_delete_card);
            builder.setPositiveButton(R.string.str_confirm, new CycleBackClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_cycle_content, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View rootView) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock)extras.getSerializable("EXTRA_LOCK");
            // Extras without a lock close the screen before initDevice runs; with no extras at
            // all, lock and card keep their current values and setup continues.
            if (null == lock) {
                finish();
                return;
            }
            card = (Card)extras.getSerializable("EXTRA_CARD");
        }

        initDevice();

        //--- Title bar
        initTitleBar().setTitle(R.string.card_detail);

        //--- Remark
        remarkEdit = findViewById(R.id.remark_edit);
        // Disabled so edits only go through the save dialog.
        remarkEdit.setEnabled(false);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);

        //--- Week days, named after their bit in the weekday mask
        dayBox5 = findViewById(R.id.day_box5);
        dayBox4 = findViewById(R.id.day_box4);
        dayBox3 = findViewById(R.id.day_box3);
        dayBox2 = findViewById(R.id.day_box2);
        dayBox1 = findViewById(R.id.day_box1);
        dayBox0 = findViewById(R.id.day_box0);
        dayBox6 = findViewById(R.id.day_box6);

        //--- Push type
        pushTypeText = findViewById(R.id.push_type_text);

        //--- Time range
        timeRangeText = findViewById(R.id.time_range_text);

        if (null != this.card) {
            String remark = card.getRemark();
            remarkEdit.setText(remark);
            setWeekdays(card.getWeekday());

            // The two times are joined as stored, start first, around " ~ ".
            timeRangeText.setText(card.getStart_time() + " ~ " + card.getEnd_time());
            int pushType = card.getPush_type();
            // Push type 1 shows the forbidden label and 2 the open label; any other value hides
            // the row.
            switch (pushType) {
                case 1:
                    pushTypeText.setText(R.string.str_forbidden);
                    break;
                case 2:
                    pushTypeText.setText(R.string.str_open);
                    break;
                default:
                    pushTypeText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                // The dialog starts from the trimmed remark.
                showRemarkEdit(remarkEdit.getText().toString().trim());
                break;
            case R.id.delete_button:
                showDeleteConfirm();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            // Replaces lock and card with the saved copies; a missing key gives null for that
            // field.
            lock    = (Lock)savedInstanceState.getSerializable("EXTRA_LOCK");
            card    = (Card)savedInstanceState.getSerializable("EXTRA_CARD");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as the intent extras, so lock and card are read under one name from either
        // source.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_CARD", card);
    }

    /**
     * Posts the card JSON from buildCardJson to the add endpoint with the session token; progress
     * shows before the request and the reply goes to CycleCardUpdateCallback.
     */
    void addCard(Card card) {
        String cardData = buildCardJson(card);
        showDefaultProgress();
        String apiName = "/app/lock/card/add";
        String token   = UserSession.getToken();
        HttpClient.post(apiName, token, cardData, new CycleCardUpdateCallback(this,this));
    }

    /**
     * Needs lock to be set. A user level below 2 sends the lock's uid; otherwise the user's own
     * uid is sent, or the signed-in session uid when the lock has no user.
     */
    private String buildCardJson(Card c) {
        // Stays empty if building the JSON throws, and that empty body is then what addCard posts.
        String result = "";

        JSONObject obj = new JSONObject();
        User user = lock.getUser();
        String uid = "";
        if ((null != user) && (user.getLevel() < 2)) {
            uid = lock.getUid();
        } else {
            uid = (null != user) ? user.getUid() : UserSession.getUid();
        }
        try {
            obj.put("sn", lock.getSn());
            obj.put("uid", uid);
            obj.put("card_id", c.getCard_id());
            obj.put("remark", c.getRemark());
            result = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opens a dialog prefilled with remark and the cursor after its last character; saving passes
     * the dialog's EditText to CycleRemarkClickListener. remark must not be null, since its length
     * is read.
     */
    private void showRemarkEdit(String remark) {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.setTitle(R.string.nfc_remark);
        builder.hideView(0);
        final EditText editText = builder.getEditText();
        editText.setText(remark);
        editText.setSelection(remark.length());
        builder.setPositiveButton(R.string.str_save, new CycleRemarkClickListener(this, editText));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Posts the server delete with an empty body, e.g. sn A1 and card id 7 give
     * /app/lock/card/delete/A1/7. Without a lock it only logs, so a card already removed locally
     * gets no server delete.
     */
    private void deleteCard3(Card card) {
        if (lock == null) {
            Logger2.error("Extra_lock = null when deleting a card");
            return;
        }
        String apiName = "/app/lock/card/delete/" + lock.getSn() + "/" + card.getCard_id();
        String token = UserSession.getToken();
        HttpClient.post(apiName, token, "", new CycleCardEmptyCallback(this, this));
    }

    /**
     * Inner handler bound to the Looper of the thread that constructs the activity; it reads the
     * outer device, lock, card and deviceCallback fields directly.
     */
    class CycleCardResultHandler extends Handler {
        private WeakReference<CycleCardContentActivity> activityRef;

        public CycleCardResultHandler(CycleCardContentActivity activity) {
            activityRef = new WeakReference<CycleCardContentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // Not connected yet: connect to the lock first
                    device.startScanForLock(lock);
                    break;
                case 49: // Connected: remove the card from the lock
                    if (null != deviceCallback) {
                        // The timer restarts before the command goes out so the wait for the NFC
                        // reply gets a full timeout.
                        deviceCallback.restartTimer();
                    }
                    showLoadingDialogWithText(R.string.dialog_connecting);
                    User user = lock.getUser();
                    String ownerUid;
                    // A user level below 2 uses the lock's uid; any other case, including no user,
                    // uses the session uid rather than the user's own uid that buildCardJson
                    // sends.
                    if ((null != user) && (user.getLevel() < 2)) {
                        ownerUid = lock.getUid();
                    } else {
                        ownerUid = UserSession.getUid();
                    }
                    // Only the owner uid and card id are filled; every other argument is zero or
                    // an empty string.
                    BleCommands.setupNfc(0, ownerUid, card.getCard_id(), "", 0, 0, 0, "", "", 0);
                    break;
                case 5: // Setting the network time failed
                {
                    // Closes the loading dialog and reports the failed time sync; the screen stays
                    // open.
                    dismissLoadingDialog();
                    SetNetworkTimeCommand timeCommand = (SetNetworkTimeCommand)msg.obj;
                    showToastById(R.string.str_sync_time_failed);
                }
                break;
                // The NFC reply is read again here. A result of 4 still counts as success: the
                // local card is dropped, the list is told to refresh, the server delete is sent,
                // and the screen closes. Other results show their own message.
                case 51:
                {
                    dismissLoadingDialog();
                    SetNFCCommand nfcD = (SetNFCCommand) msg.obj;
                    if (null != nfcD) {
                        int result = nfcD.getResult();
                        if (result == 4) {
                            showToastById(R.string.str_setup_nfc_success);
                            DBHelper.getInstance().deleteCard(card);
                            EventBus.getDefault().post(new CardChangedEvent());
                            deleteCard3(card);
                            finish();
                        } else {
                            // getMessageResId maps the result code to its toast text.
                            showToastById(SetNFCCommand.getMessageResId(result));
                        }
                    } else {
                        showToastById(R.string.network_unknown_error);
                    }
                }
                break;
                // Same cleanup as result 4 in the same order: local row, change event, server
                // delete, then finish.
                case 50:
                    showToastById(R.string.str_setup_nfc_success);
                    dismissLoadingDialog();
                    DBHelper.getInstance().deleteCard(card);
                    EventBus.getDefault().post(new CardChangedEvent());
                    deleteCard3(card);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each of the low seven bits sets the box of the same number and higher bits are ignored; 0x15
     * (binary 0010101) checks boxes 0, 2 and 4 and clears the rest.
     */
    private void setWeekdays(int bits) {
        boolean b6 = (1 == ((bits&0x40) >> 6));
        boolean b5 = (1 == ((bits&0x20) >> 5));
        boolean b4 = (1 == ((bits&0x10) >> 4));
        boolean b3 = (1 == ((bits&0x08) >> 3));
        boolean b2 = (1 == ((bits&0x04) >> 2));
        boolean b1 = (1 == ((bits&0x02) >> 1));
        boolean b0 = (1 == (bits&0x01));
        dayBox6.setChecked(b6);
        dayBox5.setChecked(b5);
        dayBox4.setChecked(b4);
        dayBox3.setChecked(b3);
        dayBox2.setChecked(b2);
        dayBox1.setChecked(b1);
        dayBox0.setChecked(b0);
    }
}
