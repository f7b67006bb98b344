/*
 * Lists the fingerprints stored locally for the signed-in user and one lock, and lets the user
 * sync them from the lock, open one for editing or delete one. Sync and delete both run over
 * Bluetooth through ManagerHandler, and an unconnected device first scans (message 0). In a sync,
 * message 34 asks the lock for its fingerprints, each one arrives as message 35 and is collected
 * in syncedFingerprints, and after the one with fingerprint id 0 the server list is fetched. A
 * delete sends message 46, and the results arrive as 47 or 48 and remove the record locally; on 47
 * it is also removed from the server.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.adapter.ListDataAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.command.FingerprintCommand;
import com.bravitor.c01.c.command.SetFingerprintCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.FingerprintChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseListViewActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintManagerActivity extends BaseListViewActivity implements View.OnClickListener {
	private TitleBar titleBar;
	Lock lock;
	private Button addButton;
	/**
	 * fingerprints is the list handed to the adapter, and loadFingerprints refills this same
	 * instance; syncedFingerprints collects the records received during a sync.
	 */
	ArrayList<Fingerprint> fingerprints;
	ArrayList<Fingerprint> syncedFingerprints;
	ManagerHandler handler = new ManagerHandler(this);
	//The value of 1 is to synchronize fingerprints, and the value of 2 is to delete fingerprints
	int pendingAction;
	private BleDevice device;
	private Fingerprint selectedFingerprint;
	private User user;

	private AbsBleCallback bleCallback = new FingerprintManagerBleCallback(this, this);


	/**
	 * Queries by signed-in user id and lock sn; the list object is kept and refilled, so the
	 * adapter's reference stays current, and a null query result leaves it empty.
	 */
	final void loadFingerprints() {
		List<Fingerprint> list = DBHelper.getInstance().queryFingerprints(UserSession.getUserId(),//用户ID
						lock.getSn());
		if (fingerprints == null) {
			fingerprints = new ArrayList<Fingerprint>();
		} else {
			fingerprints.clear();
		}
		if (list != null) {
			fingerprints.addAll(list);
		}
	}
	
	/**
	 * 同步指纹列表
	 */
	private void syncFingerprints() {
		// Without network the sync stops here, since it ends with a server request.
		if (!NetworkUtils.isNetworkAvailable()) {
			showNoNetwork();
			return;
		}
		pendingAction = 1;
		if (bleCallback != null) {
			bleCallback.restartTimer();
		}
		if (device.isConnected()) {
			handler.sendEmptyMessage(34);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private void initDevice() {
		device = BaseApplication.getDevice();
		device.setCallback(bleCallback);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_sync:
			syncFingerprints();
			break;
		}
	}

	/**
	 * Cancels bleCallback's timer once the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bleCallback != null) {
			bleCallback.cancelTimer();
		}
	}

	/**
	 * FingerprintContentActivity posts this after a deletion; the local list is reloaded into the
	 * adapter.
	 */
	@Subscribe
	public void onEvent(FingerprintChangedEvent event) {
		loadFingerprints();
		adapter.setItems(fingerprints);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
			if (lock != null) {
				user = lock.getUser();
			}
		}
	}

	/**
	 * Installs this screen's callback again, because FingerprintContentActivity, opened from a
	 * row, installs its own on the device from BaseApplication.getDevice(); pendingAction is also
	 * cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		device.setCallback(bleCallback);
		pendingAction = 0;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("EXTRA_LOCK", lock);
	}

	/**
	 * Skipped while the activity is finishing; DeleteConfirmListener gets the fingerprint of the
	 * tapped row.
	 */
	private void confirmDelete(Fingerprint fp) {
		if(isFinishing()) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.fingerprint_delete_hint);
		builder.setPositiveButton(R.string.ok, new DeleteConfirmListener(this, fp));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Called from message 47 after the lock confirms a deletion.
	 */
	private void deleteOnServer(Fingerprint fingerprint) {
		String url = "/app/lock/finger/delete/" + lock.getSn() + "/" + fingerprint.getFinger_id();
		HttpClient.post(url, UserSession.getToken(), "",
				new FingerprintManagerRequestCallback(this, this));
	}

	@Override
	public boolean hasTitleBar() {
		return true;
	}

	@Override
	protected boolean isHeaderVisible() {
		return true;
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.fingerprint_empty_hint;
	}

	/**
	 * Reads the lock from the extras and derives user from it, installs the Bluetooth callback and
	 * sets up the title bar, whose right button starts adding a fingerprint. The local list is
	 * then shown.
	 */
	@Override
	protected void initContent(View view) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lock = (Lock) extras.getSerializable("EXTRA_LOCK");
			if (lock != null) {
				user = lock.getUser();
			}
		}
		initDevice();
		titleBar = initTitleBar();
		titleBar.setTitle(R.string.title_fingerprint);
		titleBar.setStyle(1);
		titleBar.setRightType(2);
		titleBar.setRightOnClickListener(new AddFingerprintClickListener(this));
		addButton = (Button) findViewById(R.id.btn_sync);
		addButton.setText(R.string.sync_fingerprint);
		addButton.setOnClickListener(this);

		adapter = new FingerprintAdapter();
		listView.setAdapter(adapter);
		loadFingerprints();
		adapter.setItems(fingerprints);
	}
	
	/**
	 * Gets the fingerprint list of the lock from the server.
	 */
	private void fetchFingerprints(ArrayList<Fingerprint> list) {
		// Example: with no lock user the signed-in uid is used; a level 1 user gives
		// lock.getUid(), and a level 3 user gives lockUser.getUid().
		User lockUser = lock.getUser();
		String userId = null;
		if(lockUser == null){
			userId = UserSession.getUserId();
		}else{
			/**用户等级小于2时,用户ID取值自lock的uid*/
			if (lockUser.getLevel() < 2) {
				userId = lock.getUid();
			} else {
				userId = lockUser.getUid();
			}
		}
		String url = "/app/lock/finger/getlockfinger/" + lock.getSn() + "/" + userId;
		// FetchFingerprintsCallback receives the records collected from the lock along with the
		// server reply.
		HttpClient.get(url, UserSession.getToken(),
				new FetchFingerprintsCallback(this, this, list));
	}
	
	/**
	 * Posts the given fingerprints for this lock to the update endpoint as one JSON body;
	 * ClearListCallback handles the reply.
	 */
	void uploadFingerprints(ArrayList<Fingerprint> list) {
		String url = "/update/lock/finger/" + lock.getSn();
		String body = buildFingerprintListJson(list);
		HttpClient.post(url, UserSession.getToken(), body, new ClearListCallback(this, this));
	}
	
	/**
	 * Remembers the fingerprint for messages 46, 47 and 48, then sends the delete, or scans first
	 * when not connected.
	 */
	void requestDelete(Fingerprint fp) {
		pendingAction = 2;
		selectedFingerprint = fp;
		if (device.isConnected()) {
			handler.sendEmptyMessage(46);
		} else {
			//0 means scanning bluetooth
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Turns one record from the lock into a Fingerprint, with the finger id from
	 * getFingerprintType, the remark from the template string and the push type from the slot,
	 * plus the lock's sn and BLE mac. The timer is restarted for each record; a fingerprint id of
	 * 0 ends the sequence, cancels the timer and passes every collected record to
	 * fetchFingerprints.
	 */
	private void handleFingerprintResult(FingerprintCommand fingerprintCommand) {
		if (fingerprintCommand == null) {
			return;
		}
		if (bleCallback != null) {
			bleCallback.restartTimer();
		}
		Logger2.info("Get fingerprint");
		int fingerId = fingerprintCommand.getFingerprintType();
		DBHelper.getInstance().queryFingerprints(
				UserSession.getUserId(), lock.getSn(), fingerId);
		Fingerprint f = new Fingerprint();
		f.setFinger_id(fingerId);
		f.setUser_id(UserSession.getUserId());
		f.setRemark(fingerprintCommand.getTemplateString());
		f.setPush_type(fingerprintCommand.getSlot());
		f.setSn(lock.getSn());
		f.setMac(lock.getBle_mac());
		// Message 34 created or cleared syncedFingerprints before it sent the sync command.
		syncedFingerprints.add(f);
		Logger2.warn("Lst : 同步指纹备注 : " + fingerprintCommand.getTemplateString());
		int fid = fingerprintCommand.getFingerprintId();
		if (fid == 0) {//A value of 0 indicates the last fingerprint
			if (bleCallback != null) {
				bleCallback.cancelTimer();
			}
			Logger2.info("Last fingerprint!!");
			fetchFingerprints(syncedFingerprints);
		} else {
			if (bleCallback != null) {
				bleCallback.restartTimer();
			}
		}
	}
	
	/**
	 * Example: two fingerprints give {"finger":[{sn,uid,finger_id,remark,push_type},{...}]}, where
	 * every entry has the same uid, taken from the lock when the user's level is below 2. A JSON
	 * failure on one entry still adds that entry, holding whatever was put before the failure.
	 */
	private String buildFingerprintListJson(ArrayList<Fingerprint> fpList) {
		String userId = user.getLevel() < 2 ? lock.getUid() : user.getUid();
		JSONArray ja = new JSONArray();
		//json ={"finger":[{},{},]}
		JSONObject jo;
		JSONObject obj = new JSONObject();
		for (int i = 0; i < fpList.size(); i++) {
			Fingerprint fp = fpList.get(i);
			jo = new JSONObject();
			try {
				jo.put("sn", lock.getSn());
				jo.put("uid", userId);
				jo.put("finger_id", fp.getFinger_id());
				jo.put("remark", fp.getRemark());
				jo.put("push_type", fp.getPush_type());// push_type 同步锁端的归属地推送或通知推送的类型
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(jo);
		}
		try {
			obj.put("finger", ja);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String body = obj.toString();
		Logger2.info("Update fingerprint body:" + body);
		return body;
	}

	class ManagerHandler extends Handler {
		private WeakReference<FingerprintManagerActivity> activityRef;

		public ManagerHandler(FingerprintManagerActivity activity) {
			this.activityRef = new WeakReference<FingerprintManagerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity is gone are dropped.
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			FingerprintManagerActivity activity = activityRef.get();
			switch (msg.what) {
			case 0:// scan for the lock
				if (bleCallback != null) {
					bleCallback.restartTimer();
				}
				device.startScanForLock(activity.lock);
				break;
			default:
				break;
			case 30://设置时间
				dismissLoadingDialog();
				SetNetworkTimeCommand timeCmd = (SetNetworkTimeCommand) msg.obj;
				showToastById(R.string.time_setting_success);
				break;
			case 34:// synchronize the fingerprints from the lock
				if (bleCallback != null) {
					bleCallback.restartTimer();
				}
				// The collection is reset so each sync starts empty; without a user no command
				// goes out, and message 36 with no object shows sync_fail.
				if (activity.syncedFingerprints == null) {
					activity.syncedFingerprints = new ArrayList<Fingerprint>();
				} else {
					activity.syncedFingerprints.clear();
				}
				showLoadingDialogWithText(R.string.sync_item_fingerprint);
				if (activity.user == null) {
					Logger2.error("When synchronizing fingerprints,extra_user=null");
					sendEmptyMessage(36);
				} else {
					if (activity.user.getLevel() < 2) {
						BleCommands.syncFingerprint(activity.lock.getUid());
					} else {
						BleCommands.syncFingerprint(activity.user.getUid());
					}
				}
				break;
			case 35:// one fingerprint received from the lock
				FingerprintCommand fpCmd = (FingerprintCommand) msg.obj;
				if (fpCmd != null) {
					handleFingerprintResult(fpCmd);
				}
				break;
			case 36:// response of the sync command
				FingerprintCommand sCmd = (FingerprintCommand) msg.obj;
				if (sCmd != null) {
					int result = sCmd.getResult();
					// Result 7 clears every local fingerprint of this lock for the signed-in user
					// and refreshes the list; each non-null result then shows its mapped message.
					if (result == 7) {// clears the local fingerprints of this lock
						DBHelper.getInstance().deleteFingerprints(UserSession.getUserId(), activity.lock.getSn());
						loadFingerprints();
						activity.adapter.setItems(activity.fingerprints);
					}
					int msgId = SetFingerprintCommand.getMessageResId(result);
					showToastById(msgId);
				} else {
					showToastById(R.string.sync_fail);
				}
				break;
			case 48:// response of the delete command
				SetFingerprintCommand cmd = (SetFingerprintCommand) msg.obj;
				// Results other than 2 are mapped to a message, and no command object shows
				// time_out.
				if (cmd != null) {
					int result = cmd.getResult();
					if (result == 2) {//如果蓝牙指令删除指纹成功，删除本地的指纹
						DBHelper.getInstance().deleteFingerprint(selectedFingerprint);
						showToastById(R.string.fingerprint_delete_success);
						loadFingerprints();
						adapter.setItems(fingerprints);
					} else {
						int msgId = SetFingerprintCommand.getMessageResId(result);
						showToastById(msgId);
					}
				} else {
					showToastById(R.string.time_out);
				}
				break;
			case 46:// delete the fingerprint on the lock
				showLoadingDialogWithText(R.string.lock_setting);
				if (bleCallback != null) {
					bleCallback.restartTimer();
				}
				// The uid is chosen as for a sync; a missing user goes straight to 48 with no
				// object, which shows as a timeout.
				if (activity.user == null) {
					Logger2.error("When deleting a fingerprint,extra_user=null");
					sendEmptyMessage(48);
				} else {
					BleCommands.setFingerprint(0,
							activity.user.getLevel() < 2 ? activity.lock.getUid() : activity.user.getUid(), 0,
							selectedFingerprint.getFinger_id(), 0, null);
				}
				break;
			case 47:// fingerprint deleted on the lock
				// The lock confirmed the deletion, so the local record, the shown list and the
				// server copy are all updated.
				DBHelper.getInstance().deleteFingerprint(selectedFingerprint);
				showToastById(R.string.fingerprint_delete_success);
				loadFingerprints();
				adapter.setItems(fingerprints);
				deleteOnServer(selectedFingerprint);
				break;
			}
		}
	}

	/**
	 * Builds swipeable rows; each row's edit and delete views carry their Fingerprint as a tag and
	 * send clicks to this adapter.
	 */
	private class FingerprintAdapter extends ListDataAdapter implements View.OnClickListener {

		@Override
		public View generateView(int position, ViewGroup parent) {
			View convertView = View.inflate(FingerprintManagerActivity.this,
					R.layout.fragment_fingerprint_manager_item, null);
			SwipeLayout shippingLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
			// Tapping closes an open row, and right swipe is off.
			shippingLayout.setClickToClose(true);
			shippingLayout.setRightSwipeEnabled(false);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Any open row is closed before acting.
			closeAllExcept(null);
			// The Fingerprint comes from the tag set in fillValues.
			Fingerprint fp = (Fingerprint) v.getTag();
			int id = v.getId();
			switch (id) {
			case R.id.dl_check:
				confirmDelete(fp);
				break;
			case R.id.dl_edit:
				// Opens FingerprintContentActivity with the lock and this fingerprint under the
				// keys it reads in initView.
				Bundle bundle = new Bundle();
				bundle.putSerializable("EXTRA_LOCK", lock);
				bundle.putSerializable("EXTRA_FINGER", fp);
				openActivity(FingerprintContentActivity.class, bundle);
				break;
			}
		}

		@Override
		public void fillValues(int position, View concertView) {
			View ckb = concertView.findViewById(R.id.dl_edit);
			TextView remarkText = (TextView) concertView.findViewById(R.id.fingerprint_remark);
			TextView deleteText = (TextView) concertView.findViewById(R.id.dl_check);
			View indicator = concertView.findViewById(R.id.indicator);

			ckb.setOnClickListener(this);
			deleteText.setOnClickListener(this);

			Fingerprint fin = (Fingerprint) getItem(position);
			if (fin != null) {
				ckb.setTag(fin);
				deleteText.setTag(fin);
				remarkText.setText(fin.getRemark());
			}
			// Only the first row shows the indicator.
			if (position == 0) {
				indicator.setVisibility(View.VISIBLE);
			} else {
				indicator.setVisibility(View.GONE);
			}
		}

		@Override
		public int getSwipeLayoutResourceId(int type) {
			// Every row uses R.id.swipe, whatever its position.
			return R.id.swipe;
		}
	}
}
