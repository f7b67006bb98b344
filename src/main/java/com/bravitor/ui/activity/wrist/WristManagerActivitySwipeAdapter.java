/*
 * Lists the wrists registered to a lock, fetched from the server, in swipeable rows whose status
 * text depends on wrist_id. The lock comes from the intent extras or from saved state. The server
 * query uses the lock's sn plus a uid chosen by the user's level. Loading goes through
 * startRefresh at start-up and again whenever one of four wrist events arrives. Each row's
 * sport-data button checks Bluetooth and location, drops the app-wide BLE connection, then opens
 * the sport data screen for that wrist.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.R;
import com.bravitor.c01.adapter.ListDataAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.WristHolder;
import com.bravitor.c01.event.WristSelectedEvent;
import com.bravitor.c01.event.WristUpdateEvent;
import com.bravitor.c01.event.WristUpdatedEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseSwipeAdapterPullRefreshListViewActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.Subscribe;

public class WristManagerActivitySwipeAdapter extends BaseSwipeAdapterPullRefreshListViewActivity implements View.OnClickListener {

    /**
     * Taken from the lock's user in initContent and again on restore.
     */
    private User currentUser;
    Lock lock;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.wrist_list_no_wrist;
    }

    @Override
    protected void initContent(View content) {

        // Without extras, lock stays null and every load attempt only logs an error.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            lock = (Lock) extra.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                currentUser = lock.getUser();
            }
        }

        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.wrist_manager);
        titleBar.setStyle(1);
        titleBar.setRightType(2);
        titleBar.setRightOnClickListener(new SwipeAddClickListener(this));

        // adapter and listView are inherited fields; the adapter is attached before the first
        // refresh.
        adapter = new WristSwipeAdapter();
        listView.setAdapter(adapter);

        // Called last, after the lock has been read, because loading needs the lock's sn and uid.
        startRefresh();
    }

    // 刷新页面
    @Subscribe
    public void onEvent(WristHolder holder) {
        startRefresh();
    }

    // 刷新页面
    @Subscribe
    public void onEvent(WristSelectedEvent event) {
        startRefresh();
    }

    // a band removed from the lock (WristSetPermissionActivity) or deleted (WristSettingActivity)
    @Subscribe
    public void onEvent(WristUpdateEvent event) {
        // Each of the four wrist events reloads the whole list from the server instead of changing
        // single rows.
        startRefresh();
    }

    @Subscribe
    public void onEvent(WristUpdatedEvent event) {
        startRefresh();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the lock is saved; currentUser is rebuilt from it on restore.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                currentUser = lock.getUser();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 获取手环列表
     */
    private void loadWristList() {

        if (lock == null) {
            Logger2.error("Get the bracelet list, null = extra_lock");
            return;
        }

        User loginUser = lock.getUser();
        String uid;
        // Same rule as AddWristActivity: users below level 2 query with the lock's uid, and others
        // with their own uid.
        if (loginUser.getLevel() < 2) {
            uid = lock.getUid();
        } else {
            uid = loginUser.getUid();
        }

        // 请求获取手环列表
        String url = "/app/lock/wrist/getlockwrist/" + lock.getSn() + "/" + uid;
        // The sn and uid become path segments, /app/lock/wrist/getlockwrist/{sn}/{uid}; the
        // request is asynchronous and WristListCallback handles the reply.
        HttpClient.get(url, UserSession.getToken(), new WristListCallback(this, this));
    }

    @Override
    protected void onLoadData(boolean requireRefresh) {
        // Every load, whether or not a refresh is requested, goes through loadWristList.
        loadWristList();
    }


    /**
     * 侧滑
     */
    private class WristSwipeAdapter extends ListDataAdapter<Wrist> implements View.OnClickListener {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe_layout;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Rows are inflated with the application context, not the activity.
            View convertView = View.inflate(BaseApplication.getApplication(), R.layout.activity_wrist_list_item_2, null);
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            // Tapping an open row closes it, and right swipe is disabled for every row.
            swipeLayout.setClickToClose(true);
            swipeLayout.setRightSwipeEnabled(false);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Any open swipe row is closed first, even when the checks below then stop the action.
            closeAllExcept(null);
            Wrist wrist = (Wrist) v.getTag();
            switch (v.getId()) {
                case R.id.wrist_list_item_sport_data: { // 运动数据

                    // 判断蓝牙
                    if (!BleUtils.isBluetoothEnabled()) {
                        showToastById(R.string.ble_disable);
                        return;
                    }
                    // 判断地理位置
                    if (!LocationUtil.isLocationReady()) {
                        showToastById(R.string.no_open_location_service);
                        return;
                    }

                    // 跳转手环的运动页面
                    BleDevice bleDevice = BaseApplication.getDevice();
                    // The app-wide BLE device is disconnected and released before the sport-data
                    // screen opens.
                    bleDevice.disconnectByUser();
                    bleDevice.release();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    bundle.putSerializable("EXTRA_WRIST", wrist);
                    openActivity(WristSportDataActivity.class, bundle);

                    break;
                }
            }
        }

        @Override
        public void fillValues(int position, View item) {
            // 绑定数据创建item
            View sportData = item.findViewById(R.id.wrist_list_item_sport_data);
            TextView remark = (TextView) item.findViewById(R.id.tv_remark);
            TextView tvStatus = (TextView) item.findViewById(R.id.tv_status);

            // The listener and tag are set on every bind, because fillValues runs again for reused
            // rows.
            sportData.setOnClickListener(this);
            // 得到实体
            Wrist wrist = (Wrist) getItem(position);
            if (wrist != null) {

                // 设置Tag
                sportData.setTag(wrist);

                // 设置显示的数据
                remark.setText(wrist.getRemark());
                // 判断是否有wrist_id
                if (wrist.getWrist_id() != -1) {
                    // A wrist_id of -1, which AddWristActivity sends for a new wrist, shows
                    // wrist_lock_manager; any other id shows wrist_not_manager.
                    tvStatus.setText(R.string.wrist_not_manager);
                } else {
                    tvStatus.setText(R.string.wrist_lock_manager);
                }
            }
        }
    }

}
