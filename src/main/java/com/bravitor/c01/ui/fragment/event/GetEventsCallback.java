/*
 * Receives one page of events for EventFragment. On success it copies the page number and page
 * count into the fragment, which uses them to decide the next page. The items are then added to
 * the adapter with the refresh flag. A null result or pager changes nothing, and a failure shows
 * the message for its error code.
 */
package com.bravitor.c01.ui.fragment.event;

import com.bravitor.c01.greendao.Event;
import com.bravitor.c01.httpresult.GetEventsResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

import java.util.ArrayList;

class GetEventsCallback extends ResultCallback<GetEventsResult> {
    final EventFragment fragment;
    final boolean refresh;

    GetEventsCallback(EventFragment fragment, BaseFragment activity, boolean refresh) {
        super(activity);
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(GetEventsResult result) {
        if (result != null) {
            GetEventsResult.Pager pager = result.getData();
            if (pager != null) {
                fragment.currentPage = pager.getCurrent();
                fragment.totalPages = pager.getPages();

                ArrayList<Event> events = pager.getData();
                fragment.adapter.addItems(events, refresh);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            fragment.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        // The refresh spinner is ended as soon as the request starts.
        fragment.scheduleRefreshComplete();
    }
}
