/*
 * Lists the locks bound to one gateway in a pull-to-refresh list. initContent reads the gateway
 * from a serialized extra, attaches a LockAdapter and starts a refresh. Every load, first or
 * pulled, goes through onLoadData to a GET on the gateway's devices endpoint, with
 * GatewayBoundLockCallback handling the response. When the gateway or its serial is missing, the
 * load logs an error and ends the refresh without a request. LockAdapter keeps its own list and
 * draws each row's image, name, battery and door state.
 */
package com.bravitor.ui.activity.gateway;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseSwipeAdapterPullRefreshListViewActivity;
import com.bravitor.c01.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class GatewayBoundLockActivity extends BaseSwipeAdapterPullRefreshListViewActivity {
    private Gateway gateway;
    LockAdapter lockAdapter;


    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initContent(View view) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gateway = (Gateway) extras.getSerializable("EXTRA_GATEWAY");
        }

        initTitleBar().setTitle(R.string.bound_lock);


        // The adapter is attached before startRefresh, so it exists by the time the first load
        // begins.
        lockAdapter = new LockAdapter();
        listView.setAdapter(lockAdapter);

        startRefresh();

    }

    @Override
    protected void onLoadData(boolean isRefresh) {
        loadBoundLocks();
    }

    private void loadBoundLocks() {

        if (gateway == null) {
            Logger2.error("Extra_gateway = null when getting the gate lock for the gateway binding");
            // Ending the refresh here stops the pull-to-refresh indicator even though no request
            // is sent.
            completeRefresh();
            return;
        }

        String gatewaySn = gateway.getSn();
        if (TextUtils.isEmpty(gatewaySn)) {
            Logger2.error("Extra_gateway.sn = null when getting the gate lock for the gateway binding");
            completeRefresh();
            return;
        }

        // With serial "GW01" the path is "/app/gateway/devices/GW01".
        String url = "/app/gateway/devices" + "/" + gatewaySn;

        HttpClient.get(url, UserSession.getToken(), new GatewayBoundLockCallback(this, this));
    }


    /**
     * Adapter over a private list of locks that is replaced as a whole by setData. It binds each
     * row through a ViewHolder cached in the row's tag.
     */
    class LockAdapter extends BaseAdapter {
        private ArrayList<Lock> locks;

        /**
         * Replaces the contents rather than appending. The list is created on the first call and
         * cleared on later ones, then filled from the argument. A null argument leaves an empty
         * list. Because items are copied into the adapter's own list, later changes to the
         * caller's list do not show until the next setData.
         */
        public void setData(List<Lock> list) {
            if (locks == null) {
                locks = new ArrayList<>();
            } else {
                locks.clear();
            }
            if (list != null) {
                locks.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first setData call the list is null, so the count is 0.
            return locks == null ? 0 : locks.size();
        }

        @Override
        public Lock getItem(int position) {
            // Returns null before the first setData. Afterwards the position must lie in
            // 0..count-1, or ArrayList throws.
            return locks == null ? null : locks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids follow list order rather than identifying
            // a lock.
            return position;
        }


        /**
         * Holds a row's subviews so recycled rows skip repeated findViewById calls.
         */
        class ViewHolder {
            ImageView lockImage, batteryIcon, statusIcon;
            TextView nameText, batteryText, statusText;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and its holder stored as the tag only when no recycled view is
            // offered. Otherwise the holder is read back from the recycled view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(GatewayBoundLockActivity.this, R.layout.item_list_locks, null);
                holder.lockImage = (ImageView) convertView.findViewById(R.id.iv_lock_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_lock_name);
                holder.batteryIcon = (ImageView) convertView.findViewById(R.id.iv_list_powerIndex);
                holder.batteryText = (TextView) convertView.findViewById(R.id.tv_lock_electricity);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_list_state);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_list_state);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Lock lock = getItem(position);

            if (lock != null) {
                // The default lock image serves as both placeholder and error image. The
                // transformed resource is cached on disk, and loading does not animate.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.mipmap.defalut_lock_img).
                        error(R.mipmap.defalut_lock_img)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).dontAnimate();
                com.bumptech.glide.Glide.with(GatewayBoundLockActivity.this).load(lock.getModel_image()).apply(options).into(holder.lockImage);

                String remark = lock.getRemark();
                // If the remark is null or empty, the name falls back to the lock's display
                // serial.
                if (TextUtils.isEmpty(remark)) {
                    holder.nameText.setText(lock.getShowSn());
                } else {
                    holder.nameText.setText(remark);
                }

                String batteryLevel = lock.getBattery();

                setBatteryLevel(holder.batteryIcon, holder.batteryText, batteryLevel);
                setStatusView(holder.statusIcon, holder.statusText, lock);

            }

            return convertView;

        }

        /**
         * Shows the value plus "%" and picks an icon by range: up to 10 gives icon 0, 11–20 icon
         * 2, 21–30 icon 3, 31–50 icon 4, 51–60 icon 5, 61–70 icon 6, 71–80 icon 7, and above 80
         * icon 1. For example, "45" shows "45%" with ic_battery_4. A non-empty value must be a
         * decimal integer string, since Integer.valueOf throws otherwise.
         */
        private void setBatteryLevel(ImageView dPower, TextView tvElec, String battery) {
            if (!TextUtils.isEmpty(battery)) {
                tvElec.setText(battery + "%");
                Integer batNum = Integer.valueOf(battery);

                if (batNum <= 10) {
                    dPower.setBackgroundResource(R.mipmap.ic_battery_0);
                } else if (batNum > 10 && batNum <= 20) { // 11~20 格
                    dPower.setBackgroundResource(R.mipmap.ic_battery_2);
                } else if (batNum > 20 && batNum <= 30) { // 21~30格
                    dPower.setBackgroundResource(R.mipmap.ic_battery_3);
                } else if (batNum > 30 && batNum <= 50) { // 31~50 格
                    dPower.setBackgroundResource(R.mipmap.ic_battery_4);
                } else if (batNum > 50 && batNum <= 60) { // 51~60 格
                    dPower.setBackgroundResource(R.mipmap.ic_battery_5);
                } else if (batNum > 60 && batNum <= 70) { // 61~70 格
                    dPower.setBackgroundResource(R.mipmap.ic_battery_6);
                } else if (batNum > 70 && batNum <= 80) { // 71~80格
                    dPower.setBackgroundResource(R.mipmap.ic_battery_7);
                } else {
                    dPower.setBackgroundResource(R.mipmap.ic_battery_1);
                }
            } else {
                // A null or empty battery value shows the unknown text and icon instead.
                tvElec.setText(R.string.unknown_electricity);
                dPower.setBackgroundResource(R.mipmap.ic_battery_unknown);
            }
        }

        /**
         * The door state is shown only for locks that report a gateway serial; other locks hide
         * both status views.
         */
        private void setStatusView(ImageView openStateView, TextView openStateTextView, Lock lock) {


            String gatewaySn = lock.getGateway_sn();
            if (TextUtils.isEmpty(gatewaySn)) {
                openStateView.setVisibility(View.GONE);
                openStateTextView.setVisibility(View.GONE);
                return;
            }

            // Rows are recycled, so a view hidden for an earlier lock without a gateway serial
            // must be made visible again here.
            openStateView.setVisibility(View.VISIBLE);
            openStateTextView.setVisibility(View.VISIBLE);

            int status = lock.getStatus();
            // A status of 0 means closed; any other value is shown as opened.
            if (status == 0) {
                openStateTextView.setText(R.string.closed_the_door);
                openStateView.setBackgroundResource(R.mipmap.icon_close_door);
            } else {
                openStateTextView.setText(R.string.opened_the_door);
                openStateView.setBackgroundResource(R.mipmap.icon_open_door);
            }
        }

    }
}
