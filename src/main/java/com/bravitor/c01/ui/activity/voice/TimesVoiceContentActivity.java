/*
 * Shows one voice entry of a lock, with its name and fingerprint remark, and deletes it in two
 * stages: first on the lock over Bluetooth, then on the server. The delete button opens a confirm
 * dialog through getContentView. ActivityHandler carries the steps by message code: it scans for
 * the lock (0), sends the BLE delete command (98), posts the server delete (99), or reports a
 * failed command (100, 5). The lock and the entry come from the intent extras and are kept across
 * state saves under the same keys.
 */
package com.bravitor.c01.ui.activity.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SettingsCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

public class TimesVoiceContentActivity extends BaseActivity implements View.OnClickListener {
	private VoiceInfo voiceInfo;
	Lock lock;
	private TextView remarkView;
	private TitleBar titleBar;
	private TextView nameView;
	private Button deleteButton;

	/**
	 * Handler bound to the thread that creates the activity. It runs each step of the delete flow
	 * by message code.
	 */
	ActivityHandler handler = new ActivityHandler(this);
	private BleDevice device;
	/**
	 * Takes the device object held by the application and points its callbacks at this screen's
	 * listener. initView calls it after the views are wired.
	 */
	private void initDevice() {
		device = BaseApplication.getDevice();
		device.setCallback(deviceListener);
	}

	private AbsBleCallback deviceListener = new TimesVoiceCommandCallback(this, this);

	/**
	 * Needs Bluetooth on and location ready; otherwise it shows a toast and stops. A connected
	 * device goes straight to the delete command (98); otherwise a scan starts first (0).
	 */
	final void checkAndDelete() {
		if (!BleUtils.isBluetoothEnabled()) {
			showToastById(R.string.alert_open_bluetooth);
			return;
		}
		if (!LocationUtil.isLocationReady()) {
			showToastById(R.string.toast_open_location_permission);
			return;
		}

		if (device.isConnected()) {
			handler.sendEmptyMessage(98);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	class ActivityHandler extends Handler {
		private WeakReference<TimesVoiceContentActivity> activityRef;

		public ActivityHandler(TimesVoiceContentActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops if the referenced activity is no longer reachable.
			TimesVoiceContentActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}

			switch (msg.what) {
				// Failed command: stops the timer, closes the loading dialog and reports that the
				// voice was not deleted.
				case 100: {
					if (null != deviceListener) {
						deviceListener.cancelTimer();
					}
					dismissLoadingDialog();
					BaseCommand command = (SettingsCommand) msg.obj;
					if (null != command) {
						command.getResult();
					}

					showToastById(R.string.toast_delete_voice_failed);

					break;
				}
				case 5: {
					if (null != deviceListener) {
						deviceListener.cancelTimer();
					}
					dismissLoadingDialog();

					SetNetworkTimeCommand command = (SetNetworkTimeCommand) msg.obj;

					showToastById(R.string.toast_set_time_failed);
					break;
				}
				// The timer is restarted before the scan starts, so the scan runs under a fresh
				// timeout.
				case 0: {//搜索蓝牙设备.
					if (null != deviceListener) {
						deviceListener.restartTimer();
					}

					device.startScanForLock(lock);
					break;
				}
				// Shows the progress dialog, restarts the timer and sends the delete for this
				// entry's voice_id. voiceInfo must be non-null here.
				case 98: {
					showLoadingDialogWithText(R.string.delete_voice);

					if (null != deviceListener) {
						deviceListener.restartTimer();
					}

					BleCommands.sendDeleteVoice(3, voiceInfo.getVoice_id());
					break;
				}
				// Ends the BLE stage by cancelling the timer, then removes the entry on the
				// server.
				case 99: {
					if (null != deviceListener) {
						deviceListener.cancelTimer();
					}
					deleteVoice(voiceInfo);
					break;
				}
			}
		}
	}

	@Override
	public void initView(View view) {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
			if (null == lock) {
				finish();
				return;
			}
			voiceInfo = (VoiceInfo) bundle.getSerializable("EXTRA_VOICEINFO");
		}

		titleBar = initTitleBar();
		remarkView = (TextView) findViewById(R.id.tv_item_finger_remark);

		titleBar.setTitle(R.string.times_voice_title);
		nameView = (TextView) findViewById(R.id.cycle_name_content);
		if (null != voiceInfo) {
			nameView.setText(voiceInfo.getVoice_name());
			remarkView.setText(voiceInfo.getFinger_remark());
		}
		deleteButton = (Button) findViewById(R.id.btn_delete_voice);
		deleteButton.setOnClickListener(this);
		initDevice();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The button only asks for confirmation; nothing is deleted here.
			case R.id.btn_delete_voice: {
				getContentView();
				break;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
			voiceInfo = (VoiceInfo) savedInstanceState.getSerializable("EXTRA_VOICEINFO");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("EXTRA_LOCK", lock);
		outState.putSerializable("EXTRA_VOICEINFO", voiceInfo);
	}

	/**
	 * Skipped while finishing, so no dialog is shown on a closing screen. Cancel has no listener
	 * and only closes the dialog.
	 */
	public void getContentView() {
		if (isFinishing()) {
			return;
		}
		CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(
				this);
		dialogBuilder.create();
		dialogBuilder.hideView(1);
		dialogBuilder.setTitle(R.string.alert);
		dialogBuilder.setMessage(R.string.alert_delete_voiceinfo);
		dialogBuilder.setPositiveButton(R.string.ok,
				new TimesVoiceButtonListener(this));
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.show();

	}

	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.content_delete_voice, null);
	}

	/**
	 * Posts an empty body to the delete endpoint for the entry's server id (getId, not the
	 * voice_id sent to the lock). TimesVoiceDeleteCallback handles the reply.
	 */
	private void deleteVoice(final VoiceInfo voiceInfo) {
		if (null == voiceInfo) {
			Logger2.error("When deleting speech, null == voiceInfo");
			return;
		}
		String url = "/app/voice/delete/" + voiceInfo.getId();
		HttpClient.post(url, UserSession.getToken(), "",
				new TimesVoiceDeleteCallback(this, this, voiceInfo));
	}

	@Override
	public boolean hasTitleBar() {
		return true;
	}
}
