/*
 * Shows the wrists found by the scan screen, each with its remark, formatted device id, and a
 * signal icon and label. The list arrives as a sticky WristListHolder event and is copied into the
 * adapter. Tapping a row opens AddWristActivity with the lock and that wrist, then posts
 * WristSelectedEvent so the scan screen closes. This screen finishes too, so the add screen
 * returns to whatever preceded the scan.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.WristListHolder;
import com.bravitor.c01.event.WristSelectedEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发现列表
 */

public class WristListActivity extends BaseActivity {

	private WristAdapter wristAdapter;
	private Lock lock;

	@Override
	public boolean hasTitleBar() {
		return true;
	}

	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.wrist_list_activity, null);
	}

	@Override
	public void initView(View savedInstanceState) {

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			lock = (Lock) extra.getSerializable("EXTRA_LOCK");
		}

		TitleBar titleBar = initTitleBar();
		titleBar.setTitle(getResources().getString(R.string.wrist_list_found_wrist_title));
		titleBar.setStyle(1);

		// Registration comes after the adapter is created because a sticky WristListHolder is
		// delivered during register, and onEvent ignores it while wristAdapter is null.
		// Unregistering first avoids registering this subscriber twice, which EventBus rejects.
		EventBus.getDefault().unregister(this);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		wristAdapter = new WristAdapter();
		listView.setAdapter(wristAdapter);
		EventBus.getDefault().register(this);
	}

	@Subscribe(sticky = true)
	public void onEvent(WristListHolder listHolder) {
		if (wristAdapter != null) {
			wristAdapter.setWrists(listHolder.getWrists());
		}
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

	private class WristAdapter extends BaseAdapter implements View.OnClickListener {

		List<Wrist> wrists;

		/**
		 * Copies the incoming list into the adapter's own ArrayList, so wrists the scanner adds
		 * later are not shown until a new holder arrives; a null list just empties the rows.
		 */
		public void setWrists(List<Wrist> wrists) {
			if (this.wrists == null) {
				this.wrists = new ArrayList<>();
			} else {
				this.wrists.clear();
			}
			if (wrists != null) {
				this.wrists.addAll(wrists);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// With no list set yet the adapter reports zero rows, so getView and getItem are not
			// called.
			return wrists == null ? 0 : wrists.size();
		}

		@Override
		public Wrist getItem(int position) {
			return wrists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Only new rows inflate and wire the click listener; recycled rows reuse the
			// ViewHolder kept in the row's tag.
			if (convertView == null) {
				convertView = View.inflate(WristListActivity.this, R.layout.wrist_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemView = convertView.findViewById(R.id.wrist_list_item_act);
				viewHolder.itemView.setOnClickListener(this);
				viewHolder.remarkText = (TextView) convertView.findViewById(R.id.wrist_remark_text);
				viewHolder.deviceIdText = (TextView) convertView.findViewById(R.id.wrist_list_item_deviceid_text);
				viewHolder.signalIcon = (ImageView) convertView.findViewById(R.id.wrist_list_item_signal_icon);
				viewHolder.statusText = (TextView) convertView.findViewById(R.id.wrist_status_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Wrist wrist = wrists.get(position);
			if (wrist != null) {

				// The wrist is stored on the clickable view so onClick can tell which row was
				// tapped.
				viewHolder.itemView.setTag(wrist);
				viewHolder.remarkText.setText(wrist.getRemark());
				viewHolder.deviceIdText.setText(FormatUtils.formatMacAddress(wrist.getDevice_id()));
				// The signal must be a decimal integer string. Values above -60 and -70 give the
				// strong and intermediate icons with the normal label, and values above -80 and
				// -90 give weak and very weak with the poor label. Anything else is strongly
				// disturbed; for example, "-65" gets the intermediate icon.
				int signal = Integer.parseInt(wrist.getSignal());
				if (signal > -60) {
					viewHolder.signalIcon.setImageResource(R.mipmap.signal_icon_strong);
					viewHolder.statusText.setText(getResources().getString(R.string.signal_flag_normal));
				} else if (signal > -70) {
					viewHolder.signalIcon.setImageResource(R.mipmap.signal_icon_intermediate);
					viewHolder.statusText.setText(getResources().getString(R.string.signal_flag_normal));
				} else if (signal > -80) {
					viewHolder.statusText.setText(getResources().getString(R.string.signal_flag_poor));
					viewHolder.signalIcon.setImageResource(R.mipmap.signal_icon_weak_);
				} else if (signal > -90) {
					viewHolder.statusText.setText(getResources().getString(R.string.signal_flag_poor));
					viewHolder.signalIcon.setImageResource(R.mipmap.signal_icon_very_weak);
				} else {
					viewHolder.statusText.setText(getResources().getString(R.string.signal_flag_strongly_disturbed));
					viewHolder.signalIcon.setImageResource(R.mipmap.signal_icon_extremely_weak);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.wrist_list_item_act:
					Object object = v.getTag();
					// A tag that is not a Wrist makes the tap do nothing.
					if (object instanceof Wrist) {

						Wrist wrist = (Wrist) object;

						// 跳转至 添加手环
						Bundle bundle = new Bundle();
						bundle.putSerializable("EXTRA_LOCK", lock);
						bundle.putSerializable("EXTRA_WRIST", wrist);
						openActivity(AddWristActivity.class, bundle);

						// 通知列表刷新
						EventBus.getDefault().post(new WristSelectedEvent());
						// 关闭显示扫描到的手环的列表页面
						WristListActivity.this.finish();
					}
					break;
			}
		}


		/**
		 * Caches the row's child views so rebinding avoids repeated findViewById calls.
		 */
		class ViewHolder {
			TextView remarkText;
			TextView deviceIdText;
			TextView statusText;
			ImageView signalIcon;
			View itemView;
		}
	}
}
