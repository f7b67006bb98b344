/*
 * Shows a lock's alarm history as a pull-to-refresh list grouped by time, and syncs new alarms
 * from the lock over Bluetooth. The sync button checks network, Bluetooth and location, then
 * MainHandler either scans for the lock or asks it to send its alerts. Each alert reaches
 * onAlarmReceived, which buffers it in alarms. When the lock flags the last alert, the buffer is
 * posted as JSON, and the new sync time is shown, stored and broadcast. History pages come from
 * the server through requestAlarms, and AlarmAdapter renders each alarm by its type; both
 * dereference lock, so the fragment must be created with one.
 */
package com.bravitor.c01.ui.fragment.event;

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
import com.bravitor.c01.c.command.AlarmCommand;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.Alarm;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.pulllist.PullRefreshListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFragment extends PullRefreshListFragment implements View.OnClickListener {
    /**
     * The sync button and the Bluetooth steps all post here, so their work runs on the looper of
     * the thread that created the fragment.
     */
    MainHandler handler = new MainHandler(this);
    /**
     * Alerts received from the lock during a sync, in arrival order; created on the first alert
     * and serialized as the upload body.
     */
    ArrayList<Alarm> alarms;
    AlarmAdapter adapter;
    private Lock lock;
    private BleDevice device;
    /**
     * Receives the lock's Bluetooth replies once registerBleCallback installs it on the device;
     * its timer is restarted before each request and after each alert, and cancelled after the
     * last alert.
     */
    private AbsBleCallback bleCallback = new DeviceResponseCallback(this, this);
    /**
     * Starts at page 1; requestAlarms compares it with totalPages, which stays 0 until a page
     * response sets it, to decide whether another page exists.
     */
    int currentPage = 1;
    int totalPages;

    private Button syncButton;
    private TextView lastSyncText;

    /**
     * Serializes the buffered alarms as {"event":[{"sn","type","time","type_value"}, ...]} and
     * returns an empty string without building JSON when there are none.
     */
    private String buildAlarmJson() {
        if (alarms == null || alarms.isEmpty()) return "";

        JSONArray array = new JSONArray();
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            int type = alarm.getType();

            JSONObject object = new JSONObject();
            try {
                object.put("sn", alarm.getSn());
                object.put("type", type);
                object.put("time", alarm.getTime());

                // Only battery (0) and temperature (1) alarms carry a reading, sent as a string: a
                // temperature alarm with 25 gives "25". Every other type sends an empty
                // type_value.
                if (type == 0) {
                    object.put("type_value", alarm.getBattery() + "");
                } else if (type == 1) {
                    object.put("type_value", alarm.getTemperature() + "");
                } else {
                    object.put("type_value", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("event", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = object.toString();
        Logger2.info("Alarm on the body:" + json);
        return json;
    }

    /**
     * Posts the buffered alarms with the session token; the loading dialog stays up until
     * AlarmDeleteCallback receives the response.
     */
    private void uploadAlarms() {
        final String json = buildAlarmJson();
        showLoadingDialog();
        HttpClient.postJson("/app/lock/alarms/store",
                UserSession.getToken(),
                json,
                new AlarmDeleteCallback(
                        this,
                        this));
    }

    /**
     * Dispatches by message code: 0 scans for the lock, 23 asks a connected lock for its alerts,
     * 24 handles one received alert, 25 shows a result toast, 61 clears the lock's alerts and 5
     * reports a verification failure.
     */
    class MainHandler extends Handler {
        private WeakReference<AlarmFragment> activity;

        public MainHandler(AlarmFragment activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The lock is not connected, so the timer is restarted before scanning for this
                // fragment's lock.
                case 0:
                    if (bleCallback != null) {
                        bleCallback.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                // Asks the lock to clear its stored alerts.
                case 61:
                    BleCommands.clearAlert();
                    break;
                // The lock is connected: the timer is restarted so the sync request is timed from
                // now, and a syncing dialog covers the wait.
                case 23:
                    if (bleCallback != null) {
                        bleCallback.restartTimer();
                    }
                    showLoadingDialogWithText(R.string.syncing_alerts);
                    BleCommands.syncAlert();

                    break;

                case 24:
                    Logger2.info("Sync to an alert");
                    // msg.obj must be an AlarmCommand for this code.
                    AlarmCommand command = (AlarmCommand) msg.obj;
                    onAlarmReceived(command);
                    break;

                case 25:
                    BaseCommand result = (AlarmCommand) msg.obj;
                    if (result != null) {
                        // The toast text is the title resource that AlarmCommand maps from the
                        // command's result code.
                        showToastById(AlarmCommand.getTitleRes(result.getResult()));
                    }
                    break;

                case 5:
                    dismissProgressDialog();
                    showToastById(R.string.network_verify);
                    break;
            }
        }
    }

    /**
     * device is used by onClick and MainHandler, so this must run, through onReload, before the
     * sync button is used. It points the application-wide device's callback at this fragment.
     */
    private void registerBleCallback() {
        Logger2.warn("Bluetooth callback settings in AlarmFragment");
        device = BaseApplication.getDevice();
        device.setCallback(bleCallback);
    }

    @Override
    public void onReload() {
        registerBleCallback();
    }

    /**
     * The checks run in order: network, Bluetooth, then location. The first one that fails shows
     * its message and stops the sync.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sync) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showNoNetwork();
                return;
            }

            if (!BleUtils.isBluetoothEnabled()) {
                showToastById(R.string.bluetooth_off);
                return;
            }

            if (!LocationUtil.isLocationReady()) {
                showToastById(R.string.location_off);
                return;
            }
            // A connected lock is asked for its alerts at once (23); otherwise it is scanned for
            // first (0).
            if (device.isConnected()) {
                handler.sendEmptyMessage(23);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock comes from the arguments set in newInstance; without them lock stays null until
        // onViewStateRestored restores it.
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the arguments, so onViewStateRestored can read it back.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    /**
     * Builds the list. The header shows the lock's last alarm sync time or, when none is stored, a
     * default text; with no lock the header text is left as inflated.
     */
    @Override
    protected void initContent(View contentView) {
        syncButton = (Button) contentView.findViewById(R.id.btn_sync);

        syncButton.setText(R.string.sync_alerts);
        syncButton.setOnClickListener(this);
        View headerView = View.inflate(getActivity(), R.layout.item_tip_last_sync, null);
        lastSyncText = (TextView) headerView.findViewById(R.id.tip_last_sync);
        if (lock != null) {
            if (TextUtils.isEmpty(lock.getLast_sync_alarm_time())) {
                lastSyncText.setText(getString(R.string.last_sync_time_default));
            } else {
                lastSyncText.setText(lock.getLast_sync_alarm_time());
            }
        }

        adapter = new AlarmAdapter();
        // The header is added before setAdapter, as older ListView versions require.
        getListView().addHeaderView(headerView);
        getListView().setAdapter(adapter);
        scheduleRefresh();
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    /**
     * Passes the lock in the arguments bundle, which onCreate reads back.
     */
    public static AlarmFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        AlarmFragment fragment = new AlarmFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadData(boolean isRefresh) {
        requestAlarms(isRefresh);
    }

    /**
     * Adds one alert from the lock to the buffer. Its serial comes from the fragment's lock, and
     * its reading is kept only for battery (0) or temperature (1) alarms.
     */
    private void onAlarmReceived(AlarmCommand command) {
        Logger2.warn("Alarm BLE = " + command.toString());
        if (command == null)
            return;

        if (alarms == null) {
            alarms = new ArrayList<>();
        }

        Alarm alarm = new Alarm();
        alarm.setSn(lock.getSn());
        alarm.setType(command.getAlarmType());
        alarm.setTime(DateUtils2.timeMillisToBytes(command.getTime()));
        // the reading that comes with a battery (0) or temperature (1) alarm
        if (command.getAlarmType() == 0) {
            alarm.setBattery(command.getValue());
        } else if (command.getAlarmType() == 1) {
            alarm.setTemperature(command.getValue());
        }
        alarms.add(alarm);

        // index 0 marks the last alarm sent by the lock
        if (command.getIndex() == 0) {
            // After the final alert: stop the dialog and timer, upload (AlarmDeleteCallback clears
            // the lock's alerts once they are stored), then record and persist the sync time.
            dismissProgressDialog();

            if (bleCallback != null) {
                bleCallback.cancelTimer();
            }

            uploadAlarms();

            final String time = DateUtils2.getCurrentDateTime();
            lastSyncText.setText(time);
            lock.setLast_sync_alarm_time(time);
            DBHelper.getInstance().updateLock(lock);
            EventBus.getDefault().post(new SecondLockHolder(lock));
        } else {
            if (bleCallback != null) {
                bleCallback.restartTimer();
            }
        }
    }

    /**
     * With refresh true it loads the page after currentPage; with refresh false it reloads page 1.
     * For example, currentPage 2 of 5 requests page 3. At currentPage 5 of 5 it shows a last-page
     * toast and ends the refresh without a request.
     */
    private void requestAlarms(boolean refresh) {
        String path;
        if (refresh) {
            if (currentPage == totalPages) {
                showToastById(R.string.last_page);
                scheduleRefreshComplete();
                return;
            } else {
                path = "/app/lock/alarms/" + lock.getSn() + "/" + (currentPage + 1);
            }
        } else {
            path = "/app/lock/alarms/" + lock.getSn() + "/1";
        }

        HttpClient.get(path,
                UserSession.getToken(),
                new AlarmListCallback(
                        this,
                        this,
                        refresh));
    }

    /**
     * Renders alarms grouped by the keys from TimeGroupedAdapter. Each group view shows its key,
     * and each child view shows media, time and a type label.
     */
    class AlarmAdapter extends TimeGroupedAdapter<Alarm> {
        final AlarmFragment fragment = AlarmFragment.this;

        private AlarmAdapter() {
        }

        /**
         * A new view is inflated on every call, and the holder is filled from it each time.
         */
        @Override
        public View getItemView(int groupPosition, int childPosition,
                                View convertView, ViewGroup parent) {
            ItemHolder holder = new ItemHolder();
            View itemView = View.inflate(getActivity(), R.layout.item_third, null);
            holder.container = itemView.findViewById(R.id.container);
            holder.divider = itemView.findViewById(R.id.divider);
            holder.cover = (ImageView) itemView.findViewById(R.id.cover);
            holder.videoCover = (ImageView) itemView.findViewById(R.id.video_cover);
            holder.playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            holder.timeText = (TextView) itemView.findViewById(R.id.timeText);
            holder.valueText = (TextView) itemView.findViewById(R.id.eventValueText);
            holder.typeText = (TextView) itemView.findViewById(R.id.eventTypeText);
            itemView.setTag(holder);

            Alarm info = getChild(groupPosition, childPosition);
            if (info != null) {
                // The last child in a group hides its divider.
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.cover_color_default)
                        .error(R.color.cover_color_default)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate();

                // The divider is 210dp tall when a video or image is shown and 58dp otherwise.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                // A video takes precedence over an image: its frame is loaded as the cover and the
                // play icon is shown. An image alone shows without the icon.
                if (info.getVideo() != null && !info.getVideo().isEmpty()) {
                    holder.videoCover.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(info.getVideo_frame())
                            .apply(options)
                            .into(holder.videoCover);
                    params.height = dpToPx(210);
                } else if (info.getImage() != null && !info.getImage().isEmpty()) {
                    holder.videoCover.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    Glide.with(getActivity())
                            .load(info.getImage())
                            .apply(options)
                            .into(holder.videoCover);
                    params.height = dpToPx(210);
                } else {
                    holder.videoCover.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.GONE);
                    params.height = dpToPx(58);
                }

                holder.divider.setLayoutParams(params);
                // The alarm is stored on the cover so AlarmItemClickListener can read it when the
                // cover is tapped.
                holder.videoCover.setTag(R.id.data, info);
                holder.videoCover.setOnClickListener(new AlarmItemClickListener(this));

                String time = info.getTime();
                if (TextUtils.isEmpty(time)) {
                    holder.timeText.setText("");
                } else {
                    // A non-empty time is shown in yyyy-MM-dd HH:mm:ss form.
                    holder.timeText.setText(DateUtils2.formatTime(time, "yyyy-MM-dd HH:mm:ss"));
                }

                int val = 0;
                // Each listed type sets its label. Types not listed, such as 9 or 11, leave the
                // label and value views as inflated.
                switch (info.getType()) {
                    case 0:
                        holder.typeText.setText(R.string.battery);
                        val = info.getType_value();
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 1:
                        holder.typeText.setText(R.string.temperature);
                        val = info.getType_value();
                        // A zero temperature hides the value; 23 is shown as "23°C".
                        if (val != 0) {
                            holder.valueText.setVisibility(View.VISIBLE);
                            holder.valueText.setText(val + "°C");
                        } else {
                            holder.valueText.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        holder.typeText.setText(R.string.door_open_too_long);
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.valueText.setText(R.string.more_than_one_minute);
                        break;

                    case 3:
                        holder.typeText.setText(R.string.tip_architecture);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 4:
                        holder.typeText.setText(R.string.tip_collision);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 5:
                        holder.typeText.setText(R.string.tip_low_voltage);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 6:
                        holder.typeText.setText(R.string.alarm_long_press_exit);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 7:
                        holder.typeText.setText(R.string.tip_press_twice);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 8:
                        holder.typeText.setText(R.string.tip_stress);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 10:
                        holder.typeText.setText(R.string.tip_power_supply);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 12:
                        holder.typeText.setText(R.string.battery_low_alert);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 13:
                        holder.typeText.setText(R.string.easy_lock_power_on);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 14:
                        holder.typeText.setText(R.string.alarm_press_and_hold);
                        holder.valueText.setVisibility(View.GONE);
                        break;

                    case 15:
                        holder.typeText.setText(R.string.door_open);
                        holder.valueText.setVisibility(View.GONE);
                        break;
                }
            }

            return itemView;
        }

        @Override
        public View getGroupView(int groupPosition, View convertView,
                                 ViewGroup parent) {
            GroupHolder holder = new GroupHolder();
            View itemView = View.inflate(getActivity(), R.layout.item_group_first, null);
            holder.label = (TextView) itemView.findViewById(R.id.dateText);
            itemView.setTag(holder);

            // The label is the group key at this position; an empty key leaves the layout's text.
            ArrayList<String> keys = getGroupKeys();
            if (keys != null) {
                String text = keys.get(groupPosition);
                if (!TextUtils.isEmpty(text)) {
                    holder.label.setText(text);
                }
            }

            return itemView;
        }

        class ItemHolder {
            View container;
            View divider;
            ImageView cover;
            ImageView videoCover;
            ImageView playIcon;
            TextView timeText;
            TextView valueText;
            TextView typeText;
        }

        class GroupHolder {
            TextView label;
        }
    }
}
