/*
 * Shows one card of a lock with its remark, validity period and push tag, and lets the user rename
 * or delete it. initView reads the lock and card from the intent extras, fills the display-only
 * fields and installs this screen's listener on the application's BLE device. requestCardSync
 * starts the delete through AgingCardHandler, either directly when the lock is connected or by
 * scanning first. The handler's success cases remove the card from the database, post a
 * CardChangedEvent, send the server delete and close the screen. Lock and card survive recreation
 * through the saved instance state, under the same keys as the extras.
 */
package com.bravitor.c01.ui.activity.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.CardChangedEvent;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AgingCardContentActivity extends BaseActivity implements View.OnClickListener {

    private TextView startTimeView;
    private TextView endTimeView;

    EditText remarkEdit;
    private Button submitButton;

    /**
     * Set from the extras or restored state; the scan, delete and result cases of the handler all
     * dereference lock and card.
     */
    Lock lock;
    Card card;

    /**
     * Created during field initialisation, so the handler binds to the looper of the thread
     * constructing the activity (normally the main thread) and processes each BLE step in order.
     */
    AgingCardHandler handler = new AgingCardHandler(this);
    private BleDevice device;
    /**
     * Installed on the device by initDevice; its timer is restarted before each scan and each
     * delete command.
     */
    private AbsBleCallback deviceListener = new AgingCardDeviceCallback(this, this);


    @Override
    public boolean hasTitleBar() {
        return true;
    }


    /**
     * Starts the on-device delete. With Bluetooth and location ready it sends WHAT_DELETE_CARD
     * when the lock is already connected, or WHAT_ON_SCAN to scan for it first. A failed check
     * shows its toast and sends nothing.
     */
    final void requestCardSync() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
        } else {
            if (!LocationUtil.isLocationReady()) {
                showToastById(R.string.location_off);
            } else {
                if (device.isConnected()) {
                    showDefaultProgress();
                    handler.sendEmptyMessage(AgingCardHandler.WHAT_DELETE_CARD);
                } else
                    handler.sendEmptyMessage(AgingCardHandler.WHAT_ON_SCAN);
            }
        }

    }


    private void initDevice() {
        // Setting the callback routes the device's BLE results to this screen's listener.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }


    private void showDeleteDialog() {
        // Guarded so that no dialog is shown on a screen that is already closing.
        if (!isFinishing()) {
            CustomDialogBuilder dialog = new CustomDialogBuilder(this);
            dialog.create();
            dialog.hideView(1);
            dialog.setTitle(R.string.delete);
            dialog.setMessage(R.string.msg_sure_delete);
            dialog.setPositiveButton(R.string.ok, new AgingCardEditClickListener(this));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }


    @Override
    public void initView(View view) {
        // A bundle without a lock closes the screen at once; with no bundle at all, setup
        // continues with lock and card unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            card = (Card) bundle.getSerializable("EXTRA_CARD");
        }
        initDevice();
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.card_detail);
        remarkEdit = (EditText) findViewById(R.id.edit);
        // The remark is display-only here; changes go through showRemarkDialog from the edit
        // button.
        remarkEdit.setEnabled(false);
        submitButton = (Button) findViewById(R.id.btn_edit);
        submitButton.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        View devider = findViewById(R.id.devider);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        RadioButton radioButton = (RadioButton) findViewById(R.id.permanent_time);
        TextView system_tag = (TextView) findViewById(R.id.system_tag);
        // Without a card, every field keeps its layout default.
        if (card != null) {
            String remark = card.getRemark();
            remarkEdit.setText(remark);

            String validStart = card.getStart_time();
            startTimeView.setText(validStart);

            String validEnd = card.getEnd_time();
            long validEndTime = DateUtils2.parseTimeMillis(validEnd, "yyyy-MM-dd HH:mm:ss");
            // an end time this far ahead marks a permanent card
            if (validEndTime >= 4133951999000L) {
                radioButton.setChecked(true);
                radioButton.setVisibility(View.VISIBLE);
                devider.setVisibility(View.GONE);
            } else {
                radioButton.setChecked(false);
                radioButton.setVisibility(View.GONE);
                devider.setVisibility(View.VISIBLE);
                // The end time text is filled only for non-permanent cards; a permanent card shows
                // the checked radio button and hides the divider instead.
                endTimeView.setText(validEnd);
            }

            // A push_type of 1 or 2 selects the notify or gateway tag; any other value hides the
            // tag.
            int cardStatus = card.getPush_type();
            switch (cardStatus) {
                case 1:
                    system_tag.setText(R.string.push_notify_on);
                    break;
                case 2:
                    system_tag.setText(R.string.push_gateway_on);
                    break;
                default:
                    system_tag.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                // The current remark, trimmed, seeds the rename dialog.
                String remark = remarkEdit.getText().toString().trim();
                showRemarkDialog(remark);
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
        }
    }


    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_aging_card_content, null);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            card = (Card) savedInstanceState.getSerializable("EXTRA_CARD");
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_CARD", card);
    }


    /**
     * Users below level 2 act with the lock's uid and others with their own; without a user, the
     * session's user id is sent. If a JSONException occurs, the result stays an empty string and
     * uploadCard still posts it.
     */
    private String buildCardJson(Card card) {
        JSONObject params = new JSONObject();
        String result = "";
        String uid;
        User user = lock.getUser();
        if (user != null && user.getLevel() < 2)
            uid = lock.getUid();
        else
            uid = user != null ? user.getUid() : UserSession.getUserId();
        try {
            params.put("sn", lock.getSn());
            params.put("uid", uid);
            params.put("card_id", card.getCard_id());
            params.put("remark", card.getRemark());
            result = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * oldRemark must be non-null because its length places the cursor. For example, "Front" puts
     * the selection at 5, the end of the text. The save listener gets the dialog's edit text so
     * that it can read the new remark.
     */
    private void showRemarkDialog(String oldRemark) {
        CustomDialogBuilder dialog = new CustomDialogBuilder(this);
        dialog.create();
        dialog.setTitle(R.string.modify_remark);
        dialog.hideView(0);
        EditText editText = dialog.getEditText();
        editText.setText(oldRemark);
        editText.setSelection(oldRemark.length());
        dialog.setPositiveButton(R.string.str_save, new CycleCardRemarkSaveListener(this, editText));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }


    private void deleteCardOnServer(Card card) {
        // For example, sn ABC and card id 7 give /app/lock/card/delete/ABC/7. The body is empty
        // and AgingCardEmptyCallback receives the reply.
        String path = "/app/lock/card/delete/" + lock.getSn() + "/" + card.getCard_id();
        HttpClient.post(path, UserSession.getToken(), "", new AgingCardEmptyCallback(this, this));
    }


    void uploadCard(Card card) {
        // The body carries sn, uid, card_id and remark, and is posted to the add endpoint with the
        // session token. AgingCardUpdateCallback receives the reply.
        String body = buildCardJson(card);
        showDefaultProgress();
        HttpClient.post("/app/lock/card/add", UserSession.getToken(), body, new AgingCardUpdateCallback(this, this));
    }


    /**
     * This is an inner class, so it calls the activity's methods directly and reads lock, card,
     * device and deviceListener from it. Codes 0, 5, 49, 50 and 51 have the same values as in
     * CardManagerActivity's handler.
     */
    class AgingCardHandler extends Handler {
        static final int WHAT_SET_TIME = 5;
        static final int WHAT_ON_SCAN = 0;
        static final int WHAT_DELETE_CARD = 49;
        static final int WHAT_DELETE_ON_SERVER_SUCCESS = 50;
        static final int WHAT_DELETE_ON_DEVICE_RESULT = 51;


        private WeakReference<AgingCardContentActivity> activityRef;


        public AgingCardHandler(AgingCardContentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SET_TIME:
                    // This case always closes the loading dialog and shows the set-time failure
                    // toast.
                    dismissLoadingDialog();
                    SetNetworkTimeCommand setNetworkTimeCommand = (SetNetworkTimeCommand) msg.obj;
                    showToastById(R.string.toast_set_time_failed);
                    break;
                case WHAT_ON_SCAN:
                    if (deviceListener != null)
                        deviceListener.restartTimer();
                    // Reached when the lock is not yet connected; the scan is aimed at this
                    // screen's lock.
                    device.startScanForLock(lock);
                    break;
                case WHAT_DELETE_CARD:
                    showLoadingDialogWithText(R.string.deleting_card);
                    if (deviceListener != null)
                        deviceListener.restartTimer();
                    // Users below level 2 act with the lock's uid. Everyone else, including a
                    // missing user, uses the session's user id, whereas buildCardJson prefers the
                    // user's own uid.
                    User user = lock.getUser();
                    String uid;
                    if (user != null && user.getLevel() < 2)
                        uid = lock.getUid();
                    else
                        uid = UserSession.getUserId();
                    // Only the resolved uid and the card id are filled in; every other argument is
                    // zero or empty.
                    BleCommands.setupNfc(0, uid, card.getCard_id(), "", 0, 0, 0, "", "", 0);
                    break;
                case WHAT_DELETE_ON_SERVER_SUCCESS:
                    // This case does the same cleanup as a device result of 4: local delete, a
                    // CardChangedEvent so that list screens reload, the server delete request,
                    // then finish.
                    dismissLoadingDialog();
                    showToastById(R.string.delete_success);
                    DBHelper.getInstance().deleteCard(card);
                    EventBus.getDefault().post(new CardChangedEvent());
                    deleteCardOnServer(card);
                    finish();
                    break;
                case WHAT_DELETE_ON_DEVICE_RESULT:
                    dismissLoadingDialog();
                    BaseCommand deleteCmd = (SetNFCCommand) msg.obj;
                    // A null command object gets the generic failure toast. Result 4 is the only
                    // value treated as success here: the card is dropped from the database,
                    // listeners are notified, the server delete is sent and the screen closes. Any
                    // other result is mapped to a message by SetNFCCommand.
                    if (deleteCmd != null) {
                        int result = deleteCmd.getResult();
                        if (result == 4) {
                            showToastById(R.string.delete_success);
                            DBHelper.getInstance().deleteCard(card);
                            EventBus.getDefault().post(new CardChangedEvent());
                            deleteCardOnServer(card);
                            finish();
                        } else
                            showToastById(SetNFCCommand.getMessageResId(result));
                    } else
                        showToastById(R.string.deletion_failed);
                    break;
            }
        }


    }
}
