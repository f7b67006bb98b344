/*
 * Screen that lists locks found by a Bluetooth LE scan. The user taps one to start adding it. Scan
 * results come in through a BleScanCallback, and addOrUpdateLock merges each lock into the
 * activity's Vector: a new lock is appended, and a known one only has its RSSI refreshed. Every
 * merge also posts a ScanStarter 100 ms later. A ScanAnimationRunnable starts 300 ms after the
 * views are built. The list draws from the adapter's own copy, filled through setData. Tapping a
 * card stops the scan, hands the lock to AddLockActivity and closes this screen. onDestroy drops
 * pending runnables and stops the scan.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import drarolin.com.bravitor.R;

public class ScanLockActivity extends BaseActivity {

    private ListView listView;
    private View emptyView = null;

    /**
     * getDefaultAdapter returns null on devices without Bluetooth. onDestroy checks for that, but
     * the card click path does not.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ScanLockHandler handler = new ScanLockHandler(this);
    byte[] keyBuffer = new byte[16];

    Animation scanAnimation;
    ScanLockAdapter adapter;
    /**
     * A Vector, whose methods are each synchronized. The contains/indexOf/get sequence in
     * addOrUpdateLock still runs as three separate calls.
     */
    List<Lock> lockList;
    ImageView iconView;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View rootView) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.scan_lock_title);
        titleBar.setStyle(1);

        emptyView = findViewById(R.id.scan_empty_view);

        lockList = new Vector<>();
        adapter = new ScanLockAdapter();

        View header = View.inflate(this, R.layout.header_scan_lock, null);
        listView = (ListView) findViewById(R.id.scan_list_view);
        // The header is added before setAdapter. Older Android versions require that order for
        // ListView headers.
        listView.addHeaderView(header);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        iconView = (ImageView) findViewById(R.id.scan_image_view);
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

        // The runnable holds this activity and runs 300 ms later on the handler's thread unless
        // onDestroy removes it first.
        handler.postDelayed(new ScanAnimationRunnable(this), 300);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_scan_lock, null);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message, so no animation or scan starter
        // runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        super.onDestroy();
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BleScanCallback(this);

    /**
     * Holds the activity only through a WeakReference. handleMessage is not overridden, so this
     * handler only runs the Runnables posted to it.
     */
    private class ScanLockHandler extends Handler {

        private final WeakReference<ScanLockActivity> activityRef;

        public ScanLockHandler(ScanLockActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

    }

    /**
     * Matching relies on Lock.equals. For a lock already in the list, only the RSSI is copied onto
     * the stored instance; its other fields keep their first-seen values.
     */
    void addOrUpdateLock(Lock lock) {
        if (lockList.contains(lock)) {
            int index = lockList.indexOf(lock);
            Lock temp = lockList.get(index);
            temp.setRssi(lock.getRssi());
        } else {
            lockList.add(lock);
        }

        if (handler != null) {
            // Posted on every call, so a burst of scan results queues one ScanStarter per result,
            // each 100 ms after its own result.
            handler.postDelayed(new ScanStarter(this), 100);
        }

    }

    class ScanLockAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Separate from the activity's lockList. Changes to the activity's list reach the screen
         * only after a setData call.
         */
        List<Lock> lockList;

        private ScanLockAdapter() {
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list show only
         * after another setData call. Null clears the list.
         */
        public void setData(List<Lock> locks) {
            if (lockList == null) {
                lockList = new ArrayList<>();
            } else {
                lockList.clear();
            }

            if (locks != null) {
                lockList.addAll(locks);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 until setData has run, which lets the empty view show.
            return lockList == null ? 0 : lockList.size();
        }

        @Override
        public Lock getItem(int position) {
            return lockList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                // A new row gets a ViewHolder with its four views looked up once. Recycled rows
                // reuse the holder stored in their tag.
                convertView = View.inflate(ScanLockActivity.this, R.layout.item_scan_lock, null);
                viewHolder = new ViewHolder();
                viewHolder.cardView = (CardView) convertView.findViewById(R.id.root_card_view);
                viewHolder.cardView.setOnClickListener(this);
                viewHolder.remarkView = (TextView) convertView.findViewById(R.id.remark_text_view);
                viewHolder.snView = (TextView) convertView.findViewById(R.id.sn_text_view);
                viewHolder.rssiView = (TextView) convertView.findViewById(R.id.rssi_text_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Lock lock = lockList.get(position);
            if (lock != null) {
                // The lock is stored on the card, so onClick gets it from the view and does not
                // depend on list positions shifted by the header.
                viewHolder.cardView.setTag(lock);
                viewHolder.remarkView.setText(lock.getRemark());
                String originSn = lock.getShowSn();
                // Reads four characters of the display SN, from index 3 to 6. A display SN shorter
                // than 7 characters throws here.
                String model = originSn.substring(3,7);
                if (model.contains("530")){
                    // String.replace changes every "530" in the whole SN, not just the
                    // four-character window.
                    originSn = originSn.replace("530", "503");
                }else if(model.contains("531")){
                    // The search text includes three trailing spaces, so the swap to "503-NB"
                    // happens only if "531" is followed by exactly those spaces; otherwise the SN
                    // shows unchanged. The 532–534 branches work the same way.
                    originSn = originSn.replace("531   ", "503-NB");
                }else if(model.contains("532")){
                    originSn = originSn.replace("532   ", "503-NT");
                }else if(model.contains("533")){
                    originSn = originSn.replace("533   ", "503-NM");
                }else if(model.contains("534")){
                    originSn = originSn.replace("534   ", "503-NU");
                }
                else if(model.contains("C30")){
                    // Both C30 and C32 are shown as C3.
                    originSn = originSn.replace("C30","C3");
                }
                else if(model.contains("C32")){
                    originSn = originSn.replace("C32","C3");
                }


                viewHolder.snView.setText(originSn);
                // Concatenating with "" turns the RSSI into text, so setText does not treat it as
                // a string resource id.
                viewHolder.rssiView.setText("" + lock.getRssi());
            }

            return convertView;
        }

        class ViewHolder {
            CardView cardView;
            TextView remarkView;
            TextView snView;
            TextView rssiView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root_card_view:
                    Object object = v.getTag();
                    if (object instanceof Lock) {
                        Lock lock = (Lock) object;
                        // The scan is stopped before opening AddLockActivity, so results stop
                        // arriving once a lock is picked.
                        bluetoothAdapter.stopLeScan(scanCallback);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EXTRA_LOCK", lock);
                        openActivity(AddLockActivity.class, bundle);
                        finish();
                    }
                    break;
            }
        }
    }


}
