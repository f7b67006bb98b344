/*
 * Base for pull-to-refresh list screens. initView sets up the PullToRefreshListView in
 * pull-from-start mode with an empty view and a footer, then hands off to initContent. Changes to
 * the refresh indicator go through handler messages: 0 shows the refreshing state and 1 ends it.
 * startRefresh sends 0 after 300 ms and completeRefresh sends 1 after 100 ms. User pulls go to a
 * BasePullRefreshListener.
 */
package com.bravitor.c01.ui.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravitor.c01.R;

import java.lang.ref.WeakReference;

public abstract class BasePullRefreshListViewActivity extends BaseActivity {
    protected PullToRefreshListView listView;
    private View headerView;
    /**
     * Holds the activity only through a weak reference, so queued messages do nothing once the
     * activity has been collected.
     */
    protected final PullRefreshHandler handler = new PullRefreshHandler(BasePullRefreshListViewActivity.this);
    protected void completeRefresh() {
        Handler refreshHandler = handler;
        if (refreshHandler != null) {
            // Because the two delays differ, a completeRefresh sent less than 200 ms after
            // startRefresh lands first. For example, a start at t=0 arrives at 300 ms, while a
            // complete at t=50 arrives at 150 ms.
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(1), 100);
        }
    }

    /**
     * Shows the refresh indicator 300 ms later, which calls onLoadData through the listener.
     */
    protected void startRefresh() {
        handler.sendMessageDelayed(handler.obtainMessage(0), 300);
    }

    /**
     * autoRefresh, stopRefresh, onRefreshComplete and finishRefresh are aliases for startRefresh
     * and completeRefresh.
     */
    protected void autoRefresh() {
        startRefresh();
    }

    protected void stopRefresh() {
        completeRefresh();
    }

    protected void onRefreshComplete() {
        completeRefresh();
    }

    protected void finishRefresh() {
        completeRefresh();
    }

    /**
     * 加载数据
     *
     * @param isLoadMore 是否是加载更多数据，true：加载更多
     */
    protected abstract void onLoadData(boolean isLoadMore);

    protected abstract void initContent(View contentView);

    @Override
    public View createContentView() {
        return View.inflate(BasePullRefreshListViewActivity.this, R.layout.activity_base_pull_list, null);
    }

    @Override
    public void initView(View contentView) {

        // The header is looked up in contentView, while the list and empty view use the activity's
        // findViewById.
        headerView = contentView.findViewById(R.id.common_header_view);
        if(isHeaderVisible()){
            headerView.setVisibility(View.VISIBLE);
        }else {
            headerView.setVisibility(View.GONE);
        }

        listView = (PullToRefreshListView) findViewById(R.id.common_list_view);
        // Over-scroll effects are turned off on the inner ListView.
        listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // A refresh is triggered only by pulling down from the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new BasePullRefreshListener(BasePullRefreshListViewActivity.this));

        setupEmptyView();

        //添加 Footer 底部图片
        View footerView = View.inflate(BasePullRefreshListViewActivity.this, R.layout.view_list_footer, null);
        // The footer goes on the wrapped ListView, not on the pull-to-refresh wrapper.
        listView.getRefreshableView().addFooterView(footerView);

        initContent(contentView);
    }

    protected boolean isHeaderVisible() {
        return false;
    }

    protected void setupEmptyView() {
        View emptyView = findViewById(R.id.common_empty_view_1);

        int resId = getEmptyBackgroundRes();
        // Zero keeps the layout's default empty image.
        if (resId != 0) {
            emptyView.findViewById(R.id.loading_image_view).setBackgroundResource(resId);
        }

        int emptyTextRes = getEmptyTextRes();
        if (emptyTextRes != 0) {
            ((TextView) emptyView.findViewById(R.id.emptyText)).setText(emptyTextRes);
        }

        // The wrapper shows this view while the list is empty.
        listView.setEmptyView(emptyView);
    }

    protected int getEmptyTextRes() {
        return 0;
    }

    protected int getEmptyBackgroundRes() {
        return R.mipmap.empty_permission;
    }


    public final class PullRefreshHandler extends Handler {
        private final WeakReference<BasePullRefreshListViewActivity> activityRef;

        public PullRefreshHandler(BasePullRefreshListViewActivity activity) {
            activityRef = new WeakReference<BasePullRefreshListViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone are dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            BasePullRefreshListViewActivity activity = activityRef.get();
            switch (msg.what) {
                // 0：开始刷新
                case 0:
                    // listView is null until initView runs, so an early message does nothing.
                    if (null != activity.listView) {
                        activity.listView.setRefreshing();
                    }

                    break;
                // 1：刷新完成
                case 1:
                    if (null != activity.listView) {
                        // Ends the refreshing state that setRefreshing or a user pull started.
                        activity.listView.onRefreshComplete();
                    }
                    break;
            }
        }
    }
}
