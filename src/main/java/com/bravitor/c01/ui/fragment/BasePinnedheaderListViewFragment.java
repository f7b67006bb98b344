/*
 * Base for list screens built on a pull-to-refresh pinned-header list. Subclasses supply loadData
 * and initContent, and may override the empty-view icon and text and whether the sync bar shows.
 * The view is inflated once and cached, and initListView wires the list before handing the root to
 * initContent. Both pull gestures check the network and then call loadData. startRefreshing and
 * stopRefreshing post delayed messages to PinnedHeaderHandler, which changes the list's mode and
 * refresh state when each message arrives.
 */
package com.bravitor.c01.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;
import com.handmark.pulltorefresh.library.custom.pinnedheaderlistview.PinnedHeaderListView;
import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.utils.NetworkUtils;

import java.lang.ref.WeakReference;

public abstract class BasePinnedheaderListViewFragment extends BaseTypeFragment {

    private PullToRefreshPinnedHeaderListView listView;

    private View cachedView;

    /**
     * Holds the fragment only weakly, so messages still queued after the fragment is gone are
     * dropped instead of keeping it reachable.
     */
    protected final PinnedHeaderHandler pinnedHandler = new PinnedHeaderHandler(this);

    private View syncView;

    protected boolean showSyncButton() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view from an earlier onCreateView. It is first detached from its old parent,
        // because a view that already has a parent cannot be added to another container.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
            return cachedView;
        }
        // initListView runs only on first inflation, so the refresh listener and footer are
        // attached once per cached view.
        cachedView = inflater.inflate(R.layout.fragment_base_pinnedheader_listview, container, false);
        initListView(cachedView);
        return cachedView;
    }

    protected void initListView(View rootView) {
        syncView = rootView.findViewById(R.id.fl_sync);
        // Subclasses opt in to the sync bar by overriding showSyncButton, which returns false
        // here.
        if (showSyncButton()) {
            syncView.setVisibility(View.VISIBLE);
        } else {
            syncView.setVisibility(View.GONE);
        }
        listView = (PullToRefreshPinnedHeaderListView) rootView.findViewById(R.id.lv);

        //设置PullToRefresh模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置加载和下拉刷新过程监听
        PinnedHeaderListView listViewRefreshable = listView.getRefreshableView();
        listViewRefreshable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Pulling down calls loadData(false) and pulling up calls loadData(true). When offline,
        // either gesture shows the network error and ends the refresh animation instead.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {

                // Stamps the refresh header with the current date and time in abbreviated form
                // before any loading starts.
                String label = DateUtils.formatDateTime(BaseApplication.getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (!NetworkUtils.isNetworkAvailable()) {
                    showNetworkError();
                    stopRefreshing();
                } else {
                    loadData(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderListView> refreshView) {

                String label = DateUtils.formatDateTime(BaseApplication.getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNetworkError();
                    stopRefreshing();
                } else {
                    loadData(true);
                }
            }

        });


        View footerView = View.inflate(BaseApplication.getApplication(), R.layout.layout_lv_foot_view, null);
        listViewRefreshable.addFooterView(footerView);
        View emptyView = rootView.findViewById(R.id.empty);
        // A resource id of 0 means keep what the layout already holds. With the defaults, the icon
        // is replaced and the text is left alone.
        int iconId = getEmptyIconRes();
        if (iconId != 0) {
            emptyView.findViewById(R.id.iv_empty).setBackgroundResource(iconId);
        }
        int messageId = getEmptyTextRes();
        if (messageId != 0) {
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(messageId);
        }

        // The list shows emptyView in place of its rows while its adapter reports no items.
        listViewRefreshable.setEmptyView(emptyView);
        // initContent runs last, so subclasses find the list fully configured and can reach it
        // through getListView.
        initContent(rootView);
    }


    /**
     * Returns null until onCreateView has run once, since listView is assigned only in
     * initListView.
     */
    protected PinnedHeaderListView getListView() {

        return listView == null ? null : listView.getRefreshableView();
    }

    protected abstract void loadData(boolean fromTop);

    protected abstract void initContent(View contentView);

    /**
     * 空视图中ImageView显示的图片，用以调用者自定义
     *
     * @return 图片的resId
     */
    protected int getEmptyIconRes() {
        return R.mipmap.empty_permission;
    }

    /**
     * 空视图中TextView显示的文字，用以调用者自定义
     *
     * @return 文字的resId
     */
    protected int getEmptyTextRes() {
        return 0;
    }

    /**
     * Restricts the list to pull-down at once; 300 ms later, message 0 starts the refresh
     * animation. listView must already exist when this is called.
     */
    protected void startRefreshing() {
        if (pinnedHandler != null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pinnedHandler.sendMessageDelayed(pinnedHandler.obtainMessage(0), 300);
        }
    }

    /**
     * After 100 ms, message 1 ends the refresh and restores both pull directions, undoing the mode
     * set by startRefreshing.
     */
    protected void stopRefreshing() {
        if (pinnedHandler != null) {
            pinnedHandler.sendMessageDelayed(pinnedHandler.obtainMessage(1), 100);
        }
    }

    public final class PinnedHeaderHandler extends Handler {

        private final WeakReference<BasePinnedheaderListViewFragment> fragmentRef;

        public PinnedHeaderHandler(BasePinnedheaderListViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips the message once the fragment has been garbage-collected.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            BasePinnedheaderListViewFragment fragment = fragmentRef.get();
            switch (msg.what) {
                // Message 0 comes from startRefreshing and message 1 from stopRefreshing; any
                // other code is ignored.
                case 0:
                    if (fragment.listView != null) {
                        fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        fragment.listView.setRefreshing();
                    }
                    break;
                case 1:
                    if (fragment.listView != null) {
                        fragment.listView.onRefreshComplete();
                        fragment.listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
