/*
 * Receives one page of alarms from the server and hands it to the fragment: the pager's current
 * and total page numbers are stored on the fragment, and the items go to the adapter together with
 * the loadMore flag given at construction.
 */
package com.bravitor.c01.ui.fragment.event;

import com.bravitor.c01.greendao.Alarm;
import com.bravitor.c01.httpresult.GetAlarmsResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

import java.util.ArrayList;

class AlarmListCallback extends ResultCallback<GetAlarmsResult> {
	final AlarmFragment fragment;
	final boolean loadMore;

	AlarmListCallback(AlarmFragment alarmFragment, BaseFragment baseFragment, boolean isLoadMore) {
		super(baseFragment);
		this.fragment = alarmFragment;
		this.loadMore = isLoadMore;
	}

	@Override
	public void onSuccess(GetAlarmsResult response) {
		// A null response or null pager leaves the paging fields and the list unchanged.
		if (response != null) {
			GetAlarmsResult.Pager result = response.getData();
			if (result != null) {
				this.fragment.currentPage = result.getCurrent();
				this.fragment.totalPages = result.getPages();
				ArrayList<Alarm> alarms = result.getData();
				this.fragment.adapter.addItems(alarms, this.loadMore);
			}
		}

	}

	@Override
	public void onFailure(ApiError error) {
		if (error != null) {
			this.fragment.showToast(ErrorMessages.getMessage(error.getCode()));
		}

	}

	@Override
	public void onStart() {
		this.fragment.scheduleRefreshComplete();
	}
}
