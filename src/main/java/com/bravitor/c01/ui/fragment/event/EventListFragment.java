/*
 * Shows one lock's operation log as a pull-to-refresh list of events grouped under time headings.
 * The Lock comes in through the arguments built by newInstance and is written to and read back
 * from saved state under the same key. initContent fills a sync-time header from the lock,
 * attaches the adapter and schedules a refresh. The base list class then drives loadData, which
 * fetches one page of the log over HTTP and hands the response to EventsResponseCallback along
 * with the loadMore flag. The inner adapter builds a heading per group key and a row per Event,
 * choosing an image, video-thumbnail or text-only layout.
 */
package com.bravitor.c01.ui.fragment.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bravitor.c01.R;
import com.bravitor.c01.adapter.TimeGroupedAdapter;
import com.bravitor.c01.pulllist.PullRefreshListFragment;
import com.bravitor.c01.greendao.Event;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.DateUtils2;

import java.util.ArrayList;

public class EventListFragment extends PullRefreshListFragment {
    /**
     * The same key is used for the arguments bundle and the saved state, so both paths find the
     * lock in one place.
     */
    private static final String EXTRA_LOCK = "EXTRA_LOCK";
    EventAdapter adapter;
    /**
     * Total page count; once page equals it, load-more stops without sending a request.
     */
    int pageCount;

    /**
     * Last page loaded, starting at 1; the next load-more asks for page + 1.
     */
    int page = 1;
    private Lock lock;
    private int firstIndex = 0;
    private int lastIndex = 0;
    private TextView syncTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or an empty bundle, lock stays null.
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            lock = (Lock) bundle.getSerializable(EXTRA_LOCK);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the lock across recreation so the list can load again without new arguments.
        outState.putSerializable(EXTRA_LOCK, lock);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On first creation the bundle is null, so the lock read from the arguments is kept.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable(EXTRA_LOCK);
        }
    }

    /**
     * The Lock is stored with putSerializable, so it has to be Serializable.
     */
    public static EventListFragment newInstance(Lock lock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LOCK, lock);
        EventListFragment fragment = new EventListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onReload() {
    }

    @Override
    protected void initContent(View contentView) {
        // If lock is null the sync time view keeps whatever text the layout gives it.
        View headView = View.inflate(getActivity(), R.layout.sync_event_top, null);
        syncTimeView = (TextView) headView.findViewById(R.id.sync_time_view);
        if (lock != null) {
            // A null or empty last-sync time shows the not_sync string instead of a time.
            if (TextUtils.isEmpty(lock.getLast_sync_event_time())) {
                syncTimeView.setText(getString(R.string.not_sync));
            } else {
                syncTimeView.setText(lock.getLast_sync_event_time());
            }
        }
        adapter = new EventAdapter();
        getListView().setAdapter(adapter);
        // Runs after the adapter is attached, so the first page has an adapter to fill.
        scheduleRefresh();
    }

    @Override
    protected void loadData(boolean loadMore) {
        loadOplog(loadMore);
    }

    /**
     * Requests one page of the lock's operation log. A refresh always asks for page 1. Load-more
     * asks for the page after page, so with serial "ABC" and page 2 the request goes to
     * "/app/lock/oplog/ABC/3"; page moves only when a page arrives. lock must be non-null here because getSn is called unchecked.
     */
    private void loadOplog(boolean loadMore) {
        String url;
        if (loadMore) {
            // With page 3 and pageCount 3, the no_more toast is shown and the refresh indicator is
            // closed here, because no request will close it.
            if (page == pageCount) {
                showToastById(R.string.no_more);
                scheduleRefreshComplete();
                return;
            }
            url = "/app/lock/oplog/" + lock.getSn() + "/" + (page + 1);
        } else {
            url = "/app/lock/oplog/" + lock.getSn() + "/1";
        }

        // The token from UserSession is sent with every page request.
        HttpClient.get(url, UserSession.getToken(), new EventsResponseCallback(this, this, loadMore));
    }

    class EventAdapter extends TimeGroupedAdapter<Event> {
        final EventListFragment fragment = EventListFragment.this;

        private EventAdapter() {
        }

        @Override
        public View getChildView(int group, int child, View contentView, ViewGroup parent) {
            // Every call inflates a fresh row and holder; the passed-in view is not reused.
            final EventHolder holder = new EventHolder();
            View layout = View.inflate(getActivity(), R.layout.event_list_item, null);
            holder.itemView = layout.findViewById(R.id.event_item);
            holder.divider = layout.findViewById(R.id.divider);
            holder.leftIcon = (ImageView) layout.findViewById(R.id.left_icon);
            holder.image = (ImageView) layout.findViewById(R.id.image);
            holder.playIcon = (ImageView) layout.findViewById(R.id.play_icon);
            holder.titleView = (TextView) layout.findViewById(R.id.title_view);
            holder.contentView = (TextView) layout.findViewById(R.id.content_view);
            holder.timeView = (TextView) layout.findViewById(R.id.time_view);
            layout.setTag(holder);
            Event obj = getChild(group, child);
            if (obj != null) {
                int childCount = getCount(group);
                // Only the last child of a group hides its divider, and INVISIBLE keeps its space
                // so the height set below still applies.
                if (child == childCount - 1) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                // The cast assumes the divider sits inside a RelativeLayout; its height is set to
                // match the row, 210dp with a picture and 58dp without.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                // Shared Glide options: centre-crop, no_pic as both placeholder and error image,
                // disk caching of the transformed resource and no fade animation.
                RequestOptions requestOptions = new RequestOptions().centerCrop()
                        .placeholder(R.mipmap.no_pic)
                        .error(R.mipmap.no_pic)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate();
                // An image wins over a video: if both are non-empty, only the image shows and the
                // play icon stays hidden.
                if (obj.getImage() != null && !obj.getImage().isEmpty()) { // 有图片
                    holder.image.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(obj.getImage()).apply(requestOptions).into(holder.image);
                    params.height = dpToPx(210);
                } else if (obj.getVideo() != null && !obj.getVideo().isEmpty()) { // 有视频
                    holder.image.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    // For a video, the row shows the video_frame picture as its thumbnail and
                    // overlays the play icon.
                    Glide.with(getActivity()).load(obj.getVideo_frame()).apply(requestOptions).into(holder.image);

                    params.height = dpToPx(210);
                } else {
                    holder.image.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.GONE);
                    params.height = dpToPx(58);
                }
                holder.divider.setLayoutParams(params);
                // The event is tagged onto the image view so the click listener can tell which
                // event was tapped; each row gets its own listener.
                holder.image.setTag(R.id.tag_event_info, obj);
                holder.image.setOnClickListener(new EventItemClickListener(this));
                String time = obj.getTime();
                // A null or empty time gives a blank label; otherwise DateUtils2 formats it with
                // the given pattern.
                if (TextUtils.isEmpty(time)) {
                    holder.timeView.setText("");
                } else {
                    holder.timeView.setText(DateUtils2.formatTime(time, "yyyy-MM-dd HH:mm:ss"));
                }
                bindEventText(obj, holder);
            }
            return layout;
        }

        @Override
        public View getGroupView(int group, View contentView, ViewGroup parent) {
            // Like child rows, each group heading is inflated fresh.
            final GroupHolder holder = new GroupHolder();
            View layout = View.inflate(getActivity(), R.layout.event_list_group_item, null);
            holder.groupTitle = (TextView) layout.findViewById(R.id.group_title);
            layout.setTag(holder);
            ArrayList<String> groups = getGroupKeys();
            // If the group keys are null or the title is empty, the heading keeps the layout's
            // default text.
            if (groups != null) {
                String groupTitle = groups.get(group);
                if (!TextUtils.isEmpty(groupTitle)) {
                    holder.groupTitle.setText(groupTitle);
                }
            }
            return layout;
        }

        /**
         * Picks the text for the event's op_type code and fills it with remark; the three
         * validity-change codes (L0003, L0006, L0009) pass old_remark first and remark second. An
         * unlisted code leaves the content view as inflated.
         */
        private void bindEventText(Event event, EventHolder holder) {
            String remark = event.getRemark();
            String oldRemark = event.getOld_remark();
            String op_type = event.getOp_type();
            switch (op_type) {
                case "L0001": // 密码改变
                    holder.contentView.setText(getResources().getString(R.string.d_password_changed, remark));
                    break;
                case "L0002": // 添加卡片
                    holder.contentView.setText(getResources().getString(R.string.d_add_card, remark));
                    break;
                case "L0003": // 更新卡片有效期
                    holder.contentView.setText(getResources().getString(R.string.d_update_card_valid, oldRemark, remark));
                    break;
                case "L0004": // 删除卡片
                    holder.contentView.setText(getResources().getString(R.string.d_delete_card, remark));
                    break;
                case "L0005": // 添加指纹
                    holder.contentView.setText(getResources().getString(R.string.d_add_finger, remark));
                    break;
                case "L0006": // 更新指纹有效期
                    holder.contentView.setText(getResources().getString(R.string.d_update_finger_valid, oldRemark, remark));
                    break;
                case "L0007": // 删除指纹
                    holder.contentView.setText(getResources().getString(R.string.d_delete_finger, remark));
                    break;
                case "L0008": // 删除app
                    holder.contentView.setText(getResources().getString(R.string.d_delete_app, remark));
                    break;
                case "L0009": // 密码有效期改变
                    holder.contentView.setText(getResources().getString(R.string.d_pwd_valid_change, oldRemark, remark));
                    break;
                case "L0010":
                    holder.contentView.setText(getResources().getString(R.string.d_call_owner, remark));
                    break;
                case "L0011":
                    holder.contentView.setText(getResources().getString(R.string.d_add_app, remark));
                    break;
            }
        }

        /**
         * Holds the heading's title view and is stored as the group layout's tag.
         */
        class GroupHolder {
            TextView groupTitle;
        }

        /**
         * Holds the views of one event row and is stored as that row's tag.
         */
        class EventHolder {
            View itemView;
            View divider;
            ImageView leftIcon;
            ImageView image;
            ImageView playIcon;
            TextView titleView;
            TextView contentView;
            TextView timeView;
        }
    }

}
