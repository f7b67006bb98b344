/*
 * Opens the file behind a tapped event. If the event has an image, the image opens in
 * CatFileActivity; otherwise, if it has a video, the video opens in CatVideoActivity. Either way
 * the URL goes in the "file_url" extra and the activity is started from the adapter's fragment.
 */
package com.bravitor.c01.ui.fragment.event;

import android.content.Intent;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Event;

import drarolin.com.bravitor.CatFileActivity;
import drarolin.com.bravitor.CatVideoActivity;

class EventItemClickListener implements View.OnClickListener {
    final EventListFragment.EventAdapter adapter;

    EventItemClickListener(EventListFragment.EventAdapter eventAdapter) {

        adapter = eventAdapter;
    }

    @Override
    public void onClick(View v) {
        // The view must carry an Event under R.id.tag_event_info. An event with neither an image nor a
        // video does nothing.
        Event event = (Event) v.getTag(R.id.tag_event_info);

        if (event.getImage() != null && !event.getImage().isEmpty()) {
            Intent intent = new Intent(adapter.fragment.getActivity(), CatFileActivity.class);
            intent.putExtra("file_url", event.getImage());
            adapter.fragment.getActivity().startActivity(intent);
        } else if (event.getVideo() != null && !event.getVideo().isEmpty()) {
            Intent intent = new Intent(adapter.fragment.getActivity(), CatVideoActivity.class);
            intent.putExtra("file_url", event.getVideo());
            adapter.fragment.getActivity().startActivity(intent);
        }
    }
}
