/*
 * Base for list screens. It inflates a shared list layout, shows or hides a header, attaches an
 * empty view and a footer, then hands off to initContent. A ListScrollListener reacts to scrolling
 * using the adapter field, which subclasses set.
 */
package com.bravitor.c01.ui.base;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.adapter.ListDataAdapter;

public abstract class BaseListViewActivity extends BaseActivity {

    protected ListView listView;
    public ListDataAdapter adapter;
    private View headerView;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_base_list, null);
    }

    @Override
    public void initView(View contentView) {
        // Views are found through the activity, which works because onCreate calls setContentView
        // before initView.
        headerView = findViewById(R.id.common_header_view);
        if (isHeaderVisible()) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.common_list_view);
        listView.setOnScrollListener(new ListScrollListener(BaseListViewActivity.this));

        //添加空View
        setupEmptyView();

        //添加ListView底部空View
        View footerView = View.inflate(this, R.layout.view_list_footer, null);
        // The footer is added before initContent, so it is already in place when a subclass sets
        // an adapter there.
        listView.addFooterView(footerView);

        //添加ListView内容
        initContent(contentView);
    }

    protected abstract void initContent(View contentView);

    protected boolean isHeaderVisible() {
        return false;
    }

    protected int getEmptyBackgroundRes() {
        return R.mipmap.empty_permission;
    }

    /**
     * Zero leaves the layout's own empty text unchanged.
     */
    protected int getEmptyTextRes() {
        return 0;
    }

    protected void setupEmptyView() {
        View emptyView = findViewById(R.id.common_empty_view_1);
        int backgroundRes = getEmptyBackgroundRes();
        // Zero skips setting the image and keeps the layout default.
        if (backgroundRes != 0) {
            emptyView.findViewById(R.id.loading_image_view).setBackgroundResource(backgroundRes);
        }
        int textRes = getEmptyTextRes();
        if (textRes != 0) {
            ((TextView) emptyView.findViewById(R.id.emptyText)).setText(textRes);
        }

        TextView msg = (TextView) emptyView.findViewById(R.id.msg);
        // The msg line inside the empty view is shown unless a subclass returns false from
        // isEmptyMsgVisible.
        if (isEmptyMsgVisible()) {
            msg.setVisibility(View.VISIBLE);
        } else {
            msg.setVisibility(View.GONE);
        }
        // ListView shows this view in place of the list while the adapter has no rows.
        listView.setEmptyView(emptyView);
    }

    protected boolean isEmptyMsgVisible() {
        return true;
    }

}
