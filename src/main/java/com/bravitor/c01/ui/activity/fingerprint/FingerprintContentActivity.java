/*
 * Shows one fingerprint of a lock and lets the user edit its remark or delete it; the Lock and the
 * Fingerprint arrive as serializable extras. Deletion goes over Bluetooth first: deleteFingerprint
 * posts message 46 to ContentHandler when the device is connected, or 0 to scan for the lock when
 * it is not, and 46 sends the set-fingerprint command. When the lock reports success (message 47,
 * or 48 with result 2), the fingerprint is removed from the local database and a
 * FingerprintChangedEvent is posted so the list screen reloads. The server copy is then deleted
 * and the screen closes. Additions go to the server as JSON built by buildFingerprintJson.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.SetFingerprintCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.FingerprintChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintContentActivity extends BaseActivity implements View.OnClickListener {
	Lock lock;
	Fingerprint fingerprint;
	/**
	 * Receives this screen's Bluetooth steps as message codes: 0 scans, 30 reports the time as
	 * set, 46 sends the delete, and 47 and 48 carry delete results.
	 */
	ContentHandler handler = new ContentHandler(this);
	private BleDevice device;
	private EditText remarkInput;
	/** 保存备注 */
	private Button saveButton;
	private View deleteLayout;
	private User user;
	/**
	 * initDevice installs this on the device, so device events reach this screen until another
	 * screen installs its own callback.
	 */
	private AbsBleCallback bleCallback = new FingerprintContentBleCallback(this, this);

	/**
	 * The delete command is only sent when connected; an unconnected device first scans for the
	 * lock.
	 */
	final void deleteFingerprint() {
		if(device.isConnected()){
			handler.sendEmptyMessage(46);
		}else{
			// not connected: scan for the lock first
			handler.sendEmptyMessage(0);
		}
	}

	private void initDevice() {
		device = BaseApplication.getDevice();
		device.setCallback(bleCallback);
	}
	
	private void showDeleteDialog() {
		if(isFinishing()) return;
		CustomDialogBuilder builder = new CustomDialogBuilder(this);
		builder.create();
		builder.hideView(1);
		builder.setTitle(R.string.notice);
		// TU1 and E20 locks whose double_check is "1" get a different warning than a plain
		// fingerprint deletion; Cancel only closes the dialog.
		if(("TU1".equals(lock.getModel())||"E20".equals(lock.getModel()))&&"1".equals(lock.getDouble_check()))
			builder.setMessage(R.string.reset_double_open_hint);
         else
			builder.setMessage(R.string.fingerprint_delete_hint);
		builder.setPositiveButton(R.string.ok, new FingerprintContentClickListener(this));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	public void initView(View view) {
		// user comes from the lock, so it stays null when the lock has no user, and message 46
		// then skips the Bluetooth command.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lock = (Lock) extras.getSerializable("EXTRA_LOCK");
			if (lock != null) {
				user = lock.getUser();
			}
			fingerprint = (Fingerprint) extras.getSerializable("EXTRA_FINGER");
		}
		initDevice();
		TitleBar titleBar = initTitleBar();
		titleBar.setTitle(R.string.fingerprint);
		deleteLayout = findViewById(R.id.fingerprint_delete_layout);
		remarkInput = (EditText) findViewById(R.id.input);
		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		findViewById(R.id.fingerprint_delete_text).setOnClickListener(this);
		CheckBox checkBox = (CheckBox) findViewById(R.id.check_box);
		// TU1 locks get a read-only screen that offers neither deletion nor remark saving.
		if("TU1".equals(lock.getModel())){
			deleteLayout.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}
		if (fingerprint != null) {
			remarkInput.setText(fingerprint.getRemark());
			remarkInput.setSelection(remarkInput.getText().length());
			// push_type picks the checkbox label: 1 gives free_region and 2 gives free_notice,
			// while any other value, e.g. 0, hides the box.
			int pushType = fingerprint.getPush_type();
			switch (pushType) {
			case 1:
				checkBox.setText(R.string.free_region);
				break;
			case 2:
				checkBox.setText(R.string.free_notice);
				break;
			default:
				checkBox.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			showRemarkDialog(remarkInput.getText().toString().trim());
			break;
		case R.id.fingerprint_delete_text:
			showDeleteDialog();
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores what onSaveInstanceState stored and derives user from the lock again, as
		// initView does.
		if (savedInstanceState != null) {
			lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
			if (lock != null) {
				user = lock.getUser();
			}
			fingerprint = (Fingerprint) savedInstanceState.getSerializable("EXTRA_FINGER");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("EXTRA_LOCK", lock);
		outState.putSerializable("EXTRA_FINGER", fingerprint);
	}

	/**
	 * The loading dialog shown here is not dismissed in this method; SaveFingerprintCallback
	 * receives the server reply.
	 */
	void addOnServer(Fingerprint fingerprint) {
		showLoadingDialog();
		String body = buildFingerprintJson(fingerprint);
		HttpClient.post("/app/lock/finger/add", UserSession.getToken(), body,
				new SaveFingerprintCallback(this, this));
	}

	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.fragment_fingerprint_content, null);
	}

	private String buildFingerprintJson(Fingerprint fingerprint) {
		JSONObject jo = new JSONObject();
		String userId;
		User lockUser = lock.getUser();
		// Users below level 2 send the lock's uid, and level 2 and above send their own. Message
		// 46 uses the same rule for the BLE command. Without a user the signed-in uid is sent, the
		// one the fingerprint list is fetched with.
		if (lockUser == null) {
			userId = UserSession.getUserId();
		} else if (lockUser.getLevel() < 2) {
			userId = lock.getUid();
		} else {
			userId = lockUser.getUid();
		}
		String json;
		try {
			jo.put("sn", lock.getSn());
			jo.put("uid", userId);
			jo.put("finger_id", fingerprint.getFinger_id());
			jo.put("remark", fingerprint.getRemark());
			jo.put("push_type", fingerprint.getPush_type());
			json = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			json = "";
		}
		return json;
	}

	private void showRemarkDialog(String remark) {
		CustomDialogBuilder builder = new CustomDialogBuilder(this);
		builder.create();
		builder.setTitle(R.string.modify_remark);
		// The edit field is prefilled with the current remark, with the cursor at its end;
		// RemarkSaveClickListener receives that field.
		builder.hideView(0);
		EditText edit = builder.getEditText();
		edit.setText(remark);
		edit.setSelection(remark.length());
		builder.setPositiveButton(R.string.save, new RemarkSaveClickListener(this, edit));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Requests the lock's voice list by sn and lock uid and hands the fingerprint to
	 * FetchVoicesCallback.
	 */
	void fetchVoices(Fingerprint fin) {
		String url = "/app/voice/get/" + lock.getSn() + "/" + lock.getUid();
		HttpClient.get(url, UserSession.getToken(), new FetchVoicesCallback(this, this, fin));
	}
	
	private void deleteOnServer(Fingerprint fingerprint) {
		// The sn and finger_id in the path identify the fingerprint; the body is empty.
		String url = "/app/lock/finger/delete/" + lock.getSn() + "/" + fingerprint.getFinger_id();
		HttpClient.post(url, UserSession.getToken(), "", new DeleteFingerprintCallback(this, this,
				fingerprint));
	}
	
	class ContentHandler extends Handler {
		private WeakReference<FingerprintContentActivity> activityRef;
		public ContentHandler(FingerprintContentActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// scan for the lock
				// Restarts bleCallback's timer, then scans for this lock.
				if(bleCallback != null){
					bleCallback.restartTimer();
				}
					device.startScanForLock(lock);
				break;
			default:
				break;
			case 30://设置时间
				dismissLoadingDialog();
				SetNetworkTimeCommand timeCmd = (SetNetworkTimeCommand) msg.obj;
				showToastById(R.string.time_setting_success);
				break;
			case 46:// delete the fingerprint on the lock
				showLoadingDialogWithText(R.string.lock_setting);
				if (bleCallback != null) {
					bleCallback.restartTimer();
				}
				// Without a user no command goes out; message 48 with no object is then handled as
				// a timeout.
				if (user == null) {
					Logger2.error("When deleting a fingerprint,extra_user=null");
					sendEmptyMessage(48);
				} else {
					// Example: a user of level 1 sends lock.getUid(), and a user of level 2 or
					// higher sends user.getUid().
					BleCommands.setFingerprint(0,
							user.getLevel() < 2 ? lock.getUid() : user.getUid(), 0,
							fingerprint.getFinger_id(), 0, null);
				}
				break;
			// Does the same cleanup as result 2 of message 48, but without dismissing the loading
			// dialog.
			case 47:// fingerprint deleted on the lock
				DBHelper.getInstance().deleteFingerprint(fingerprint);
				showToastById(R.string.fingerprint_delete_success);
				EventBus.getDefault().post(new FingerprintChangedEvent());
				deleteOnServer(fingerprint);
				FingerprintContentActivity.this.finish();
				break;
			// Result 2 means the lock removed the fingerprint; other results are mapped to a
			// message by SetFingerprintCommand.getMessageResId, and a missing command object shows
			// time_out.
			case 48:// response of the delete command
				dismissLoadingDialog();
				SetFingerprintCommand cmd = (SetFingerprintCommand) msg.obj;
				if (cmd != null) {
					int result = cmd.getResult();
					if (result == 2) {//如果蓝牙指令删除指纹成功，同时删除本地和服务器上的指纹
						DBHelper.getInstance().deleteFingerprint(fingerprint);
						showToastById(R.string.fingerprint_delete_success);
						EventBus.getDefault().post(new FingerprintChangedEvent());
						deleteOnServer(fingerprint);
						FingerprintContentActivity.this.finish();
					} else {
						int msgId = SetFingerprintCommand.getMessageResId(result);
						showToastById(msgId);
					}
				} else {
					showToastById(R.string.time_out);
				}
				break;
			}
		}
	}

	@Override
	public boolean hasTitleBar() {
		return true;
	}
}
