/*
 * Lists the stored cards of one lock and keeps them in step with the lock over BLE and with the
 * server. Cards are read from the database for the session user and the lock serial into cards,
 * which feeds CardListAdapter; CardChangedEvent and several handler cases reload that list. A sync
 * clears pendingCards, asks the lock for its cards, collects each reported card in onCardReceived
 * and, when the lock marks the last one, passes the collection to fetchCardsFromServer. A delete
 * stores selectedCard and sends the delete command. pendingAction records which flow is running
 * and onResume resets it; tapping a row opens a detail screen chosen by the card type.
 */
package com.bravitor.c01.ui.activity.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.adapter.ListDataAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.NfcCommand;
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
import com.bravitor.c01.ui.base.BaseListViewActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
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

public class CardManagerActivity extends BaseListViewActivity implements View.OnClickListener {

    /**
     * Created during field initialisation, so the handler runs on the constructing thread's
     * looper, normally the main thread.
     */
    CardManagerHandler handler = new CardManagerHandler(this);
    private BleDevice device;
    private AbsBleCallback deviceListener = new CardManagerResponseHandler(this, this);

    private Button addButton;
    private TitleBar titleBar;

    /**
     * The lock's user, taken from the extras or restored state. The sync, delete and JSON steps
     * read it, and the handler checks it for null before sending commands.
     */
    private User user;
    Lock lock;

    /**
     * pendingCards collects the cards the lock reports during one sync; cards mirrors the database
     * and is the adapter's item list.
     */
    ArrayList<Card> pendingCards;
    ArrayList<Card> cards;
    // 1 while syncing cards, 2 while deleting a card
    int pendingAction;


    final void loadCards() {
        // Rebuilds cards in place from the database, and a null query result leaves it empty.
        // Callers then pass cards to adapter.setItems to refresh the rows.
        List<Card> list = DBHelper.getInstance().queryCards(UserSession.getUserId(), lock.getSn());
        if (cards == null)
            cards = new ArrayList<Card>();
        else
            cards.clear();
        if (list != null)
            cards.addAll(list);
    }


    private void syncCards() {
        // Checks run in order: network, then Bluetooth, then location. The first failure shows its
        // toast and nothing else happens.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetworkToast();
        } else {
            if (!BleUtils.isBluetoothEnabled())
                showToastById(R.string.bluetooth_off);
            else {
                if (!LocationUtil.isLocationReady())
                    showToastById(R.string.location_off);
                else {
                    // pendingAction and pendingCards are reset before any message is sent, so the
                    // collected cards belong to this run only.
                    pendingAction = 1;
                    if (deviceListener != null)
                        deviceListener.restartTimer();
                    if (pendingCards == null)
                        pendingCards = new ArrayList<Card>();
                    else
                        pendingCards.clear();
                    if (device.isConnected())
                        handler.sendEmptyMessage(CardManagerHandler.WHAT_SYNC_CARDS);
                    else
                        handler.sendEmptyMessage(CardManagerHandler.WHAT_ON_SCAN);
                }
            }
        }
    }


    private void initDevice() {
        // Setting the callback routes the device's BLE results to this screen's listener.
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sync) {
            syncCards();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceListener != null)
            deviceListener.cancelTimer();
    }


    @Subscribe
    public void onEvent(CardChangedEvent event) {
        loadCards();
        adapter.setItems(cards);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null)
                user = lock.getUser();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this screen's listener on each resume, in case another screen has set its
        // own callback on the device in the meantime.
        device.setCallback(deviceListener);
        pendingAction = 0;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }


    void uploadCards(ArrayList<Card> list) {
        // For example, serial SN gives /update/lock/card/SN with the body {"card":[...]} from
        // buildCardListJson. ClearSelectionCallback receives the reply.
        String path = "/update/lock/card/" + lock.getSn();
        String body = buildCardListJson(list);
        HttpClient.post(path, UserSession.getToken(), body, new ClearSelectionCallback(this, this));
    }


    @Override
    public boolean hasTitleBar() {
        return true;
    }


    private void confirmDelete(Card card) {
        if (!isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.delete);
            dialog.setMessage(R.string.msg_sure_delete);
            // The confirm listener receives the tapped card, so the dialog does not depend on
            // selectedCard.
            dialog.setPositiveButton(R.string.ok, new DeleteCardClickListener(this, card));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }


    @Override
    protected int getEmptyTextRes() {
        return R.string.card_empty_hint;
    }


    @Override
    protected boolean isHeaderVisible() {
        return true;
    }


    @Override
    protected void initContent(View view) {
        // user stays null when the lock has none; the handler's sync and delete cases then post an
        // empty result instead of sending a command.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock != null)
                user = lock.getUser();
        }
        initDevice();
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.title_card);
        titleBar.setStyle(1);
        titleBar.setRightType(2);
        // The title bar's right-hand control starts the add-card flow through
        // AddCardClickListener.
        titleBar.setRightOnClickListener(new AddCardClickListener(this));
        adapter = new CardListAdapter();
        listView.setAdapter(adapter);
        // The layout's btn_sync button is relabelled for syncing and handled by onClick.
        addButton = (Button) findViewById(R.id.btn_sync);
        addButton.setText(R.string.sync_card);
        addButton.setOnClickListener(this);
        loadCards();
        adapter.setItems(cards);
    }


    private void fetchCardsFromServer(ArrayList<Card> list) {
        // The uid is the session user id when the lock has no user, the lock's uid for levels
        // below 2, and the user's own uid otherwise. For example, a level-1 user gives
        // /app/lock/card/getlockcard/SN/<lock uid>. The collected list travels with the request to
        // CardListCallback.
        String uid;
        User user = lock.getUser();
        if (user == null)
            uid = UserSession.getUserId();
        else {
            if (user.getLevel() < 2)
                uid = lock.getUid();
            else
                uid = user.getUid();
        }
        String path = "/app/lock/card/getlockcard/" + lock.getSn() + "/" + uid;
        HttpClient.get(path, UserSession.getToken(), new CardListCallback(this, this, list));
    }


    /**
     * The card being deleted. deleteCardFromDevice sets it, and the delete, server-success and
     * device-result cases read it.
     */
    private Card selectedCard;


    /**
     * Runs the same checks as a sync except the network check. It stores the card and sets
     * pendingAction to 2 before choosing a direct delete or a scan first.
     */
    void deleteCardFromDevice(Card card) {
        if (!BleUtils.isBluetoothEnabled())
            showToastById(R.string.bluetooth_off);
        else {
            if (!LocationUtil.isLocationReady())
                showToastById(R.string.location_off);
            else {
                selectedCard = card;
                pendingAction = 2;
                if (device.isConnected())
                    handler.sendEmptyMessage(CardManagerHandler.WHAT_DELETE_CARD);
                else
                    handler.sendEmptyMessage(CardManagerHandler.WHAT_ON_SCAN);
            }
        }

    }


    /**
     * Called for each card message during a sync; a null command is ignored without touching the
     * timer.
     */
    private void onCardReceived(NfcCommand nfcCommand) {
        if (nfcCommand == null)
            return;
        if (deviceListener != null)
            deviceListener.restartTimer();
        String pwd = nfcCommand.getCardNumber();
        Logger2.warn("Lst ：Card received");
        {
            // Only card numbers containing the letter a, in either case, become Card entries.
            // Other card numbers are skipped but still go through the end-of-list check below.
            if (pwd.toLowerCase().contains("a")) {
                Logger2.info("Get a card password");
                Card card = new Card();
                card.setUser_id(UserSession.getUserId());
                card.setCode(pwd);
                // Fields are copied as mapped here: the command's card type becomes the card id,
                // status type the weekday, valid type the type, card index the push type, and flag
                // the remaining count.
                card.setCard_id(nfcCommand.getCardType());
                card.setWeekday(nfcCommand.getStatusType());
                card.setType(nfcCommand.getValidType());
                card.setPush_type(nfcCommand.getCardIndex());
                card.setRemain_count(nfcCommand.getFlag());
                card.setStart_time(nfcCommand.getStartTime());
                card.setEnd_time(nfcCommand.getEndTime());
                card.setSn(lock.getSn());
                // Looks up the stored card with the same id so that its remark and update time
                // carry over. The new card is added to pendingCards whether or not a stored one
                // exists.
                List<Card> remoteCardList = DBHelper.getInstance().queryCards(UserSession.getUserId(), lock.getSn(), nfcCommand.getCardType());
                if (remoteCardList != null && !remoteCardList.isEmpty()) {
                    Card localCard = remoteCardList.get(0);
                    card.setRemark(localCard.getRemark());
                    card.setUpdated_at(localCard.getUpdated_at());
                    pendingCards.add(card);
                } else
                    pendingCards.add(card);

            }
            // 0 marks the last card sent by the lock
            if (nfcCommand.getCardId() == 0) {
                // The last card stops the timer and hands everything collected to the server
                // lookup; any other card restarts the timer to wait for the next one.
                if (deviceListener != null)
                    deviceListener.cancelTimer();
                Logger2.info("Last card password!!");
                fetchCardsFromServer(pendingCards);
            } else {
                if (deviceListener != null)
                    deviceListener.restartTimer();
            }

        }
    }


    private String buildCardListJson(ArrayList<Card> list) {
        // The uid comes from the user field (lock uid below level 2, otherwise the user's uid), so
        // user must be non-null here. Each card becomes {sn, uid, card_id, remark}. A
        // JSONException leaves that object partly filled, but it is still appended. For example,
        // two cards give {"card":[{...},{...}]}.
        String uid;
        if (user.getLevel() < 2)
            uid = lock.getUid();
        else
            uid = user.getUid();
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            Card card = list.get(i);
            JSONObject o = new JSONObject();
            try {
                o.put("sn", lock.getSn());
                o.put("uid", uid);
                o.put("card_id", card.getCard_id());
                o.put("remark", card.getRemark());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(o);
        }
        JSONObject j = new JSONObject();
        try {
            j.put("card", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = j.toString();
        Logger2.info("Update card body:".concat(json));
        return json;
    }


    class CardManagerHandler extends Handler {

        /**
         * Codes 0, 5, 49, 50 and 51 have the same values as in AgingCardContentActivity's handler;
         * 37 to 39 belong to the sync flow.
         */
        static final int WHAT_ON_SCAN = 0;
        static final int WHAT_SET_TIME = 5;
        static final int WHAT_SYNC_CARDS = 37;
        static final int WHAT_CARD_RECEIVED = 38;
        static final int WHAT_ALL_CARDS_RECEIVED = 39;
        static final int WHAT_DELETE_CARD = 49;
        static final int WHAT_DELETE_ON_SERVER_SUCCESS = 50;
        static final int WHAT_DELETE_ON_DEVICE_RESULT = 51;

        private WeakReference<CardManagerActivity> activityRef;


        public CardManagerHandler(CardManagerActivity activity) {
            activityRef = new WeakReference<CardManagerActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SET_TIME:
                    SetNetworkTimeCommand setNetworkTimeCommand = (SetNetworkTimeCommand) msg.obj;
                    // This case always closes the loading dialog and shows the set-time failure
                    // toast.
                    dismissLoadingDialog();
                    showToastById(R.string.toast_set_time_failed);
                    break;
                case WHAT_ON_SCAN:
                    if (deviceListener != null)
                        deviceListener.restartTimer();
                    device.startScanForLock(lock);
                    break;
                case WHAT_SYNC_CARDS:
                    showLoadingDialogWithText(R.string.syncing_cards);
                    if (deviceListener != null)
                        deviceListener.restartTimer();
                    // Without a user no command is sent. The empty WHAT_ALL_CARDS_RECEIVED posted
                    // instead carries no obj and so ends in the sync failure toast.
                    if (user == null) {
                        Logger2.error("Extra_user=null when synchronizing cards");
                        sendEmptyMessage(WHAT_ALL_CARDS_RECEIVED);
                        return;
                    }
                    // Users below level 2 request the lock's uid; all others request their own
                    // uid.
                    if (user.getLevel() < 2)
                        BleCommands.syncNfc(lock.getUid());
                    else
                        BleCommands.syncNfc(user.getUid());
                    break;
                case WHAT_ALL_CARDS_RECEIVED:
                    dismissLoadingDialog();
                    BaseCommand cmd = (NfcCommand) msg.obj;
                    // Result 7 deletes every stored card for this user and lock, then reloads the
                    // rows. Every non-null result, 7 included, is toasted through SetNFCCommand's
                    // message lookup.
                    if (cmd != null) {
                        int result = cmd.getResult();
                        if (result == 7) {
                            DBHelper.getInstance().deleteCards(UserSession.getUserId(), lock.getSn());
                            loadCards();
                            adapter.setItems(cards);
                        }
                        showToastById(SetNFCCommand.getMessageResId(result));
                    } else
                        showToastById(R.string.sync_fail);
                    break;
                case WHAT_CARD_RECEIVED:
                    CardManagerActivity.this.onCardReceived((NfcCommand) msg.obj);
                    break;
                case WHAT_DELETE_CARD:
                    showLoadingDialogWithText(R.string.deleting_card);
                    if (deviceListener != null)
                        deviceListener.restartTimer();
                    // Without a user, the empty WHAT_DELETE_ON_DEVICE_RESULT has a null obj and
                    // yields the deletion failure toast.
                    if (user == null) {
                        Logger2.error("Extra_user=null when deleting a card");
                        sendEmptyMessage(WHAT_DELETE_ON_DEVICE_RESULT);
                        return;
                    }
                    // Uses the same uid rule as a sync; only the uid and the card id are filled
                    // in.
                    BleCommands.setupNfc(0, user.getLevel() < 2 ? lock.getUid() : user.getUid(),
                            selectedCard.getCard_id(), "", 0, 0, 0, "", "", 0);
                    break;
                case WHAT_DELETE_ON_SERVER_SUCCESS:
                    // Removes selectedCard locally and refreshes the rows directly, without
                    // posting an event.
                    DBHelper.getInstance().deleteCard(selectedCard);
                    loadCards();
                    showToastById(R.string.delete_success);
                    adapter.setItems(cards);
                    break;
                case WHAT_DELETE_ON_DEVICE_RESULT:
                    CardManagerActivity.this.dismissLoadingDialog();
                    BaseCommand deleteCmd = (SetNFCCommand) msg.obj;
                    // Result 4 deletes selectedCard locally and posts a CardChangedEvent, which
                    // onEvent uses to reload the rows. Other results toast their mapped message,
                    // and a null command gives the generic failure toast.
                    if (deleteCmd != null) {
                        int result = deleteCmd.getResult();
                        if (result == 4) {
                            showToastById(R.string.delete_success);
                            DBHelper.getInstance().deleteCard(selectedCard);
                            EventBus.getDefault().post(new CardChangedEvent());
                        } else
                            showToastById(SetNFCCommand.getMessageResId(result));
                    } else
                        showToastById(R.string.deletion_failed);
                    break;
            }
        }

    }


    /**
     * Builds swipe rows for cards. Each row's content and delete views use this adapter as click
     * listener and carry their Card as tag.
     */
    private class CardListAdapter extends ListDataAdapter implements View.OnClickListener {


        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipeLayout;
        }


        @Override
        public View generateView(int position, ViewGroup parent) {
            View convertView = View.inflate(CardManagerActivity.this, R.layout.item_card, null);
            // 滑动布局
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            // A tap closes an open swipe, and right swipes are disabled.
            swipeLayout.setClickToClose(true);
            swipeLayout.setRightSwipeEnabled(false);
            return convertView;
        }


        @Override
        public void onClick(View v) {
            // Closes every open row first; the tag set in fillValues then identifies the card.
            // Types 0, 1 and 2 open the aging, times and cycle detail screens with the lock and
            // card; other types do nothing.
            closeAllExcept(null);
            Card o = (Card) v.getTag();
            int id = v.getId();
            if (id == R.id.card_item_content) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_LOCK", lock);
                bundle.putSerializable("EXTRA_CARD", o);
                int cardType = o.getType();
                switch (cardType) {
                    case 0:
                        openActivity(AgingCardContentActivity.class, bundle);
                        break;
                    case 1:
                        openActivity(TimesCardContentActivity.class, bundle);
                        break;
                    case 2:
                        openActivity(CycleCardContentActivity.class, bundle);
                        break;
                }

            } else if (id == R.id.swipe_delete) {
                confirmDelete(o);
            }
        }


        @Override
        public void fillValues(int position, View itemView) {
            View btnEdit = itemView.findViewById(R.id.card_item_content);
            TextView txtRemark = (TextView) itemView.findViewById(R.id.txt_code);
            ImageView cardTypeIcon = (ImageView) itemView.findViewById(R.id.card_type_icon);
            TextView cardType = (TextView) itemView.findViewById(R.id.card_type_text);
            View lineView = itemView.findViewById(R.id.line_view);
            TextView btnDelete = (TextView) itemView.findViewById(R.id.swipe_delete);
            btnEdit.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            Card card = (Card) getItem(position);
            // Only the first row shows the top line.
            if (position == 0)
                lineView.setVisibility(View.VISIBLE);
            else
                lineView.setVisibility(View.GONE);
            if (card != null) {
                // Both views carry the card so that onClick can tell which card was tapped.
                btnEdit.setTag(card);
                btnDelete.setTag(card);
                String remark = card.getRemark();
                txtRemark.setText(remark);
                int type = card.getType();
                switch (type) {
                    case 0:
                        // Uses the same pattern and threshold as the detail screen, so the list
                        // label and the detail view agree on whether a card is permanent. Types
                        // outside 0 to 2 leave the label and icon unchanged.
                        long validEndTime = DateUtils2.parseTimeMillis(card.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
                        // an end time this far ahead marks a permanent card
                        if (validEndTime >= 4133951999000L) {
                            cardType.setText(R.string.forever_card);
                            cardTypeIcon.setBackgroundResource(R.mipmap.item_card_bg_forever);
                        } else {
                            cardType.setText(R.string.aging_card);
                            cardTypeIcon.setBackgroundResource(R.mipmap.item_card_bg_aging);
                        }
                        break;
                    case 1:
                        cardType.setText(R.string.times_card);
                        cardTypeIcon.setBackgroundResource(R.mipmap.item_card_bg_times);
                        break;
                    case 2:
                        cardType.setText(R.string.cycle_card_type);
                        cardTypeIcon.setBackgroundResource(R.mipmap.item_card_bg_cycle);
                        break;
                }

            }
        }
    }
}
