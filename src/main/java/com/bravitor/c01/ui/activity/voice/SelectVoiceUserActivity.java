/*
 * Lists the fingerprint records stored locally for the signed-in user and the lock passed in under
 * "EXTRA_LOCK", one remark per row, and hands the tapped record to listeners on the default
 * EventBus. initContent reads the lock, attaches the adapter, loads rows through DBHelper and
 * passes them to the adapter. A row click posts a FingerprintHolder and closes the screen. The
 * lock is also saved to and restored from the instance state under the same key.
 */
package com.bravitor.c01.ui.activity.voice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.FingerprintHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseListViewActivity;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectVoiceUserActivity extends BaseListViewActivity {
	private Lock lock;
	private TitleBar titleBar;

	/**
	 * Activity-side list refilled by loadFingerprints. The adapter copies it rather than sharing
	 * it, so changes here show only after another setFingerprints call.
	 */
	private ArrayList<Fingerprint> fingerprints;
	private FingerprintAdapter adapter;

	/**
	 * Reuses the same list object: cleared if it exists, created on the first call. A null query
	 * result leaves it empty.
	 */
	private void loadFingerprints() {
		List<Fingerprint> dbFingerprints = DBHelper.getInstance().queryFingerprints(UserSession.getUserId(), lock.getSn());

		if (null == fingerprints) {
			fingerprints = new ArrayList<>();
		} else {
			fingerprints.clear();
		}
		if (null != dbFingerprints) {
			fingerprints.addAll(dbFingerprints);
		}
	}

	@Override
	protected void initContent(View contentView) {
		Bundle bundle = getIntent().getExtras();
		// With extras present but no lock, the screen closes at once and skips all list setup.
		if (null != bundle) {
			lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
			if (null == lock) {
				finish();
				return;
			}
		}

		titleBar = initTitleBar();
		titleBar.setTitle(R.string.select_a_user);
		titleBar.setStyle(1);

		adapter = new FingerprintAdapter();
		listView.setAdapter(adapter);

		loadFingerprints();
		adapter.setFingerprints(fingerprints);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("EXTRA_LOCK", lock);
	}

	@Override
	public boolean hasTitleBar() {
		return true;
	}

	@Override
	protected boolean isEmptyMsgVisible() {
		return false;
	}

	@Override
	protected boolean isHeaderVisible() {
		return false;
	}

	private class FingerprintAdapter extends BaseAdapter implements View.OnClickListener {
		private ArrayList<Fingerprint> fingerprints;

		/**
		 * Copies the given rows into the adapter's own list, so a null argument just empties it.
		 * notifyDataSetChanged then redraws the rows.
		 */
		public void setFingerprints(ArrayList<Fingerprint> fingerprints) {
			if (null == this.fingerprints) {
				this.fingerprints = new ArrayList<>();
			} else {
				this.fingerprints.clear();
			}
			if (null != fingerprints) {
				this.fingerprints.addAll(fingerprints);
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return null == fingerprints ? 0 : fingerprints.size();
		}

		@Override
		public Fingerprint getItem(int position) {
			if (null == fingerprints) {
				return null;
			} else {
				return fingerprints.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates and wires a row only when no recycled view is offered. Because the click
			// listener is set only here, the clicked record must come from the tag rather than
			// from a position.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(SelectVoiceUserActivity.this, R.layout.item_remark, null);
				convertView.setOnClickListener(this);
				holder.remarkView = (TextView) convertView.findViewById(R.id.remark_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Fingerprint item = getItem(position);
			if (null != item) {
				// The record goes under a keyed tag because the plain tag already holds the
				// ViewHolder. Rewriting it on each bind keeps a recycled row pointing at its
				// current record.
				convertView.setTag(R.id.tags_voicelistactivity, item);
				holder.remarkView.setText(item.getRemark());
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			Fingerprint item = (Fingerprint) v.getTag(R.id.tags_voicelistactivity);
			switch (v.getId()) {
				case R.id.tags_voicelistactivity: {
					EventBus.getDefault().post(new FingerprintHolder(item));
					SelectVoiceUserActivity.this.finish();
					break;
				}
			}
		}

		class ViewHolder {
			private TextView remarkView;
		}
	}
}
