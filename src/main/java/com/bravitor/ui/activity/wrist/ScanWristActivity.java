/*
 * Scans for Bluetooth LE wrist devices while the screen is visible and collects each distinct
 * device in foundWrists, refreshing the signal of devices already seen. Scanning starts in
 * onResume and is stopped in onStop and onDestroy. Opening the list hands the collected wrists to
 * WristListActivity as a sticky EventBus event, together with the lock in a bundle. When a wrist
 * is chosen there, the WristSelectedEvent it posts finishes this screen.
 */
package com.bravitor.ui.activity.wrist;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.WristListHolder;
import com.bravitor.c01.event.WristSelectedEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 扫描查找新的手环
 */

public class ScanWristActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth, which is why every scan start
	 * and stop checks it first.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	ObjectAnimator radarAnimator;
	private ScanHandler scanHandler = new ScanHandler(this);

	ImageView scanIcon;
	View startButton;
	TextView tipText;
	TextView hintText;

	Lock lock;
	/**
	 * A Vector, and addOrUpdateWrist is synchronized, so scan results can be added while the list
	 * is handed out or iterated.
	 */
	List<Wrist> foundWrists = new Vector<>();

	@Override
	public boolean hasTitleBar() {
		return true;
	}

	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.scan_wrist_activity, null);
	}

	/**
	 * Scanning starts only when Bluetooth is enabled and an adapter exists; otherwise nothing
	 * happens until the next onResume.
	 */
	private void startScan() {
		if (BleUtils.isBluetoothEnabled()) {
			if (bluetoothAdapter != null) {
				Logger2.warn("Start scanning");
				bluetoothAdapter.startLeScan(scanCallback);
			}
		}
	}

	@Override
	public void initView(View savedInstanceState) {

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			lock = (Lock) extra.getSerializable("EXTRA_LOCK");
		}

		TitleBar titleBar = initTitleBar();
		titleBar.setTitle(R.string.scan_wrist_title);
		titleBar.setStyle(1);

		// The views are looked up on the View passed in as savedInstanceState.
		scanIcon = (ImageView) savedInstanceState.findViewById(R.id.radar_icon);
		startButton = savedInstanceState.findViewById(R.id.start_button);
		startButton.setOnClickListener(this);
		tipText = (TextView) savedInstanceState.findViewById(R.id.last_found_tip);
		hintText = (TextView) savedInstanceState.findViewById(R.id.hint_text);
		startButton.setVisibility(View.INVISIBLE);
		tipText.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);


		Handler handler = new Handler();
		handler.postDelayed(new RotateSpinnerRunnable(this), 200);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.start_button:
			case R.id.last_found_tip:
				// 将数据传出去
				WristListHolder holder = new WristListHolder();
				holder.setWrists(foundWrists);
				// Posted sticky so that WristListActivity, created after this post, still receives
				// it when it registers; the holder carries the live foundWrists list, not a copy.
				EventBus.getDefault().postSticky(holder);
				// 打开列表
				Bundle bundle = new Bundle();
				bundle.putSerializable("EXTRA_LOCK", lock);
				openActivity(WristListActivity.class, bundle);
				break;
		}
	}

	@Override
	public void onDestroy() {
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		// Passing null removes every pending callback and message on scanHandler, including queued
		// ScanCountUpdater posts.
		scanHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(WristSelectedEvent event) {
		// WristListActivity posts this event when the user taps a wrist, so the scan screen closes
		// behind the add screen.
		finish();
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
			lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startScan();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}


	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the looper of the thread that builds the activity.
	 */
	private class ScanHandler extends Handler {

		private final WeakReference<ScanWristActivity> activityRef;

		public ScanHandler(ScanWristActivity activity) {
			super();
			this.activityRef = new WeakReference<>(activity);
		}
	}

	/**
	 * 将蓝牙扫描到的wrist添加到集合中，连续更新。
	 */
	synchronized void addOrUpdateWrist(Wrist wrist) {
		// Matching is by device_id. For example, a second result for a known device_id with signal
		// -70 only overwrites that entry's signal and adds no new entry.
		boolean hasFound = false;
		if (foundWrists != null) {
			for (Wrist foundWrist : foundWrists) {
				// 查找已经存在wrist
				if (wrist.getDevice_id().equals(foundWrist.getDevice_id())) {
					foundWrist.setSignal(wrist.getSignal());
					hasFound = true;
					break;
				}
			}
		}
		if (!hasFound) {
			foundWrists.add(wrist);
		}

		if (scanHandler != null) {
			// Every call queues a new ScanCountUpdater 100 ms later, one per scan result.
			scanHandler.postDelayed(new ScanCountUpdater(this), 100);
		}
	}

	/**
	 * The same instance must go to startLeScan and stopLeScan for the stop to take effect.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new WristScanCallback(this);
}
