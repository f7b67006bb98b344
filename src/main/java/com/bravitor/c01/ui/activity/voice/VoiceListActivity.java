/*
 * Lists the voice entries of one lock from the server in a pull-to-refresh list whose rows swipe
 * open to a delete button, and starts adding or viewing entries. Adding goes through a popup of
 * four entry types; each choice is first checked against the server with its type code. Deleting
 * is confirmed in a dialog, then checkAndDelete records the chosen entry and UiHandler scans or
 * sends the BLE delete before deleting on the server. RefreshHandler only starts and ends the
 * list's refresh indicator, while loadVoices fetches the data.
 */
package com.bravitor.c01.ui.activity.voice;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravitor.c01.adapter.ListDataAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SettingsCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.RefreshVoiceListEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

public class VoiceListActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView listView;
	private Button addButton;
	private PopupWindow popupWindow;

	Lock lock;
	/**
	 * Runs the BLE and server delete steps by message code, like the detail screen's handler, but
	 * reads the entry from selectedVoice.
	 */
	UiHandler uiHandler = new UiHandler(this);
	private RefreshHandler refreshHandler = new RefreshHandler(this);

	private BleDevice device;
	/**
	 * Called from onResume, so the device object's callbacks point back at this list each time it
	 * returns to the front, for instance after the detail screen has set its own callback.
	 */
	private void initDevice() {
		device = BaseApplication.getDevice();
		device.setCallback(deviceListener);
	}

	/**
	 * Entry the pending delete acts on. checkAndDelete sets it before sending any handler message,
	 * and UiHandler codes 98 and 99 read it.
	 */
	private VoiceInfo selectedVoice;
	VoiceAdapter adapter;

	class UiHandler extends Handler {
		private WeakReference<VoiceListActivity> activityRef;

		public UiHandler(VoiceListActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VoiceListActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}
			switch (msg.what) {
				// Failed command: stops the timer, closes the dialog and reports that the delete
				// failed.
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
					dismissLoadingDialog();

					SetNetworkTimeCommand command = (SetNetworkTimeCommand) msg.obj;

					showToastById(R.string.toast_set_time_failed);
					break;
				}
				case 0: {//搜索蓝牙设备.
					if (null != deviceListener) {
						deviceListener.restartTimer();
					}

					device.startScanForLock(lock);
					break;
				}
				// Shows progress, restarts the timer and sends the BLE delete for selectedVoice's
				// voice_id. selectedVoice must already be set.
				case 98: {
					showLoadingDialogWithText(R.string.delete_voice);

					if (null != deviceListener) {
						deviceListener.restartTimer();
					}

					BleCommands.sendDeleteVoice(3, activity.selectedVoice.getVoice_id());
					break;
				}
				// BLE stage done: cancels the timer and starts the server delete for the same
				// entry.
				case 99: {
					if (null != deviceListener) {
						deviceListener.cancelTimer();
					}
					deleteVoice(activity.selectedVoice);
					break;
				}
			}
		}
	}

	/**
	 * Requests this lock's entries by serial number and uid; VoiceListLoadCallback handles the
	 * reply. Without a lock it only logs.
	 */
	private void loadVoices() {
		if (null == lock) {
			Logger2.error("When getting a list of voices, null == extra_lock");
			return;
		}

		String url = "/app/voice/get/" + lock.getSn() + "/" + lock.getUid();
		HttpClient.get(url, UserSession.getToken(), new VoiceListLoadCallback(this, this));
	}

	private AbsBleCallback deviceListener = new VoiceListCommandCallback(this, this);

	/**
	 * Drives only the pull-to-refresh indicator: code 0 enters the refreshing state and code 1
	 * ends it. Other codes are ignored, and a null list view is skipped.
	 */
	public final class RefreshHandler extends Handler {
		private final WeakReference<VoiceListActivity> activityRef;

		public RefreshHandler(VoiceListActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			if (null == this.activityRef || null == this.activityRef.get()) {
				return;
			}
			VoiceListActivity activity = this.activityRef.get();

			switch (msg.what) {
				case 0: {
					if (null != activity.listView) {
						activity.listView.setRefreshing();
					}
					break;
				}
				case 1: {
					if (null != activity.listView) {
						activity.listView.onRefreshComplete();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Builds the full-screen popup of add choices once, and routes each choice and cancel to
	 * onClick. Being focusable with a background drawable lets the popup close on an outside tap
	 * or the back key.
	 */
	@SuppressWarnings("deprecation")
	private void initPopup() {
		View popupView = View.inflate(this, R.layout.popup_voice, null);
		popupView.findViewById(R.id.voice_add_default).setOnClickListener(this);
		popupView.findViewById(R.id.voice_add_aging).setOnClickListener(this);
		popupView.findViewById(R.id.voice_add_cycle).setOnClickListener(this);
		popupView.findViewById(R.id.voice_add_times).setOnClickListener(this);
		popupView.findViewById(R.id.cancel).setOnClickListener(this);

		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popup_animation_instance);
	}

	@Override
	public void initView(View view) {
		// A missing lock is not rejected here; loadVoices and checkVoiceCount log and return when
		// it is null.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
		}

		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar2_layout);
		titleBar.setStyle(1);
		titleBar.setTitle(R.string.voice_list);

		listView = (PullToRefreshListView) findViewById(R.id.begin_swipemenu_listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listView.setOnScrollListener(new VoiceListScrollListener(this));
		listView.setOnRefreshListener(new VoiceListRefreshListener(this));

		// The footer is added to the inner ListView. The empty view shows when the adapter has no
		// rows.
		View footerView = View.inflate(this, R.layout.footer_voice, null);
		listView.getRefreshableView().addFooterView(footerView);

		View emptyView = findViewById(R.id.empty);
		listView.setEmptyView(emptyView);


		addButton = (Button) findViewById(R.id.add_user);
		addButton.setText(R.string.add_voice);
		addButton.setOnClickListener(this);

		initPopup();

		adapter = new VoiceAdapter();
		listView.setAdapter(adapter);

		// Starts the refresh indicator after a 300 ms delay, once the list and adapter are in
		// place.
		refreshList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel: {
				popupWindow.dismiss();
				break;
			}
			// Each add choice closes the popup and checks the count with its type code: default 0,
			// times 1, aging 2, cycle 3. These are the same codes the adapter reads from
			// voice_type.
			case R.id.voice_add_aging: {
				popupWindow.dismiss();
				checkVoiceCount(2);
				break;
			}
			case R.id.voice_add_cycle: {
				popupWindow.dismiss();
				checkVoiceCount(3);
				break;
			}
			case R.id.voice_add_default: {
				popupWindow.dismiss();
				checkVoiceCount(0);
				break;
			}
			case R.id.voice_add_times: {
				popupWindow.dismiss();
				checkVoiceCount(1);
				break;
			}
			// The add button only opens the popup, centred on the screen.
			case R.id.add_user: {
				popupWindow.showAtLocation(addButton, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * A RefreshVoiceListEvent triggers the same delayed refresh as opening the screen.
	 */
	@Subscribe
	public void onEvent(RefreshVoiceListEvent event) {
		refreshList();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		initDevice();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("EXTRA_LOCK", lock);
	}

	/**
	 * Ends the refresh indicator 100 ms later through RefreshHandler code 1.
	 */
	protected void stopRefresh() {
		if (null != refreshHandler) {
			refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(1), 100L);
		}
	}

	/**
	 * Resets the pull mode to pull-from-start. After 300 ms, code 0 puts the list into the
	 * refreshing state.
	 */
	protected void refreshList() {
		if (null != refreshHandler) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(0), 300L);
		}
	}

	/**
	 * Needs a network and a lock. It then shows a loading dialog and asks the server about the
	 * type, for example "/app/voice/check/<sn>/3" for a cycle entry. The callback also receives
	 * cmd so it can act on the reply.
	 */
	private void checkVoiceCount(int cmd) {
		if (!NetworkUtils.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}

		if (null == lock) {
			Logger2.error("When detecting the number of voices, null = extra_lock");
			return;
		}

		showLoadingDialog();

		String url = "/app/voice/check/" + lock.getSn() + "/" + cmd;
		HttpClient.get(url, UserSession.getToken(), new VoiceListRecordCallback(this, this, cmd));
	}

	@Override
	public boolean hasTitleBar() {
		return false;
	}

	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.content_voice, null);
	}

	/**
	 * Shows a loading dialog, then posts an empty body to the delete endpoint for the entry's
	 * server id. VoiceListDeleteCallback receives the entry together with the reply.
	 */
	private void deleteVoice(final VoiceInfo voiceInfo) {
		if (null == voiceInfo) {
			Logger2.error("When deleting speech, null == voiceInfo");
			return;
		}
		showLoadingDialog();
		String url = "/app/voice/delete/" + voiceInfo.getId();
		HttpClient.post(url, UserSession.getToken(), "",
				new VoiceListDeleteCallback(this, this, voiceInfo));
	}

	/**
	 * Asks for confirmation before deleting and is skipped while finishing. The positive listener
	 * receives the entry; cancel only closes the dialog.
	 */
	private void confirmDelete(final VoiceInfo voiceInfo) {
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.alert_delete_voiceinfo);
		builder.setPositiveButton(R.string.ok, new VoiceListDeleteDialogListener(this, voiceInfo));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Reloads the list from the server through loadVoices.
	 */
	void reloadVoices(boolean reload) {
		loadVoices();
	}

	/**
	 * Needs Bluetooth and location ready. It then stores the entry and either sends the delete at
	 * once when connected (98) or scans first (0). The entry is stored before the message is sent
	 * so the handler reads the right one.
	 */
	void checkAndDelete(VoiceInfo voiceInfo) {
		if (!BleUtils.isBluetoothEnabled()) {
			showToastById(R.string.alert_open_bluetooth);
			return;
		}
		if (!LocationUtil.isLocationReady()) {
			showToastById(R.string.toast_open_location_permission);
			return;
		}

		selectedVoice = voiceInfo;
		if (device.isConnected()) {
			uiHandler.sendEmptyMessage(98);
		} else {
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Swipe rows for VoiceInfo items. generateView builds a row, fillValues binds data on every
	 * display, and onClick serves both the row body and the revealed delete button.
	 */
	class VoiceAdapter extends ListDataAdapter implements View.OnClickListener {
		private VoiceAdapter() {
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			View itemView = View.inflate(VoiceListActivity.this, R.layout.item_swipe_voice, null);
			SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.setClickToClose(true);
			// Right swipe is disabled, so the delete view opens from one direction only.
			swipeLayout.setRightSwipeEnabled(false);
			return itemView;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe2;
		}

		@Override
		public void onClick(View v) {
			// Closes any swiped-open row before acting on the click.
			closeAllExcept(null);
			// fillValues sets the row's VoiceInfo as the plain tag of both the content view and the
			// delete view.
			VoiceInfo item = (VoiceInfo) v.getTag();
			int id = v.getId();

			switch (id) {
				case R.id.swipe_delete: {
					confirmDelete(item);
					break;
				}
				case R.id.voice_content: {
					Bundle bundle = new Bundle();
					bundle.putSerializable("EXTRA_LOCK", lock);
					bundle.putSerializable("EXTRA_VOICEINFO", item);


					// Opens the detail screen matching the type code; an unknown type opens
					// nothing.
					switch (item.getVoice_type()) {
						case 0: {
							openActivity(DefaultVoiceContentActivity.class, bundle);

							break;
						}
						case 1: {
							openActivity(TimesVoiceContentActivity.class, bundle);

							break;
						}
						case 2: {
							openActivity(AgingVoiceContentActivity.class, bundle);

							break;
						}
						case 3: {
							openActivity(CycleVoiceContentActivity.class, bundle);

							break;
						}
						default: {
							break;
						}
					}

					break;
				}
				default: {
					break;
				}
			}
		}

		@Override
		public void fillValues(int position, View itemView) {
			View voiceContent = itemView.findViewById(R.id.voice_content);
			ImageView voiceImage = (ImageView) itemView.findViewById(R.id.user_image);
			TextView voiceName = (TextView) itemView.findViewById(R.id.user_name);
			TextView voiceInfo = (TextView) itemView.findViewById(R.id.voice_info);
			// Listeners are set on every bind. The tags below carry the record, so a reused row
			// reports the entry it currently shows.
			voiceContent.setOnClickListener(this);

			TextView deleteView = (TextView) itemView.findViewById(R.id.swipe_delete);
			deleteView.setOnClickListener(this);

			VoiceInfo item = (VoiceInfo) getItem(position);
			if (null != item) {
				voiceContent.setTag(item);
				deleteView.setTag(item);

				voiceName.setText(item.getVoice_name());

				// Built for every type but shown only for aging (2) and cycle (3); default and
				// times hide this line.
				String time = item.getVoice_start() + " ~ " + item.getVoice_end();
				voiceInfo.setText(time);

				switch (item.getVoice_type()) {
					case 0: {
						voiceImage.setBackgroundResource(R.drawable.iv_def);
						voiceInfo.setVisibility(View.GONE);

						break;
					}
					case 1: {
						voiceImage.setBackgroundResource(R.drawable.iv_times);
						voiceInfo.setVisibility(View.GONE);

						break;
					}
					case 2: {
						voiceImage.setBackgroundResource(R.drawable.iv_limit);
						voiceInfo.setVisibility(View.VISIBLE);

						break;
					}
					case 3: {
						voiceImage.setBackgroundResource(R.drawable.iv_cycle);

						// voice_week is a bit mask running from Monday at 0x40 down to Sunday at
						// 0x01. Each day is read by masking its bit and shifting it down to 1.
						int week = item.getVoice_week();
						int bit7 = (week & 0x40) >> 6;
						boolean monday = 1 == bit7;

						int bit6 = (week & 0x20) >> 5;
						boolean tuesday = 1 == bit6;

						int bit5 = (week & 0x10) >> 4;
						boolean wednesday = 1 == bit5;

						int bit4 = (week & 0x08) >> 3;
						boolean thursday = 1 == bit4;

						int bit3 = (week & 0x04) >> 2;
						boolean friday = 1 == bit3;

						int bit2 = (week & 0x02) >> 1;
						boolean saturday = 1 == bit2;

						int bit1 = (week & 0x01);
						boolean sunday = 1 == bit1;

						// Days are joined with a "、" separator, starting from Tuesday, with Monday
						// added last. For week = 0x41 the text is the Sunday string, the
						// separator, then the Monday string.
						boolean has = false;
						StringBuffer stringBuffer = new StringBuffer("");
						if (tuesday) {
							has = true;
							stringBuffer.append(getResources().getString(R.string.tuesday));
						}
						if (wednesday) {
							if (has) {
								stringBuffer.append("、");
							}
							has = true;
							stringBuffer.append(getResources().getString(R.string.wednesday));
						}
						if (thursday) {
							if (has) {
								stringBuffer.append("、");
							}
							has = true;
							stringBuffer.append(getResources().getString(R.string.thursday));
						}
						if (friday) {
							if (has) {
								stringBuffer.append("、");
							}
							has = true;
							stringBuffer.append(getResources().getString(R.string.friday));
						}
						if (saturday) {
							if (has) {
								stringBuffer.append("、");
							}
							has = true;
							stringBuffer.append(getResources().getString(R.string.saturday));
						}
						if (sunday) {
							if (has) {
								stringBuffer.append("、");
							}
							has = true;
							stringBuffer.append(getResources().getString(R.string.sunday));
						}
						if (monday) {
							if (has) {
								stringBuffer.append("、");
							}
							stringBuffer.append(getResources().getString(R.string.monday));
						}

						// The day list, three spaces and the "start ~ end" range share one line.
						voiceInfo.setText(stringBuffer.append("   " + time));
						voiceInfo.setVisibility(View.VISIBLE);

						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
}
