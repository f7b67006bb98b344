/*
 * Base fragment for a pull-to-refresh list with pinned headers, an empty-state view and a footer.
 * The layout is inflated once and the same root is reused on later onCreateView calls. initViews
 * wires the list to PullRefreshListener, which forwards pulls to the subclass's loadData.
 * Subclasses start a refresh with scheduleRefresh and end one with scheduleRefreshComplete; both
 * post messages to RefreshHandler, which applies them to the list after a delay.
 */
package com.bravitor.c01.pulllist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;
import com.handmark.pulltorefresh.library.custom.pinnedheaderlistview.PinnedHeaderListView;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

public abstract class PullRefreshListFragment extends DialogBaseFragment{
    private View headerView;

    private TextView hintView;

    private PullToRefreshPinnedHeaderListView listView;

    /**
     * Created with the fragment and never reassigned; the no-argument Handler constructor binds it
     * to the looper of the thread that constructs the fragment.
     */
    protected final RefreshHandler refreshHandler = new RefreshHandler(this);

    /**
     * Message 0 starts a pull-down refresh and message 1 ends it; the fragment is read through a
     * weak reference, and messages arriving after it is cleared are ignored.
     */
    public final class RefreshHandler extends Handler {
        private final WeakReference<PullRefreshListFragment> fragmentRef;
        public RefreshHandler(PullRefreshListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                PullRefreshListFragment fragment = fragmentRef.get();
                switch (msg.what) {
                    case 0:
                    {
                        if (fragment.listView != null) {
                            // Pull-down only is set just before setRefreshing so the programmatic
                            // refresh runs from the top of the list.
                            fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            fragment.listView.setRefreshing();
                        }
                        break;
                    }
                    case 1:
                    {
                        if (fragment.listView != null) {
                            // Calls onRefreshComplete() and then restores both pull directions, undoing the mode
                            // set by scheduleRefresh.
                            fragment.listView.onRefreshComplete();
                            fragment.listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        break;
                    }
                }
            }
        }
    }

    public int dpToPx(int dp) {
        // Uses the display density, so 16 dp at density 2.0 gives 32 px; the int cast drops
        // fractions, and getContext() must be non-null, so call this only while attached.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    protected PinnedHeaderListView getListView() {
        // Null until initViews has run.
        return listView == null ? null : listView.getRefreshableView();
    }

    protected int getEmptyIconRes() {
        return R.drawable.empty_view_icon;
    }

    protected int getEmptyTextRes() {
        // Zero means no override; initViews then leaves the layout's own empty text in place.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept across view recreations; it is detached from its previous parent first
        // because a view may have only one parent, and initViews runs only on the first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.pulltorefresh_h5, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * Subclasses load their rows here; PullRefreshListener supplies the flag for each pull
     * direction.
     */
    protected abstract void loadData(boolean append);

    protected abstract void initContent(View parentView);

    protected boolean isHeaderVisible() {
        return false;
    }

    public void scheduleRefreshComplete() {
        if (refreshHandler != null) {
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(1), 100);
        }
    }

    /**
     * Sets pull-down mode at once and sends message 0 after 300 ms; listView is used unguarded, so
     * call this only after the view has been created.
     */
    public void scheduleRefresh() {
        if (refreshHandler != null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(0), 300);
        }
    }

    private View rootView;

    /**
     * Runs once per inflation; initContent is called last so subclasses see the list, listener,
     * footer and empty view already in place.
     */
    protected void initViews(View parentView) {
        headerView = parentView.findViewById(R.id.toolbar);
        if (isHeaderVisible()) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        hintView = (TextView) parentView.findViewById(R.id.hint);
        hintView.setVisibility(View.GONE);
        listView = (PullToRefreshPinnedHeaderListView) parentView.findViewById(R.id.fragment_expandable_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        PinnedHeaderListView aListView = listView.getRefreshableView();
        aListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnRefreshListener(new PullRefreshListener(this));

        // Because initViews runs only for a fresh inflation, the footer is added once per list.
        aListView.addFooterView(View.inflate(getActivity(), R.layout.item_footer_view, null));

        View emptyView = parentView.findViewById(R.id.fragment_empty);
        int emptyRes = getEmptyIconRes();
        if (emptyRes != 0) {
            emptyView.findViewById(R.id.empty_icon).setBackgroundResource(emptyRes);
        }

        int emptyText = getEmptyTextRes();
        if (emptyText != 0) {
            ((TextView) emptyView.findViewById(R.id.empty_text)).setText(emptyText);
        }

        // The list shows emptyView in its place whenever its adapter has no items.
        aListView.setEmptyView(emptyView);
        initContent(parentView);
    }
}
