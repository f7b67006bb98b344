/*
 * Writes one card to a lock over BLE, then stores it locally and uploads it. initView reads the
 * lock and card from the extras and attaches bleCallback to the device from BaseApplication.
 * Unless a stored card already has the same remark, it then schedules either a direct write or a
 * scan first. The write, its result and its failure are driven by messages to handler while
 * timeoutTimer runs alongside. On success the card replaces any stored card with the same id, a
 * CardChangedEvent is posted and the card is sent to the server, while Back stays blocked for as
 * long as the progress view is showing.
 */
package com.bravitor.c01.ui.activity.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.CardChangedEvent;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增卡片页面
 *
 */
public class AddingCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for handler; its switch acts only on these five values.
     */
    static final int MSG_GET_NET_TIME = 0;
    static final int MSG_SET_NET_TIME_RESULT = 5;
    static final int MSG_SETUP_NFC = 26;
    static final int MSG_SETUP_NFC_RESULT = 29;
    static final int MSG_SETUP_NFC_FAILURE = 30;

    private Lock lock;
    private Card card;
    private User user;

    private TitleBar titleBar;

    private View formView;
    private View progressView;
    private View resultView;

    private ImageView resultIcon;
    private TextView resultText;
    private View retryLayout;
    private Button retryButton;
    private Button cancelButton;
    private Button doneButton;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_adding_card, null);
    }

    @Override
    public void initView(View v) {
        // Set when no stored card shares this card's remark.
        boolean addNew = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            } else {
                finish();
                return;
            }
            // The card to write carries the code, type, schedule, remaining count and remark that
            // the steps below send to the lock and the server.
            card = (Card) bundle.getSerializable("EXTRA_CARD");
        }

        titleBar = initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.new_card);
        findViewById(R.id.normal_no_brightness_layout).setVisibility(View.GONE);

        findViews();
        findProgressView();
        findResultViews();
        // The callback must be attached before startAdding schedules any scan or command.
        connectDevice();

        // Duplicates are judged by remark, within the current user's cards for this lock's serial,
        // not by card code. A match skips the lock entirely and shows card_already_added.
        List<Card> cardList = DBHelper.getInstance().queryCardByRemark(
                UserSession.getUid(), lock.getSn(), card.getRemark());
        if (cardList == null || cardList.isEmpty()) {
            addNew = true;
        }

        if (addNew) {
            startAdding();
        } else {
            showResult(false, getResources().getString(R.string.card_already_added));
        }
    }

    /**
     * Both paths wait 100 ms. A connected device goes straight to the NFC write; otherwise
     * MSG_GET_NET_TIME starts a scan for the lock first.
     */
    private void startAdding() {
        if (bleDevice.isConnected()) {
            handler.sendEmptyMessageDelayed(MSG_SETUP_NFC, 100L);
        } else {
            handler.sendEmptyMessageDelayed(MSG_GET_NET_TIME, 100L);
        }
    }

    private void showProgress() {
        dismissLoadingDialog();
        // Back stays blocked until showResult sets this flag again.
        allowBack = false;

        formView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Leaves allowBack as it is and shows the timeout text in the loading dialog instead of a
     * result view.
     */
    final void showTimeoutError() {
        progressView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        showLoadingDialogWithText(R.string.set_connect_timeout);
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_no_brightness_icon_layout:
                // The top button stops any scan and drops the connection by user request before
                // closing; the other buttons close without touching the device.
                if (bleDevice != null) {
                    if (bleDevice.isScanning()) {
                        bleDevice.stopScan();
                    }
                    if (bleDevice.isConnected()) {
                        bleDevice.disconnectByUser();
                    }
                }
                finish();
                break;

            case R.id.retry_button:
                // On success this is the only button shown, and it closes both this page and the
                // card-type page behind it.
                finish();
                if (AddCardActivity.instance != null) {
                    AddCardActivity.instance.finish();
                }
                break;

            case R.id.cancel_button:
                // Cancel closes only this page, leaving AddCardActivity open for another try.
                finish();
                break;

            case R.id.ok_button:
                finish();
                if (AddCardActivity.instance != null) {
                    AddCardActivity.instance.finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (bleDevice != null && bleDevice.isScanning()) {
            bleDevice.stopScan();
        }
        // Clearing all pending messages keeps a delayed scan or write from running after the page
        // is gone; the connection itself is left open here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While a write is in progress, Back is consumed and nothing happens.
                if (allowBack) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // user is restored from the lock because it is not saved on its own.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
            card = (Card) savedInstanceState.getSerializable("EXTRA_CARD");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_CARD", card);
    }

    CardHandler handler = new CardHandler(this);

    /**
     * Cleared by showProgress and set again by showResult; onKeyDown reads it.
     */
    private boolean allowBack = true;

    BleDevice bleDevice;
    /**
     * Must stay declared above bleCallback, whose initializer receives it; field initializers run
     * in order, so moving it below would pass null. It runs for 25000 ms in 1000 ms ticks, which
     * gives 25 ticks.
     */
    private TimeoutTimer timeoutTimer = new TimeoutTimer(25000L, 1000L, new AddingCardCountdownListener(this));

    /**
     * 蓝牙设备回调
     */
    AbsBleCallback bleCallback = new AddingCardDeviceCallback(this, this, timeoutTimer);

    /**
     * Created while the activity is being constructed, so the no-argument Handler constructor ties
     * it to the Looper of the thread that built the activity.
     */
    class CardHandler extends Handler {

        private final WeakReference<AddingCardActivity> activityRef;

        public CardHandler(AddingCardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops handling once the weakly held activity has been collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                // 开始扫描门锁
                case MSG_GET_NET_TIME:
                    // Starts a BLE scan for this lock; the write itself is not issued from this
                    // case.
                    bleDevice.startScanForLock(lock);
                    break;

                case MSG_SETUP_NFC: {
                    if (bleCallback != null) {
                        // Each write attempt restarts the timeout before the progress view
                        // appears.
                        bleCallback.restartTimer();
                    }
                    showProgress();
                    int type = card.getType();
                    int weekday = 0;
                    // Only type 2 cards send a weekday; every other type sends 0.
                    if (type == 2) {
                        weekday = card.getWeekday();
                    }
                    // Without a user the write is skipped, and the failure message, sent with no
                    // command object, shows the generic set_failed text.
                    if (user == null) {
                        Logger2.error("Extra_user=null when adding a card");
                        this.sendEmptyMessage(MSG_SETUP_NFC_FAILURE);
                    } else {
                        // Users with a level below 2 write under the lock's uid and all others
                        // under their own; buildCardJson picks the uid by the same rule.
                        BleCommands.setupNfc(1, (user.getLevel() < 2) ? lock.getUid() : user.getUid(),
                                0, card.getCode(), type, weekday, card.getRemain_count(),
                                card.getStart_time(), card.getEnd_time(), card.getPush_type());
                    }
                    break;
                }

                case MSG_SETUP_NFC_RESULT: {
                    // The success view appears even if no command object came with the message,
                    // but storing and uploading happen only when one did.
                    showResult(true, null);

                    SetNFCCommand cmd = (SetNFCCommand) msg.obj;
                    if (cmd != null) {
                        // The lock returns the card id it assigned as the command's third result,
                        // and it is set on the card before the card is stored or uploaded.
                        int cardId = cmd.getResult3();
                        card.setCard_id(cardId);

                        List<Card> cards = DBHelper.getInstance().queryCards(
                                UserSession.getUid(), lock.getSn(), cardId);
                        // Any stored card with the same id for this user and lock is deleted
                        // first, so the new card replaces it rather than sitting beside it.
                        if (cards != null && !cards.isEmpty()) {
                            DBHelper.getInstance().deleteCard(cards.get(0));
                        }
                        DBHelper.getInstance().insertCard(card);
                        // AddCardActivity listens for this event and closes itself.
                        EventBus.getDefault().post(new CardChangedEvent());
                        showToastById(R.string.set_success);

                        // upload the card to the server
                        uploadCard(card);
                    }
                    break;
                }
                case MSG_SETUP_NFC_FAILURE: {
                    BaseCommand cmd = (SetNFCCommand) msg.obj;
                    if (cmd != null) {
                        // The lock's result code is turned into a message through
                        // SetNFCCommand.getMessageResId.
                        int errResId = SetNFCCommand.getMessageResId(cmd.getResult());
                        showResult(false, activityRef.get().getString(errResId));
                    } else {
                        showResult(false, activityRef.get().getString(R.string.set_failed));
                    }
                    break;
                }

                case MSG_SET_NET_TIME_RESULT: {
                    SetNetworkTimeCommand cmd = (SetNetworkTimeCommand) msg.obj;
                    String errorMessage = "";
                    // This case always ends in failure, and the empty message makes showResult
                    // fall back to updating_card_failed.
                    showResult(false, errorMessage);
                    break;
                }
            }
        }
    }

    void showResult(boolean success, String message) {
        dismissLoadingDialog();
        allowBack = true;

        formView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        // Success shows only retryButton; failure shows retryLayout and hides retryButton.
        if (success) {
            resultIcon.setBackgroundResource(R.drawable.icon_success);
            resultText.setText(R.string.updating_card_succeed);

            retryLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            resultIcon.setBackgroundResource(R.drawable.icon_fail);
            // A null or empty message falls back to the generic failure text.
            if (TextUtils.isEmpty(message)) {
                resultText.setText(R.string.updating_card_failed);
            } else {
                resultText.setText(message);
            }

            retryLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        formView = findViewById(R.id.form_view);

        findViewById(R.id.ok_no_brightness_icon_layout).setOnClickListener(this);
    }

    private void findProgressView() {
        progressView = findViewById(R.id.progress_view);
    }

    private void findResultViews() {
        resultView = findViewById(R.id.result_view);
        resultIcon = (ImageView) findViewById(R.id.result_icon);
        resultText = (TextView) findViewById(R.id.result_text);

        retryLayout = findViewById(R.id.retry_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        doneButton = (Button) findViewById(R.id.ok_button);

        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void uploadCard(Card card) {
        String requestBody = buildCardJson(card);
        // The request carries the session token and the JSON from buildCardJson; its response goes
        // to AddingCardRequestCallback.
        HttpClient.request("/app/lock/card/add", UserSession.getToken(), requestBody, new AddingCardRequestCallback(this, this));
    }

    private void connectDevice() {
        // Takes the device from BaseApplication and sets this page's bleCallback on it.
        bleDevice = BaseApplication.getDevice();
        bleDevice.setCallback(bleCallback);
    }

    private String buildCardJson(Card card) {
        // The body has sn, uid, card_id and remark; for example, card_id is 5 when the lock
        // returned 5 as its third result. A JSONException leaves result empty, and that empty body
        // is what gets sent.
        JSONObject object = new JSONObject();
        String uid = (user.getLevel() < 2) ? lock.getUid() : user.getUid();
        String result = "";
        try {
            object.put("sn", lock.getSn());
            object.put("uid", uid);
            object.put("card_id", card.getCard_id());
            object.put("remark", card.getRemark());

            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
