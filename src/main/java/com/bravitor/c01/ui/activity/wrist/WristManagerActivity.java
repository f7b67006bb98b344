/*
 * Lists the wristbands bound to one lock in a pull-to-refresh list, and each row shows the remark,
 * the device id and whether access is open. The lock comes from the EXTRA_LOCK extra, the owning
 * user is taken from it, and both are set again on state restore. Each refresh fetches the
 * wristbands from the server, replaces this lock's rows in the local database, rereads them into
 * the wrists field and hands that list to WristAdapter. The add button and a row tap both need
 * Bluetooth turned on and location permission granted. The add button opens ScanWristActivity,
 * while a row tap stops scanning and connecting and then opens WristSportDataActivity.
 */
package com.bravitor.c01.ui.activity.wrist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.R;
import com.bravitor.c01.adapter.BaseItemAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.ble.BleDevice;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.customview.TitleBar;
import com.bravitor.c01.event.BleStateEvent;
import com.bravitor.c01.event.WristChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.http.ErrorMessages;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
import com.bravitor.c01.httpresult.GetWristResult;
import com.bravitor.c01.session.UserSession;
import com.bravitor.c01.ui.base.BasePullRefreshListViewActivity;
import com.bravitor.c01.util.LocationChecker;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class WristManagerActivity extends BasePullRefreshListViewActivity implements View.OnClickListener {
    /**
     * 电子锁
     */
    private Lock lock;
    /**
     * 从数据库中读取电子锁的手环列表
     */
    private ArrayList<Wrist> wrists;
    /**
     * 所属用户
     */
    private User user;

    @Override
    public boolean isPullEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Each request returns the whole list, so loading more at the end is turned off.
        return false;
    }

    @Override
    protected int getEmptyTextResId() {
        // This text is shown when the list has no wristbands.
        return R.string.wrist_empty;
    }

    @Override
    protected void initView(View rootView) {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            // The user is set only when a lock was passed.
            if (lock != null) {
                this.user = lock.getUser();
            }
        }

        TitleBar titleBar = getTitleBar();
        titleBar.setTitle(R.string.wrist_manager);
        titleBar.setStyle(1);
        titleBar.setRightType(2);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 没有打开蓝牙
                if (!BleUtils.isBluetoothEnabled()) {
                    showToast(R.string.please_turn_on_ble);
                    return;
                }
                // 没有打开位置权限
                if (!LocationChecker.isGpsPermissionGranted()) {
                    showToast(R.string.please_allow_gps_permission);
                    return;
                }

                if (adapter != null) {
                    // Every swiped-open row is closed before the scan screen is opened.
                    adapter.closeAllExcept((SwipeLayout) null);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_LOCK", lock);

                openActivity(ScanWristActivity.class, bundle);
            }
        });

        // 适配器初始化放在前面
        adapter = new WristAdapter();
        listView.setAdapter(adapter);

        // The first server load starts here, after the adapter has been set.
        autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            this.lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            // The user is taken from the restored lock so the two fields stay in step.
            if (lock != null) {
                this.user = lock.getUser();
            }
        }
    }

    @Override
    protected void onPullRefresh(boolean down) {
        // A refresh always goes to the server; the database is read only after a successful
        // response.
        loadWristsFromServer();
    }

    /**
     * After the first call the same list instance is kept and refilled, cleared first. A null
     * query result leaves it empty. Rows are selected by the session uid and the lock's serial
     * number.
     */
    private void loadWristsFromDb() {
        List<Wrist> wristList = DBHelper.getInstance().queryWrists(UserSession.getUid(), lock.getSn());

        if (wrists == null) {
            wrists = new ArrayList<>();
        } else {
            wrists.clear();
        }

        if (wristList != null) {
            wrists.addAll(wristList);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        }
    }

    /**
     * Unlike TokenAdapter this adapter is typed, so getItem returns a Wrist without a cast.
     */
    private class WristAdapter extends BaseItemAdapter<Wrist> implements View.OnClickListener {
        @Override
        public int getSwipeLayoutId(int position) {
            return R.id.item_ll_wrist;
        }

        @Override
        public View createItemView(int position, ViewGroup parent) {
            View view = View.inflate(getApplicationContext(), R.layout.item_wrist, null);

            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutId(position));
            // 单击后关闭
            swipeLayout.setClickToClose(true);
            // 禁止左滑
            swipeLayout.setRightSwipeEnabled(false);
            return view;
        }

        @Override
        public void bindItemView(int position, View view) {

            View ll_content = view.findViewById(R.id.ll_content);
            TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            TextView tv_wrist_mac = (TextView) view.findViewById(R.id.tv_wrist_mac);
            TextView tv_open = (TextView) view.findViewById(R.id.tv_open);
            ll_content.setOnClickListener(this);

            Wrist wrist = getItem(position);
            if (wrist == null) {
                return;
            }

            ll_content.setTag(wrist);
            tv_remark.setText(wrist.getRemark());
            tv_wrist_mac.setText(wrist.getDevice_id());
            // A wrist_id of -1 shows the closed state in red; any other value shows the open state
            // in green.
            if (wrist.getWrist_id() != -1) {
                tv_open.setText(R.string.permission_open_state);
                tv_open.setTextColor(getResources().getColor(R.color.colorGreen));
                tv_open.setBackgroundResource(R.drawable.box_corners_green_stroke);
            } else {
                tv_open.setText(R.string.permission_close_state);
                tv_open.setTextColor(getResources().getColor(R.color.red_light));
                tv_open.setBackgroundResource(R.drawable.box_corners_red_stroke);
            }
        }

        @Override
        public void onClick(View v) {
            // 关闭所有的SwipeLayout
            closeAllExcept((SwipeLayout) null);
            // The tag is set in bindItemView; it is null for a row whose item was null.
            Wrist wrist = (Wrist) v.getTag();

            switch (v.getId()) {
                case R.id.ll_content:

                    // 先判断蓝牙是否打开
                    if (!BleUtils.isBluetoothEnabled()) {
                        WristManagerActivity.this.showToast(R.string.please_turn_on_ble);
                        return;
                    }
                    //再判断有没有gps权限
                    if (!LocationChecker.isGpsPermissionGranted()) {
                        WristManagerActivity.this.showToast(R.string.please_allow_gps_permission);
                        return;
                    }
                    // Scanning and connecting are stopped on the shared device before the
                    // sport-data screen opens.
                    BleDevice device = BaseApplication.getDevice();
                    // 停止蓝牙扫描
                    device.stopScan();
                    // 停止连接蓝牙
                    device.stopConnect();

                    Bundle bundle = new Bundle();
                    // The lock and the tapped wristband are both passed on.
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    bundle.putSerializable("EXTRA_WRIST", wrist);

                    WristManagerActivity.this.openActivity(WristSportDataActivity.class, bundle);
                    break;
            }
        }
    }

    private void loadWristsFromServer() {
        // The path uses the lock's serial number and the session uid, for example
        // "/lock/wrist/S1/U9".
        String url = "/lock/wrist/" + lock.getSn() + "/" + UserSession.getUid();
        HttpClient.get(url, UserSession.getToken(), new HttpCallback<GetWristResult>(this) {
            @Override
            public void onSuccess(GetWristResult result) {
                if (result != null) {
                    if (result != null) {
                        // This local list is only written to the database; it hides the field of
                        // the same name inside this method.
                        ArrayList<Wrist> wrists = result.getData();

                        // The rows for this user and lock are deleted before the insert, so the
                        // database then holds only what the server returned.
                        DBHelper.getInstance().deleteWrists(UserSession.getUid(), lock.getSn());
                        DBHelper.getInstance().insertWrists(wrists);

                        loadWristsFromDb();
                        // The adapter gets the field refilled by loadWristsFromDb, not the local
                        // server list.
                        adapter.setData(WristManagerActivity.this.wrists);
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse result) {
                if (result != null) {
                    // On failure the toast shows the text for the response code, and the list
                    // keeps its current rows.
                    WristManagerActivity.this.showToast(ErrorMessages.getMessage(result.getCode()));
                }
            }

            @Override
            public void onFinish() {
                // This ends the refresh indicator.
                WristManagerActivity.this.onRefreshComplete();
            }
        });

    }

    @Subscribe
    public void onEvent(WristChangedEvent event) {
        // A wristband change made elsewhere triggers a full reload from the server.
        autoRefresh();
    }

    @Subscribe
    public void onEvent(BleStateEvent event) {
        // Every Bluetooth state event also starts a reload.
        autoRefresh();
    }
}
