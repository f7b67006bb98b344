/*
 * Shows a card's remark, remaining count and push type for a lock, and removes the card on
 * request. checkAndAddCard checks Bluetooth and location, then posts 0 to scan for the lock, or 49
 * when already connected. Message 49 sends an NFC setup for the card id. Reply message 50, or 51
 * with result 4, deletes the local card, broadcasts CardChangedEvent, posts the server delete and
 * closes the screen. lock and card come from the intent extras or saved state and are read by the
 * handler and the request builders.
 */
package com.bravitor.c01.ui.activity.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.bravitor.customview.CustomDialogBuilder;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesCardContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared BLE device from BaseApplication, bound to deviceCallback in initDevice; null until
     * initView runs.
     */
    private BleDevice device;
    private AbsBleCallback deviceCallback;

    private Button saveButton;
    private TextView remainCountText;

    EditText remarkEdit;

    Card       card;
    Lock       lock;

    TimesCardResultHandler resultHandler;

    /**
     * Both helpers are built with the activity itself before initView, so the response handler
     * exists when initDevice installs it.
     */
    public TimesCardContentActivity() {
        this.resultHandler = new TimesCardResultHandler(this);
        this.deviceCallback = new TimesCardResponseHandler(this, this);
    }

    /**
     * Needs device set by initDevice. Bluetooth off or location not ready each stop with a toast.
     * A connected device shows progress and posts 49 to send the removal now; otherwise 0 starts a
     * scan.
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
     * confirming goes to TimesBackClickListener.
     */
    private void showDeleteConfirm() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.hideView(1);
            builder.setTitle(R.string.dialog_title_delete_card);
            builder.setMessage(R.string.dialog_content_delete_card);
            builder.setPositiveButton(R.string.str_confirm, new TimesBackClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_times_content, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View rootView) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // lock and card are taken as given, and setup continues even if either is missing.
            lock = (Lock)extras.getSerializable("EXTRA_LOCK");
            card = (Card)extras.getSerializable("EXTRA_CARD");
        }

        initDevice();

        //--- Title bar
        initTitleBar().setTitle(R.string.card_detail);

        //--- Remark
        remarkEdit = findViewById(R.id.remark_edit);
        // Display only; edits go through the save dialog.
        remarkEdit.setEnabled(false);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);

        //--- Remain count
        remainCountText = findViewById(R.id.remain_count_text);

        //--- Push type
        TextView pushTypeText = findViewById(R.id.push_type_text);

        //--- Desc
        if (null != this.card) {
            String remark = card.getRemark();
            remarkEdit.setText(remark);

            // Concatenating with "" turns the count into a string, so setText takes it as text
            // rather than through the int overload, which would treat the number as a resource id.
            remainCountText.setText("" + card.getRemain_count());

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
        // Same keys as the intent extras, so either source yields lock and card under one name.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_CARD", card);
    }

    /**
     * Posts the card JSON from buildCardJson to the add endpoint with the session token; progress
     * shows first and TimesCardUpdateCallback receives the reply.
     */
    void addCard(Card card) {
        String cardData = buildCardJson(card);
        showDefaultProgress();
        String apiName = "/app/lock/card/add";
        String token   = UserSession.getToken();
        HttpClient.post(apiName, token, cardData, new TimesCardUpdateCallback(this,this));
    }

    /**
     * Needs lock to be set. A user level below 2 sends the lock's uid; otherwise the user's own
     * uid is sent, or the signed-in session uid when the lock has no user.
     */
    private String buildCardJson(Card c) {
        // Stays empty if building the JSON throws, and addCard then posts that empty body.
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
     * Opens a dialog prefilled with remark and the cursor after its last character; saving hands
     * the dialog's EditText to TimesRemarkClickListener. remark must not be null.
     */
    private void showRemarkEdit(String remark) {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.create();
        builder.setTitle(R.string.nfc_remark);
        builder.hideView(0);
        final EditText editText = builder.getEditText();
        editText.setText(remark);
        editText.setSelection(remark.length());
        builder.setPositiveButton(R.string.str_save, new TimesRemarkClickListener(this, editText));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Posts the server delete with an empty body, e.g. sn A1 and card id 7 give
     * /app/lock/card/delete/A1/7. Needs lock set, since its serial is read without a check.
     */
    private void deleteCard4(Card card) {
        String apiName = "/app/lock/card/delete/" + lock.getSn() + "/" + card.getCard_id();
        String token = UserSession.getToken();
        HttpClient.post(apiName, token, "", new TimesCardEmptyCallback(this, this));
    }

    /**
     * Inner handler bound to the constructing thread's Looper; it reads the outer device, lock,
     * card and deviceCallback fields directly.
     */
    class TimesCardResultHandler extends Handler {
        private WeakReference<TimesCardContentActivity> activityRef;

        public TimesCardResultHandler(TimesCardContentActivity activity) {
            activityRef = new WeakReference<TimesCardContentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // Not connected yet: connect to the lock first
                    // The timer restarts before scanning, so connecting to the lock is timed as
                    // well.
                    if (null != deviceCallback) {
                        deviceCallback.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 49: // Connected: remove the card from the lock
                    showLoadingDialogWithText(R.string.dialog_connecting);

                    // Restarted after the dialog appears so the NFC reply gets a full timeout.
                    if (null != deviceCallback) {
                        deviceCallback.restartTimer();
                    }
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
                    SetNetworkTimeCommand timeCommand = (SetNetworkTimeCommand)msg.obj;
                    // Closes the loading dialog and reports the failed time sync; the screen stays
                    // open.
                    dismissLoadingDialog();
                    showToastById(R.string.str_sync_time_failed);
                }
                break;
                // A result of 4 still counts as success: the local card is dropped, the list is
                // told to refresh, the server delete is sent, and the screen closes. Other results
                // show their own message.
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
                            deleteCard4(card);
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
                    dismissLoadingDialog();
                    showToastById(R.string.str_setup_nfc_success);
                    DBHelper.getInstance().deleteCard(card);
                    EventBus.getDefault().post(new CardChangedEvent());
                    deleteCard4(card);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
