/*
 * Pull-to-refresh list base that also holds a ListDataAdapter and registers a SwipeScrollListener
 * on the list. initView sets up the header, the list in pull-from-start mode with a
 * SwipePullRefreshListener, runs initContent, and then attaches the empty view and the footer.
 * Changes to the refresh indicator are queued on handler: message 0 after 300 ms starts the
 * refreshing state and message 1 after 100 ms ends it. A completeRefresh sent less than 200 ms
 * after startRefresh arrives first.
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
import com.bravitor.c01.adapter.ListDataAdapter;

import java.lang.ref.WeakReference;

public abstract class BaseSwipeAdapterPullRefreshListViewActivity extends BaseActivity {
    public ListDataAdapter adapter;


    /**
     * Holds the activity only through a weak reference, so queued refresh messages do nothing once
     * the activity has been collected.
     */
    protected final SwipeRefreshHandler handler = new SwipeRefreshHandler(BaseSwipeAdapterPullRefreshListViewActivity.this);
    protected PullToRefreshListView listView;
    private View headerView;

    public void completeRefresh() {
        Handler refreshHandler = handler;
        if (refreshHandler != null) {
            // Message 1 ends the refresh indicator 100 ms after this call.
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(1), 100);
        }

    }

    public void startRefresh() {
        if (handler != null) {
            // Sets the mode back to pull-from-start before scheduling message 0. listView is read
            // directly here, so calling this before initView throws a NullPointerException.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            Handler refreshHandler = handler;
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(0), 300);
        }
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
        return View.inflate(BaseSwipeAdapterPullRefreshListViewActivity.this, R.layout.activity_base_pull_list, null);
    }

    @Override
    public void initView(View contentView) {
        headerView = contentView.findViewById(R.id.common_header_view);
        if (isHeaderVisible()) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }


        listView = (PullToRefreshListView) findViewById(R.id.common_list_view);
        // The scroll listener is given this activity, so it can reach the public adapter field.
        listView.setOnScrollListener(new SwipeScrollListener(BaseSwipeAdapterPullRefreshListViewActivity.this));
        listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new SwipePullRefreshListener(BaseSwipeAdapterPullRefreshListViewActivity.this));

        // initContent runs before the empty view and footer are attached, unlike the plain pull
        // list base, where it runs last.
        initContent(contentView);

        setupEmptyView();
        //添加 Footer 底部图片
        View footerView = View.inflate(BaseSwipeAdapterPullRefreshListViewActivity.this, R.layout.view_list_footer, null);
        // The footer goes on the wrapped ListView, not on the pull-to-refresh wrapper.
        listView.getRefreshableView().addFooterView(footerView);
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
        // Zero leaves the layout's own empty text unchanged.
        if (emptyTextRes != 0) {
            ((TextView) emptyView.findViewById(R.id.emptyText)).setText(emptyTextRes);
        }

        listView.setEmptyView(emptyView);
    }

    protected int getEmptyTextRes() {
        return 0;
    }

    protected int getEmptyBackgroundRes() {
        return R.mipmap.empty_permission;
    }


    public final class SwipeRefreshHandler extends Handler {
        private final WeakReference<BaseSwipeAdapterPullRefreshListViewActivity> activityRef;

        public SwipeRefreshHandler(BaseSwipeAdapterPullRefreshListViewActivity activity) {
            activityRef = new WeakReference<BaseSwipeAdapterPullRefreshListViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone are dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            BaseSwipeAdapterPullRefreshListViewActivity activity = activityRef.get();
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
                        activity.listView.onRefreshComplete();
                    }
                    break;
            }
        }
    }

}
