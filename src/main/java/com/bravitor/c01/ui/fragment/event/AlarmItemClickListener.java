/*
 * Opens an alarm's recorded media when a row is tapped: the alarm is read from the view's tag, and
 * a viewer activity is started with the media address passed under the file_url extra.
 */
package com.bravitor.c01.ui.fragment.event;

import android.content.Intent;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Alarm;

import drarolin.com.bravitor.CatFileActivity;
import drarolin.com.bravitor.CatVideoActivity;

class AlarmItemClickListener implements View.OnClickListener {

	final AlarmFragment.AlarmAdapter adapter;

	AlarmItemClickListener(AlarmFragment.AlarmAdapter alarmAdapter) {
		this.adapter = alarmAdapter;
	}

	@Override
	public void onClick(View view) {
		// The tapped view must carry an Alarm under R.id.data, since getVideo is called on it
		// without a null check. When both video and image are null or empty, the tap does nothing.
		Alarm alarm = (Alarm)view.getTag(R.id.data);
		// prefer the recorded video, fall back to the snapshot image
		if (alarm.getVideo() != null && !alarm.getVideo().isEmpty()) {
			Intent videoIntent = new Intent(this.adapter.fragment.getActivity(), CatVideoActivity.class);
			videoIntent.putExtra("file_url", alarm.getVideo());
			this.adapter.fragment.getActivity().startActivity(videoIntent);
		} else if (alarm.getImage() != null && !alarm.getImage().isEmpty()) {
			Intent imageIntent = new Intent(this.adapter.fragment.getActivity(), CatFileActivity.class);
			imageIntent.putExtra("file_url", alarm.getImage());
			this.adapter.fragment.getActivity().startActivity(imageIntent);
		}

	}
}
