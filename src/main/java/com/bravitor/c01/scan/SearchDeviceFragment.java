/*
 * Scan screen that finds nearby locks over Bluetooth LE and Wi-Fi. Between onStart and onStop it
 * runs an LE scan whose callback feeds addBleDevice and addWifiDevice, polls the system's Wi-Fi
 * scan results every 2.5 s through ScanHandler, and listens for Bluetooth switching on. Each list
 * drives a button that stays invisible while empty, appears without a count for one lock and with
 * a count for more; a tap hands that list on through EventBus. scanHandler must exist before
 * onStart, which uses it unchecked.
 */
package com.bravitor.c01.scan;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.ble.BleUtils;
import com.bravitor.c01.event.IntHolder;
import com.bravitor.c01.event.LockListHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchDeviceFragment extends FragmentBase implements View.OnClickListener {
    ImageView refreshIcon;
    ObjectAnimator rotateAnimator;

    TextView bleCountView;
    TextView bleLabel;
    private TextView wifiLabel;

    private TextView wifiCountView;
    /**
     * Created in initData, which runs from onActivityCreated before onStart; BLE count updates are
     * also posted through it.
     */
    private ScanHandler scanHandler;

    private final String tag = "SearchDeviceFragment";
    /**
     * Null on devices without Bluetooth; each use checks it.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Deduplication in addBleDevice relies on Lock.equals, since ArrayList.contains and indexOf
     * compare with equals.
     */
    ArrayList<Lock> bleLocks = new ArrayList<>();
    private ArrayList<Lock> wifiLocks = new ArrayList<>();
    /**
     * Scratch buffer handed to SnCodec.parseBroadcast for every advertisement, so it is shared
     * across callbacks.
     */
    byte[] scanBuffer = new byte[16];
    private BluetoothAdapter.LeScanCallback scanCallback = new BleScanCallback(this);
    private BroadcastReceiver bluetoothReceiver = new BluetoothStateReceiver(this);
    WifiManager wifiManager;

    View bleContainer;
    private View wifiContainer;
    /**
     * Both a button and its label open a list: a plain IntHolder with 0 for BLE or 1 for Wi-Fi,
     * then a sticky LockListHolder with the matching list, which EventBus keeps so a subscriber
     * registering later still receives it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v3BleBtn:
            case R.id.v3ScanBleText: {
                EventBus.getDefault().post(new IntHolder(0));
                LockListHolder scanEvent = new LockListHolder(0);
                scanEvent.setLocks(bleLocks);
                EventBus.getDefault().postSticky(scanEvent);
                break;
            }
            case R.id.v3ScanWifiBtn:
            case R.id.v3ScanWifiText: {
                EventBus.getDefault().post(new IntHolder(1));
                LockListHolder scanEvent = new LockListHolder(1);
                scanEvent.setLocks(wifiLocks);
                EventBus.getDefault().postSticky(scanEvent);
                break;
            }
            case R.id.ivBack:
                // Requires a listener set through setListener; FragmentBase clears it on detach.
                listener.onCallback();
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (rotateAnimator != null) {
            // The animator repeats infinitely, so it is cancelled here rather than left running.
            rotateAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the LE scan, runs the first Wi-Fi poll at once, then registers the state
        // receiver; onStop undoes all three, and registration must stay paired because
        // unregistering a receiver that is not registered throws.
        startBleScan();
        scanHandler.sendEmptyMessage(1100);
        activity.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        scanHandler.removeMessages(1100);
        activity.unregisterReceiver(bluetoothReceiver);
    }

    private boolean isWifiEnabled() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.isWifiEnabled();
    }

    final void startBleScan() {
        // Does nothing while Bluetooth is off; BluetoothStateReceiver calls this again when the
        // adapter turns on.
        if (BleUtils.isBluetoothEnabled() && bluetoothAdapter != null) {
            Logger2.warn("Start scanning");
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }



    /**
     * Inner class bound to the looper of the thread running initData. Message 1100 polls Wi-Fi and
     * re-sends itself 2500 ms later, so polls run at 0, 2.5, 5 s and so on until onStop removes
     * it.
     */
    private class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100: {
                    scanWifi();
                    scanHandler.sendEmptyMessageDelayed(1100, 2500);
                    break;
                }
            }
        }
    }

    @Override
    public void initData() {
        // Starts classic Bluetooth discovery once, separate from the LE scan begun in onStart.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
        scanHandler = new ScanHandler();
        // The spin starts 200 ms later, when the view built by createContentView already exists.
        scanHandler.postDelayed(new RotateRunnable(this), 200);
    }

    @Override
    public View createContentView() {

        View view = View.inflate(activity, R.layout.fragment_search_device, null);
        refreshIcon = view.findViewById(R.id.ivRefresh);
        bleContainer = view.findViewById(R.id.v3BleBtn);
        bleContainer.setOnClickListener(this);
        bleLabel = view.findViewById(R.id.v3ScanBleText);
        bleCountView = view.findViewById(R.id.v3BleCount);
        bleCountView.bringToFront();
        // Buttons, labels and counts start INVISIBLE, keeping their layout space, until a lock is
        // found.
        bleContainer.setVisibility(View.INVISIBLE);
        bleLabel.setVisibility(View.INVISIBLE);
        bleCountView.setVisibility(View.INVISIBLE);

        wifiContainer = view.findViewById(R.id.v3ScanWifiBtn);
        wifiContainer.setOnClickListener(this);
        wifiLabel = view.findViewById(R.id.v3ScanWifiText);
        wifiCountView = view.findViewById(R.id.v3WifiCount);
        wifiCountView.bringToFront();
        wifiContainer.setVisibility(View.INVISIBLE);
        wifiLabel.setVisibility(View.INVISIBLE);
        wifiCountView.setVisibility(View.INVISIBLE);
        View ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        return view;
    }

    public void scanWifi() {
        // Skipped entirely while Wi-Fi is off, leaving the list and views as they were.
        if (!isWifiEnabled()) {
            return;
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // getScanResults returns the latest results the system already holds; no new scan is
        // requested here.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null && scanResults.size() > 0) {
            Logger2.info("SSID size: " + scanResults.size());
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                // Only SSIDs of exactly 32 hex characters are treated as serials, so a
                // 31-character or non-hex name is skipped. Unlike the BLE path, spaces are not
                // removed from the slice taken next.
                if (!scanResult.SSID.isEmpty() && scanResult.SSID.length() == 32 && scanResult.SSID.matches("^[A-Fa-f0-9]+$")) {
                    Lock lock = new Lock();
                    lock.setSn(scanResult.SSID);
                    String sn_mode = lock.getShowSn().substring(3, 7);
                    // Only CT1 and CT2 are kept. A lock already listed only has its signal level
                    // updated; a new one gets device type 1, model and remark before being added.
                    if (sn_mode.contains("CT1") || sn_mode.contains("CT2")) {
                        if (wifiLocks.contains(lock)) {
                            int index = wifiLocks.indexOf(lock);
                            wifiLocks.get(index).setRssi(scanResult.level);
                        } else {
                            lock.setDevice_type(1);
                            if (sn_mode.contains("CT1")) {
                                lock.setModel("CT1");
                                lock.setRemark("YD CT1");
                            } else if (sn_mode.contains("CT2")) {
                                lock.setModel("CT2");
                                lock.setRemark("YD CT2");
                            }
                            lock.setRssi(scanResult.level);
                            wifiLocks.add(lock);
                        }
                    }
                }
            }
            // One lock shows the button and label without a count; more add the count, so three
            // locks show "3".
            if (wifiLocks.size() == 1) {
                wifiContainer.setVisibility(View.VISIBLE);
                wifiLabel.setVisibility(View.VISIBLE);
                wifiCountView.setVisibility(View.INVISIBLE);
            } else if (wifiLocks.size() > 1) {
                wifiContainer.setVisibility(View.VISIBLE);
                wifiLabel.setVisibility(View.VISIBLE);
                wifiCountView.setVisibility(View.VISIBLE);
                wifiCountView.setText(String.valueOf(wifiLocks.size()));
            }
        }
        // Also reached when there are no scan results, hiding the Wi-Fi controls while the list is
        // empty.
        if (wifiLocks.size() <= 0) {
            wifiContainer.setVisibility(View.INVISIBLE);
            wifiLabel.setVisibility(View.INVISIBLE);
            wifiCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from the LE scan callback. A duplicate only refreshes the stored rssi; the view
     * update is posted to scanHandler rather than made here, and is skipped before initData has
     * created it.
     */
    final void addBleDevice(Lock lock) {
        if (bleLocks.contains(lock)) {
            int index = bleLocks.indexOf(lock);
            bleLocks.get(index).setRssi(lock.getRssi());
        } else {
            bleLocks.add(lock);
        }
        if (scanHandler != null) {
            scanHandler.post(new UpdateCountRunnable(this));
        }
    }

    void addWifiDevice(Lock lock) {
        // Unlike addBleDevice, this changes the views directly; new entries get device type 1 and
        // a CT1 or CT2 remark, so the caller must have set the model.
        if (wifiLocks.contains(lock)) {
            int index = wifiLocks.indexOf(lock);
            wifiLocks.get(index).setRssi(lock.getRssi());
        } else {
            lock.setDevice_type(1);
            if (lock.getModel().equals("CT1")) {
                lock.setRemark("YD CT1");
            } else if (lock.getModel().equals("CT2")) {
                lock.setRemark("YD CT2");
            }
            wifiLocks.add(lock);
        }
        if (wifiLocks.size() == 1) {
            wifiContainer.setVisibility(View.VISIBLE);
            wifiLabel.setVisibility(View.VISIBLE);
            wifiCountView.setVisibility(View.INVISIBLE);
        } else if (wifiLocks.size() > 1) {
            wifiContainer.setVisibility(View.VISIBLE);
            wifiLabel.setVisibility(View.VISIBLE);
            wifiCountView.setVisibility(View.VISIBLE);
            wifiCountView.setText(String.valueOf(wifiLocks.size()));
        }
        if (wifiLocks.size() <= 0) {
            wifiContainer.setVisibility(View.INVISIBLE);
            wifiLabel.setVisibility(View.INVISIBLE);
            wifiCountView.setVisibility(View.INVISIBLE);
        }
    }
}
