/*
 * Binds a list of message items plus one trailing load-more footer into a RecyclerView. It follows
 * the same item-count, view-type and footer-state scheme as the current-device adapter, but
 * without date grouping or face-recognition labels. getItemCount reserves a slot after the list,
 * getItemViewType marks that slot as the footer, and onCreateViewHolder inflates the layouts and
 * records the Context that onBindViewHolder later uses for strings and drawables. changeState
 * updates the footer's spinner and text by rebinding the whole list.
 */
package drarolin.com.bravitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarolin.net.library.device.utils.GlideUtils;

import drarolin.com.bravitor.utils.ImageLoader;

import java.util.List;

/**
 * Message list adapter, with a load-more footer as the last item.
 */
public class MymessageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and never changed here, so a caller that alters it must notify the
     * adapter.
     */
    private final List<MessageContent.MesssageItem> mValues;
    private final MessageFragment.OnListFragmentInteractionListener mListener;
    /**
     * Assigned in onCreateViewHolder. Every bind reads it, so a holder must have been created
     * before any bind.
     */
    private Context mContext;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    static final int LOADING_MORE = 1;
    static final int NO_MORE = 2;
    static final int PLEASE_UP_PULL = 3;
    /**
     * Private here, so it changes only through changeState. Starts as LOADING_MORE, which shows
     * the spinner.
     */
    private int footer_state = LOADING_MORE;

    /**
     * notifyDataSetChanged rebinds every row, not just the footer.
     */
    public void changeState(int state) {
        footer_state = state;
        notifyDataSetChanged();
    }

    public MymessageRecyclerViewAdapter(List<MessageContent.MesssageItem> items, MessageFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts one extra slot for the footer: 2 messages give 3 items with the footer at
        // position 2, while a null list gives 0 and no footer.
        return mValues != null ? mValues.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final slot is the footer, and earlier positions index mValues directly.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Kept so the click listener passes along the item bound here.
            viewHolder.mItem = mValues.get(position);
            viewHolder.mContentView.setText(mValues.get(position).content);
            // Every row shows its own date, with no grouping by neighbouring items.
            viewHolder.mDateView.setText(mValues.get(position).date);
            viewHolder.mTimeView.setText(mValues.get(position).time);
            // content must be non-null for a String switch. The keywords call, InnerCall and alarm
            // are replaced by localized text, and all other content is shown as written.
            switch (mValues.get(position).content) {
                case "call":
                    viewHolder.mContentView.setText(mContext.getResources().getString(R.string.call));
                    break;
                case "InnerCall":
                    viewHolder.mContentView.setText(mContext.getResources().getString(R.string.inter_call));
                    break;
                case "alarm":
                    viewHolder.mContentView.setText(mContext.getResources().getString(R.string.alarm));
                    break;
                default:
                    break;
            }
            viewHolder.mContentDeviceView.setText(mValues.get(position).contentDevice);
            // Icon mapping: 0 alarm, 1 ring, 2 intercall, 3 lock, 4 door, 5 smoke. Other values
            // leave the view's current icon.
            switch (mValues.get(position).type) {
                case 0:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.msg_alarm));
                    break;
                case 1:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.msg_ring));
                    break;
                case 2:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_intercall));
                    break;
                case 3:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_msg_lock));
                    break;
                case 4:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_msg_door));
                    break;
                case 5:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_msg_smoke));
                    break;
            }
            // file_type must be non-null. Only "video" shows the play overlay.
            switch (mValues.get(position).file_type) {
                case "video":
                    viewHolder.mThumbnailView_video.setVisibility(View.VISIBLE);
                    break;
                case "image":
                    viewHolder.mThumbnailView_video.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.mThumbnailView_video.setVisibility(View.GONE);
                    break;
            }
            // With no path the default image is loaded. Otherwise video goes through GlideUtils,
            // image and other go through ImageLoader with the message type, and any other
            // file_type loads nothing.
            if (mValues.get(position).path != null) {
                if ("video".equals(mValues.get(position).file_type)) {
                    GlideUtils.loadShow(mContext, mValues.get(position).path, viewHolder.mThumbnailView);
                } else if ("image".equals(mValues.get(position).file_type)) {
                    ImageLoader.getInstance().loadImageView(viewHolder.mThumbnailView, mValues.get(position).path, mValues.get(position).type);
                } else if ("other".equals(mValues.get(position).file_type)) {
                    ImageLoader.getInstance().loadImageView(viewHolder.mThumbnailView, mValues.get(position).path, mValues.get(position).type);
                }
            } else {
                GlideUtils.loadShow(mContext, R.mipmap.img_default, viewHolder.mThumbnailView);
            }
            // "1" shows the read icon, and "0" or any other non-null value shows unread.
            switch (mValues.get(position).has_read) {
                case "0":
                    viewHolder.mMsgIsRead.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.msg_unread));
                    break;
                case "1":
                    viewHolder.mMsgIsRead.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.msg_read));
                    break;
                default:
                    viewHolder.mMsgIsRead.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.msg_unread));
                    break;
            }
            // Re-created on each bind with the bind-time position. A click updates only the
            // on-screen icon, not the item's has_read.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(position, viewHolder.mItem);
                        viewHolder.mMsgIsRead.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.msg_read));
                    }
                }
            });
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Position 0 for the footer means the list is empty. The switch below overrides this
            // reset for each of the three known states.
            if (position == 0) {
                footViewHolder.mProgressBar.setVisibility(View.GONE);
                footViewHolder.tv_line1.setVisibility(View.GONE);
                footViewHolder.tv_line2.setVisibility(View.GONE);
                footViewHolder.tv_state.setText("");
            }
            switch (footer_state) {
                case LOADING_MORE:
                    footViewHolder.mProgressBar.setVisibility(View.VISIBLE);
                    footViewHolder.tv_line1.setVisibility(View.GONE);
                    footViewHolder.tv_line2.setVisibility(View.GONE);
                    footViewHolder.tv_state.setText(mContext.getResources().getString(R.string.loading));
                    break;
                case PLEASE_UP_PULL:
                    footViewHolder.mProgressBar.setVisibility(View.GONE);
                    footViewHolder.tv_line1.setVisibility(View.VISIBLE);
                    footViewHolder.tv_line2.setVisibility(View.VISIBLE);
                    footViewHolder.tv_state.setText(mContext.getResources().getString(R.string.up_pull_more_msg));
                    break;
                case NO_MORE:
                    footViewHolder.mProgressBar.setVisibility(View.GONE);
                    footViewHolder.tv_line1.setVisibility(View.VISIBLE);
                    footViewHolder.tv_line2.setVisibility(View.VISIBLE);
                    footViewHolder.tv_state.setText(mContext.getResources().getString(R.string.no_more_msg));
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored on every create, and onBindViewHolder uses it for resources.
        mContext = parent.getContext();
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_message, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            // Inflated with no parent, so layout attributes on the footer's root do not become its
            // list layout params.
            View view = View.inflate(mContext, R.layout.recycler_load_more_layout, null);
            return new FootViewHolder(view);
        }

        // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar mProgressBar;
        private TextView tv_state;
        private TextView tv_line1;
        private TextView tv_line2;

        public FootViewHolder(View view) {
            super(view);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            tv_state = (TextView) view.findViewById(R.id.foot_view_item_tv);
            tv_line1 = (TextView) view.findViewById(R.id.tv_line1);
            tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
        }
    }

    /**
     * Caches a message row's views; unlike the current-device adapter it has no date-header fill
     * views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTimeView;
        public final TextView mDateView;
        public final TextView mContentView;
        public final TextView mContentDeviceView;
        public final ImageView mMsgIsRead;
        public final ImageView mTypeView;
        public final ImageView mThumbnailView;
        public final ImageView mThumbnailView_video;
        public MessageContent.MesssageItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTimeView = (TextView) view.findViewById(R.id.item_time);
            mDateView = (TextView) view.findViewById(R.id.item_date);
            mContentView = (TextView) view.findViewById(R.id.content);
            mContentDeviceView = (TextView) view.findViewById(R.id.content_device);
            mMsgIsRead = (ImageView) view.findViewById(R.id.msg_is_read);
            mTypeView = (ImageView) view.findViewById(R.id.item_type);
            mThumbnailView = (ImageView) view.findViewById(R.id.item_thumbnail);
            mThumbnailView_video = (ImageView) view.findViewById(R.id.item_thumbnail_video);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'" + mContentDeviceView.getText() + "'";
        }


    }
}
