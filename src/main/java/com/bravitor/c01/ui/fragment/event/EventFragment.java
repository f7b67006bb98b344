/*
 * Shows one lock's event history and syncs new events from the lock over Bluetooth. The list is
 * filled from the server page by page: loadData calls loadEvents, which asks for page 1 on refresh
 * or the page after currentPage on append, and hands a GetEventsCallback the append flag. A sync
 * starts in onClick and passes through EventHandler messages, which restart the device callback's
 * timer and send either the scan or the sync command. Each MSG_EVENT_RECEIVED message then passes
 * its EventCommand to onEventReceived. That method collects the events, and on the last one it
 * uploads them as JSON, writes the sync time to the header and the database, and posts the updated
 * lock on the EventBus.
 */
package com.bravitor.c01.ui.fragment.event;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bravitor.c01.adapter.TimeGroupedAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.EventCommand;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Event;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.pulllist.PullRefreshListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门锁的事件列表界面
 */
public class EventFragment extends PullRefreshListFragment implements View.OnClickListener {
    /**
     * Message codes handled by EventHandler; the values only need to differ from each other, and
     * MSG_NO_MORE_EVENT alone is package-visible.
     */
    private static final int MSG_RECONNECT_BL = 0;
    private static final int MSG_SYNC_START_FAIL = 5;
    private static final int MSG_SYNC_EVENTS = 20;
    private static final int MSG_EVENT_RECEIVED = 21;
    private static final int MSG_EVENT_COMMAND_FAILED = 22;
    static final int MSG_NO_MORE_EVENT = 60;

    /**
     * Lock whose events are shown. It is read from the EXTRA_LOCK argument in onCreate and from
     * saved state in onViewStateRestored, and it stays null when neither provides it.
     */
    private Lock lock;
    private Button syncButton;
    private TextView lastSyncView; //上次同步时间
    /**
     * Built in initContent, so it is null until the view content has been set up.
     */
    EventAdapter adapter;

    // EventList, for collect the event data
    ArrayList<Event> events;

    // The total pages for now
    int totalPages;

    /**
     * Set only by bindBluetoothCallback, so it stays null until onReload runs; until then onClick
     * finishes the activity instead of syncing.
     */
    private BleDevice device;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so messages are handled there.
     */
    EventHandler handler = new EventHandler(this);
    /**
     * Its timer is restarted before each scan or sync request and after each non-final event, and
     * it is cancelled when the last event of a batch arrives.
     */
    private AbsBleCallback deviceCallback = new BleAlarmCallback(this,this);

    /**
     * One-based page of the server event list last received; loadEvents stops appending once it
     * equals totalPages.
     */
    int currentPage = 1;

    private int retryCount = 0;

    private int scrollOffset = 0;


    /**
     * Serializes the collected events as {"event":[...]}, giving each item sn, uid (taken from
     * remark_name), type and time. Type 0 adds auth_id, sub_type, an empty type_value and remark;
     * type 1 adds sub_type and type_value; any other type keeps only the four shared keys. For
     * example, a sensor event with sub_type 1 and type_value 23 gets those two keys and no
     * auth_id. A JSONException leaves that item partly filled, but it is still appended. Returns
     * "" when there are no events.
     */
    private String buildEventJson() {

        if (events == null || events.isEmpty()) {
            return "";
        }

        JSONArray eventsJsonArray = new JSONArray();

        for (int i = 0; i < events.size(); i++) {
            JSONObject eventJson = new JSONObject();
            Event event = events.get(i);
            int type = event.getType();
            try {
                eventJson.put("sn", event.getSn());
                eventJson.put("uid", event.getRemark_name());
                eventJson.put("type", type);
                eventJson.put("time", event.getTime());

                if (type == 0) {
                    //operation event
                    eventJson.put("auth_id", event.getId());
                    eventJson.put("sub_type", event.getSub_type());
                    eventJson.put("type_value", "");
                    eventJson.put("remark", event.getRemark());
                } else if (type == 1) {
                    //sensor event
                    eventJson.put("sub_type", event.getSub_type());
                    eventJson.put("type_value", event.getType_value());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            eventsJsonArray.put(eventJson);
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("event", eventsJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonBody.toString();

        Logger2.info("Report event body:" + json);

        return json;
    }

    private void uploadEvents() {
        String jsonBody = buildEventJson();
        // Only called from onEventReceived after an event has been added, so the body there is
        // built from at least one event; AlarmClearCallback receives the reply.
        HttpClient.post("/app/lock/events/store", UserSession.getToken(), jsonBody, new AlarmClearCallback(this,this));
    }

    /**
     * Bind the bluetooth callback to this fragment
     */
    private void bindBluetoothCallback() {
        Logger2.warn("Bluetooth callback settings in EventFragment");
        device = BaseApplication.getDevice();
        // Replaces the device's callback, so from now on Bluetooth results reach this fragment's
        // deviceCallback.
        device.setCallback(deviceCallback);
    }

    @Override
    public void onReload() {
        //重新设置蓝牙 callback
        bindBluetoothCallback();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The checks run in order and the first failure stops the sync: no device finishes the
        // activity, and a missing network, Bluetooth or location each show their own toast.
        if (id == R.id.btn_sync) {

            // Sync the event from Bluetooth
            if (device == null) {
                // No device, the activity should exit
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }

            // Have a network
            if (!NetworkUtils.isNetworkAvailable()) {
                showNoNetwork();
                return;
            }

            // Bluetooth get ready?
            if (!BleUtils.isBluetoothEnabled()) {
                showToastById(R.string.bl_blue_is_close);
                return;
            }

            // Location get ready?
            if (!LocationUtil.isLocationReady()) {
                showToastById(R.string.bg_location_not_provided);
                return;
            }

            // Connect to the device firstly
            if (device.isConnected()) {
                // A connected device gets the sync command at once; otherwise MSG_RECONNECT_BL
                // starts a scan for the lock.
                handler.sendEmptyMessage(MSG_SYNC_EVENTS);
            } else {
                handler.sendEmptyMessage(MSG_RECONNECT_BL);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, lock stays null; newInstance always supplies EXTRA_LOCK.
        if (arguments == null || arguments.isEmpty()) {
            return;
        }

        lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument, so onViewStateRestored reads it back the same
        // way.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A saved lock replaces the one read from the arguments in onCreate.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void initContent(View contentView) {
        syncButton = (Button) contentView.findViewById(R.id.btn_sync);
        syncButton.setText(R.string.sync_text);
        syncButton.setOnClickListener(this);

        //设置同步时间
        final View headerView = View.inflate(getActivity(), R.layout.listview_header_events, null);
        lastSyncView = (TextView) headerView.findViewById(R.id.last_sync_time);

        Lock currentLock = this.lock;
        // With no lock, the header keeps the text from its layout.
        if (currentLock != null) {
            if (TextUtils.isEmpty(currentLock.getLast_sync_event_time())) {
                lastSyncView.setText(getString(R.string.not_synced_yet));
            } else {
                lastSyncView.setText(this.lock.getLast_sync_event_time());
            }
        }

        // The header is added before setAdapter, the order that ListView requires on older Android
        // versions.
        getListView().addHeaderView(headerView);
        adapter = new EventAdapter();
        getListView().setAdapter(adapter);

        scheduleRefresh();
    }

    /**
     * Create a new EventFragment for the given lock
     */
    public static EventFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        EventFragment fragment = new EventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData(boolean append) {
        loadEvents(append);
    }

    /**
     * Turns one EventCommand from the lock into an Event and appends it to events, creating the
     * list on first use; this method only ever adds to the list. An index of 0 marks the last
     * event of a batch: the dialog closes, the timer stops, the batch is uploaded and the sync
     * time is saved. Any other index, say 3, restarts the timer and waits for the next event.
     */
    private void onEventReceived(EventCommand eventCommand) {
        if (eventCommand == null) {
            return;
        }

        if (events == null) {
            events = new ArrayList<>();
        }

        Event event = new Event();
        // sn comes from the fragment's lock, so lock must be set before any event arrives.
        event.setSn(lock.getSn());

        eventCommand.getUser();

        // The command's time goes through DateUtils2.timeMillisToBytes, and the string it returns
        // is stored as the event time.
        String eventTime = DateUtils2.timeMillisToBytes(eventCommand.getTime());
        event.setTime(eventTime);

        int eventType = eventCommand.getEventType();
        event.setType(eventType);

        Logger2.info("Get the door lock GetEventCommand：" + "getEventCommand " + eventCommand.toString());

        if (eventType == 0) {
            //operation
            int opType = eventCommand.getOpenType();
            event.setSub_type(opType);

            // For open types 0 to 3, the user ints are turned into bytes and then into hex. That
            // hex passes through hexToBytes and bytesToHex once more, and the result is stored as
            // remark_name, which buildEventJson sends as uid.
            if (opType == 0 || opType == 1 || opType == 2 || opType == 3) {
                String eventUserHex = ByteUtils.bytesToHex(ByteUtils.intsToBytes(eventCommand.getUser()));
                //16进制转成 byte
                byte[] userByte = ByteUtils.hexToBytes(eventUserHex);
                //将byte 转16进制
                String eventUserString = ByteUtils.bytesToHex(userByte);
                event.setRemark_name(eventUserString);
                event.setId(eventCommand.getEventId());
            }

            // Only open types 0 and 3 copy a remark; for the other types, remark stays unset.
            if (opType == 0 || opType == 3) {
                event.setRemark(eventCommand.getRemark());
            }
            Logger2.info("Event Remark :" + event.getRemark());

            Logger2.info("Get the door lock event：" + "event " + event.toString());

        } else if (eventType == 1) {
            // sensor
            event.setSub_type(eventCommand.getStatusType());
            event.setType_value(eventCommand.getValue());
        }
        events.add(event);

        int index = eventCommand.getIndex();
        if (index == 0) {

            // loading are done
            dismissProgressDialog();

            if (deviceCallback != null) {
                deviceCallback.cancelTimer();
            }

            // upload the events to the server; once they are stored, AlarmClearCallback clears
            // them on the lock
            uploadEvents();

            // show sync time
            String formatedCurrentTime = DateUtils2.getCurrentDateTime();
            // The header and the lock record get the same formatted time, so the header matches
            // what is saved in the database.
            lastSyncView.setText(formatedCurrentTime);

            // update last_sync_event_time in database
            lock.setLast_sync_event_time(formatedCurrentTime);
            DBHelper.getInstance().updateLock(lock);

            // notify subscribers of the updated lock
            EventBus.getDefault().post(new SecondLockHolder(lock));

        } else {

            // still have event to sync, so restart timer
            if (deviceCallback != null) {
                deviceCallback.restartTimer();
            }
        }

    }

    /**
     * Requests one page of the lock's events from the server. A refresh always asks for page 1. An
     * append asks for currentPage + 1, so currentPage 2 gives ".../3". If currentPage already
     * equals totalPages, it shows a toast and ends the refresh without sending a request.
     */
    private void loadEvents(boolean append) {

        String path = "";
        if (append) {

            // Have no more event to load
            if (currentPage == totalPages) {
                showToastById(R.string.no_more_event);
                // 停止刷新
                scheduleRefreshComplete();
                return;
            }

            // ask for the next page; currentPage moves only when it arrives
            path = "/app/lock/events/" + lock.getSn() + "/" + (currentPage + 1);
        } else {
            path = "/app/lock/events/" + lock.getSn() + "/1";
        }
        HttpClient.get(path, UserSession.getToken(), new GetEventsCallback(this,this, append));
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    /**
     * Routes each message code to one step of the sync, using the enclosing fragment's fields and
     * methods.
     */
    class EventHandler extends Handler {
        private WeakReference<EventFragment> fragmentRef;
        public EventHandler(EventFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The timer is restarted before the scan starts, so the timed wait covers the
                // scan.
                case MSG_RECONNECT_BL:
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;

                case MSG_SYNC_START_FAIL:
                    dismissProgressDialog();
                    showToastById(R.string.sync_failed);
                    break;

                case MSG_NO_MORE_EVENT: {
                    // Clears the lock's events once the cloud has stored them.
                    BleCommands.sendEmptyEvent();
                }
                break;
                // The timer restart comes before the dialog and the command, so the wait for the
                // first event starts when the request is sent.
                case MSG_SYNC_EVENTS: {

                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }

                    // start loading
                    showLoadingDialogWithText(R.string.sync_request_sent);

                    // get a command to send to device
                    BleCommands.syncEvent();
                    break;
                }
                case MSG_EVENT_RECEIVED: {
                    //收到event
                    Logger2.info("Get an event");
                    EventCommand eventCommand = (EventCommand) msg.obj;
                    onEventReceived(eventCommand);
                    break;
                }

                // msg.obj is cast to EventCommand. A null obj shows nothing; otherwise the
                // command's result code selects the message string through
                // EventCommand.getMessageRes.
                case MSG_EVENT_COMMAND_FAILED:
                    BaseCommand eventCommand = (EventCommand) msg.obj;

                    if (eventCommand != null) {
                        int reason = eventCommand.getResult();
                        final int messageRes = EventCommand.getMessageRes(reason);
                        showToastById(messageRes);
                    }
                    break;
            }
        }
    }

    /**
     * Time-grouped list of Event rows with one header per group key. Every row and header view is
     * inflated anew, and convertView is not reused.
     */
    class EventAdapter extends TimeGroupedAdapter<Event> {
        final EventFragment fragment = EventFragment.this;

        private EventAdapter() {
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            EventViewHolder childViewHolder = new EventViewHolder();
            View view = View.inflate(getActivity(), R.layout.listitem_event, null);
            childViewHolder.container = view.findViewById(R.id.item_layout);
            childViewHolder.divider = view.findViewById(R.id.item_divider);
            childViewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            childViewHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            childViewHolder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
            childViewHolder.titleView = (TextView) view.findViewById(R.id.title);
            childViewHolder.valueView = (TextView) view.findViewById(R.id.value);
            childViewHolder.timeView = (TextView) view.findViewById(R.id.time);
            view.setTag(childViewHolder);

            Event event = getChildItem(groupPosition, childPosition);

            if (event != null) {

                // The divider is hidden under the last child of a group, so a group does not end
                // with a line.
                if (childPosition == getChildItemCount(groupPosition) - 1) {
                    childViewHolder.divider.setVisibility(View.INVISIBLE);
                } else {
                    childViewHolder.divider.setVisibility(View.VISIBLE);
                }

                // The divider's height depends on the row content: 210dp when a thumbnail is shown
                // and 58dp when it is not.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childViewHolder.divider.getLayoutParams();

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.alarm_placeholder)
                        .error(R.drawable.alarm_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate();

                // A video takes precedence over an image. For a video, the thumbnail loads
                // video_frame rather than the video itself, and the play icon is shown.
                if (event.getVideo() != null && !event.getVideo().isEmpty()) {
                    //有视频
                    childViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    childViewHolder.playIcon.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(event.getVideo_frame()).apply(options).into(childViewHolder.thumbnail);
                    params.height = EventFragment.this.dpToPx(210);
                } else if (event.getImage() != null && !event.getImage().isEmpty()) {
                    // no video showed, but have image
                    childViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    childViewHolder.playIcon.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(event.getImage()).apply(options).into(childViewHolder.thumbnail);
                    params.height = EventFragment.this.dpToPx(210);

                } else {
                    // no URL
                    childViewHolder.thumbnail.setVisibility(View.GONE);
                    childViewHolder.playIcon.setVisibility(View.GONE);
                    params.height = EventFragment.this.dpToPx(58);
                }

                childViewHolder.divider.setLayoutParams(params);

                // The event is stored on the thumbnail under R.id.KEY_EVENT for the click listener
                // that is set next.
                childViewHolder.thumbnail.setTag(R.id.KEY_EVENT, event);
                childViewHolder.thumbnail.setOnClickListener(new EventThumbnailClickListener(this));


                String timeStr = event.getTime();
                if (TextUtils.isEmpty(timeStr)) {
                    childViewHolder.timeView.setText("");
                } else {
                    CharSequence formmatedTime = DateUtils2.formatTime(timeStr, "yyyy-MM-dd HH:mm:ss");
                    childViewHolder.timeView.setText(formmatedTime);
                }

                // Only types 0 and 1 fill the title and value; any other type leaves them as
                // inflated.
                int eventType = event.getType();

                if (eventType == 0) {
                    //操作事件
                    bindDoorEvent(event, childViewHolder);
                } else if (eventType == 1) {
                    //传感器事件
                    bindSensorEvent(event, childViewHolder);
                }
            }

            return view;
        }

        @Override
        public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
            HeaderViewHolder headerViewHolder = new HeaderViewHolder();
            View view = View.inflate(getActivity(), R.layout.listitem_group_time, null);
            headerViewHolder.titleView = (TextView) view.findViewById(R.id.time_title);
            view.setTag(headerViewHolder);

            // groupPosition indexes the key list directly. With no key list, or an empty key, the
            // title keeps its layout text.
            ArrayList<String> groupKeys = getGroupKeys();
            if (groupKeys != null) {
                String title = groupKeys.get(groupPosition);
                if (!TextUtils.isEmpty(title)) {
                    headerViewHolder.titleView.setText(title);
                }
            }

            return view;
        }

        /**
         * bind the sensor event to the view holder
         */
        private void bindSensorEvent(Event event, EventViewHolder childViewHolder) {
            // sub_type picks the title resource and how type_value is shown: 0 as a percentage (80
            // gives "80%"), 1 in degrees Celsius, and 2 and 3 as one of two resources depending on
            // whether the value is 0. Any other sub_type leaves both views unset.
            int opType = event.getSub_type();

            switch (opType) {
                case 0:
                    childViewHolder.titleView.setText(R.string.opened_by_password);
                    int password_index_password = event.getType_value();
                    childViewHolder.valueView.setText(password_index_password + "%");
                    break;
                case 1:
                    childViewHolder.titleView.setText(R.string.opened_by_finger);
                    int staus_index = event.getType_value();
                    childViewHolder.valueView.setText(staus_index + "°C");
                    break;
                case 2:
                    childViewHolder.titleView.setText(R.string.opened_by_card);
                    int finger_id = event.getType_value();
                    if (finger_id == 0) {
                        childViewHolder.valueView.setText(R.string.success_open_door);
                    } else {
                        childViewHolder.valueView.setText(R.string.fail_open_door);
                    }
                    break;
                case 3:
                    childViewHolder.titleView.setText(R.string.opened_by_float_code);
                    if (event.getType_value() == 0) {
                        childViewHolder.valueView.setText(R.string.unlocked_state);
                    } else {
                        childViewHolder.valueView.setText(R.string.lock_double_locked);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * bind the door event to the view holder
         */
        private void bindDoorEvent(Event event, EventViewHolder childViewHolder) {
            // The title is remark_name, which for events built in onEventReceived is the hex user
            // string. sub_type picks the value text, and sub_type 2 replaces the title with the
            // username. Unlisted sub_types leave the value view as inflated.
            String name = event.getRemark_name();
            if (TextUtils.isEmpty(name)) {
                childViewHolder.titleView.setText("");
            } else {
                childViewHolder.titleView.setText(name);
            }

            int status = event.getSub_type();
            switch (status) {
                case 8:
                    childViewHolder.valueView.setText(R.string.open_by_password_fingerprint);
                    break;
                case 10:
                    childViewHolder.valueView.setText(R.string.open_by_doorbell);
                    break;
                case 22:
                    childViewHolder.valueView.setText(R.string.open_by_super);
                    break;
                case 0:
                    childViewHolder.valueView.setText(R.string.open_by_password);
                    break;
                case 1:
                    childViewHolder.valueView.setText(R.string.open_by_card);
                    break;
                case 2:
                    childViewHolder.valueView.setText(R.string.events_bs_auth_failed);
                    childViewHolder.titleView.setText(event.getUsername());
                    break;
                case 3:
                    childViewHolder.valueView.setText(R.string.open_by_fingerprint);
                    break;
                case 4:
                    childViewHolder.valueView.setText(R.string.open_by_temp_password);
                    break;
                case 5:
                    childViewHolder.valueView.setText(R.string.open_by_key);
                    break;
                case 6:
                    childViewHolder.valueView.setText(R.string.open_by_face);
                    break;
                default:
                    break;
            }
        }

        class EventViewHolder {
            View container;
            View divider;
            ImageView icon;
            ImageView thumbnail;
            ImageView playIcon;
            TextView titleView;
            TextView valueView;
            TextView timeView;
        }

        class HeaderViewHolder {
            TextView titleView;
        }
    }

}
