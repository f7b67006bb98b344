/*
 * Opens a viewer for the tapped event, using the fragment's activity both as the Context and to
 * start it. A non-empty video URL opens CatVideoActivity. Failing that, a non-empty image URL
 * opens CatFileActivity. Either URL is passed as file_url.
 */
package com.bravitor.c01.ui.fragment.event;

import android.content.Intent;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Event;

import drarolin.com.bravitor.CatFileActivity;
import drarolin.com.bravitor.CatVideoActivity;

/**
 * Opens the clicked event's media. The view's R.id.KEY_EVENT tag must hold an Event; a null tag throws.
 */
class EventThumbnailClickListener implements View.OnClickListener {
    final EventFragment.EventAdapter adapter;

    EventThumbnailClickListener(EventFragment.EventAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Event info = (Event) v.getTag(R.id.KEY_EVENT);

        // When both URLs are set, the video wins. When neither is non-empty, the click does
        // nothing.
        if (info.getVideo() != null && !info.getVideo().isEmpty()) {
            // This relies on the fragment being attached, since getActivity() is used without a
            // check.
            Intent intent = new Intent(adapter.fragment.getActivity(), CatVideoActivity.class);
            intent.putExtra("file_url", info.getVideo());
            adapter.fragment.getActivity().startActivity(intent);
        } else if (info.getImage() != null && !info.getImage().isEmpty()) {
            Intent intent = new Intent(adapter.fragment.getActivity(), CatFileActivity.class);
            intent.putExtra("file_url", info.getImage());
            adapter.fragment.getActivity().startActivity(intent);
        }
    }
}
