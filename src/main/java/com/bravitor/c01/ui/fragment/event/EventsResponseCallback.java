/*
 * Handles the server's reply to an event-list request for EventListFragment. onStart ends the
 * refresh indicator. A success stores the pager's current page and page count and passes its
 * events to the adapter with the append flag. A failure shows the message mapped from the error
 * code.
 */
package com.bravitor.c01.ui.fragment.event;

import com.bravitor.c01.greendao.Event;
import com.bravitor.c01.httpresult.GetEventsResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

import java.util.ArrayList;

class EventsResponseCallback extends ResultCallback<GetEventsResult> {
    final EventListFragment listFragment;

    final boolean append;

    EventsResponseCallback(EventListFragment eventFragment, BaseFragment fragment, boolean append) {
        super(fragment);
        listFragment = eventFragment;
        this.append = append;
    }

    @Override
    public void onSuccess(GetEventsResult result) {
        // A null result or a null pager changes nothing, so the list neither grows nor is
        // replaced.
        if (result != null) {
            GetEventsResult.Pager pager = result.getData();
            if (pager != null) {
                // Set the variables
                listFragment.page = pager.getCurrent();
                listFragment.pageCount = pager.getPages();

                ArrayList<Event> events = pager.getData();
                listFragment.adapter.addItems(events, append);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            listFragment.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        listFragment.scheduleRefreshComplete();
    }
}
