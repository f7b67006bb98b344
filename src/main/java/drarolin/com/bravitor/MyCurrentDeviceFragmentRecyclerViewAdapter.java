/*
 * Binds a list of message items plus one trailing footer row into a RecyclerView: each message row
 * shows date, time, text, device, a type icon, a read marker and a thumbnail, and the footer shows
 * a load-more state. getItemCount reserves one slot past the list, getItemViewType marks that last
 * slot as the footer, onCreateViewHolder inflates the matching layout and stores the Context, and
 * onBindViewHolder fills each row using that stored Context. Callers move the footer between
 * loading, no-more and pull-up states through changeState. Call and alarm rows whose sender id
 * starts with a face-recognition prefix show a shortened name before the localized label.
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

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.ImageLoader;

import java.util.List;

/**
 * Message list of the current device, with a load-more footer as the last item.
 */
public class MyCurrentDeviceFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, held by reference rather than copied. The adapter never adds to it or removes
     * from it, so a caller that changes it must notify the adapter itself.
     */
    private final List<MessageContent.MesssageItem> mValues;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final CurrentDeviceFragment.OnListFragmentInteractionListener mListener;
    /**
     * Set in onCreateViewHolder from the parent view and read by every bind for strings and
     * drawables, so binding depends on at least one holder having been created first.
     */
    private Context mContext;
    /**
     * View-type ids returned by getItemViewType: 0 for a message row, 1 for the footer.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Footer states accepted by changeState; the footer switch in onBindViewHolder handles exactly
     * these three values.
     */
    static final int LOADING_MORE = 1;
    static final int NO_MORE = 2;
    static final int PLEASE_UP_PULL = 3;
    /**
     * Starts as LOADING_MORE, so a freshly built list shows the spinner in its footer.
     */
    int footer_state = LOADING_MORE;
    /**
     * Date of the most recently bound message row. Each item bind overwrites it.
     */
    private String temp_year_month="";

    /**
     * Rebinds every row, not just the footer, so date headers are also recomputed.
     */
    public void changeState(int state) {
        footer_state = state;
        notifyDataSetChanged();
    }

    /**
     * No Context is taken here; it is captured when the first holder is created.
     */
    public MyCurrentDeviceFragmentRecyclerViewAdapter(List<MessageContent.MesssageItem> items, CurrentDeviceFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer. For example, 3 messages give 4 items with the footer at
        // position 3, and an empty list gives 1 item with the footer at position 0. A null list
        // gives 0 items, so no footer appears.
        return mValues != null ? mValues.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last slot is the footer; every earlier position maps to mValues at the same
        // index.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Message rows and the footer share this method, and the runtime class of the holder
        // decides which branch runs.
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Stored on the holder so the click listener reports the item bound here.
            viewHolder.mItem = mValues.get(position);
            // The raw content is shown first; the content switch below replaces it for known
            // keywords, and any other text stays as it is.
            viewHolder.mContentView.setText(mValues.get(position).content);
            // Show the date header only when the date differs from the preceding item
            if (position > 0 && mValues.get(position - 1).date.equals(mValues.get(position).date)) {
                ((ViewHolder) holder).mDateView.setVisibility(View.GONE);
                ((ViewHolder) holder).fill_layout1.setVisibility(View.GONE);
                ((ViewHolder) holder).fill_layout2.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).mDateView.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).fill_layout1.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).fill_layout2.setVisibility(View.VISIBLE);

            }
            // Position 0 has no predecessor, so its header is forced visible.
            if (position == 0) {
                ((ViewHolder) holder).mDateView.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).fill_layout1.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).fill_layout2.setVisibility(View.VISIBLE);
            }

            // Recorded after the visibility decision.
            temp_year_month = mValues.get(position).date;
            ((ViewHolder) holder).mDateView.setText(mValues.get(position).date);

            viewHolder.mTimeView.setText(mValues.get(position).time);
            // A switch on a String dereferences it, so content must not be null. The default case
            // changes neither the text nor the thumbnail visibility.
            switch (mValues.get(position).content) {
                case "call":
                    ((ViewHolder) holder).mThumbnailView.setVisibility(View.VISIBLE);

                    Logger.ee("mValues.get(position).from_id:"+mValues.get(position).from_id);
                    // The length check keeps the prefix substring from throwing on an id shorter
                    // than the 17-character prefix; a null or short id falls back to the plain
                    // call text.
                    if (mValues.get(position).from_id!=null&&mValues.get(position).from_id.length()>="Face_Recognition-".length()) {
                        Logger.ee("mValues.get(position).from_id.substring(0, 16):" + mValues.get(position).from_id.substring(0, "Face_Recognition-".length()));
                        if (mValues.get(position).from_id.substring(0, "Face_Recognition-".length()).equals("Face_Recognition-")) {
                            // Everything after the prefix is taken as the name. For example,
                            // from_id "Face_Recognition-ABCDEFGH" yields "ABCDEFGH".
                            String face_person = mValues.get(position).from_id.substring("Face_Recognition-".length(), mValues.get(position).from_id.length());
                            Logger.ee("face_person:" + face_person);
                            // Names longer than 6 characters are cut to 6 and given an ellipsis,
                            // so "ABCDEFGH" becomes "ABCDEF..." while "ABCDEF" is left unchanged.
                            if (face_person.length() > 6) {
                                face_person = face_person.substring(0, 6) + "...";
                            }
                            Logger.ee("face_person:" + face_person);
                            // The shortened name is placed before the localized face-call text;
                            // ids without the prefix get the plain call string instead.
                            String call = face_person + mContext.getResources().getString(R.string.face_call);
                            ((ViewHolder) holder).mContentView.setText(call);
                        } else {
                            ((ViewHolder) holder).mContentView.setText(mContext.getResources().getString(R.string.call));
                        }
                    } else {
                        ((ViewHolder) holder).mContentView.setText(mContext.getResources().getString(R.string.call));
                    }

                    break;
                // Intercom and low-battery rows hide the thumbnail, while call and alarm rows show
                // it.
                case "InnerCall":
                    ((ViewHolder) holder).mContentView.setText(mContext.getResources().getString(R.string.inter_call));
                    ((ViewHolder) holder).mThumbnailView.setVisibility(View.GONE);
                    break;
                case "alarm":
                    ((ViewHolder) holder).mThumbnailView.setVisibility(View.VISIBLE);
                    // Uses the same prefix check, name extraction and 6-character cut as the call
                    // case, but with the alarm strings.
                    if (mValues.get(position).from_id!=null&&mValues.get(position).from_id.length()>="Face_Recognition-".length()) {
                        Logger.ee("mValues.get(position).from_id.substring(0, 16):" + mValues.get(position).from_id.substring(0, "Face_Recognition-".length()));
                        if (mValues.get(position).from_id.substring(0, "Face_Recognition-".length()).equals("Face_Recognition-")) {
                            String face_person = mValues.get(position).from_id.substring("Face_Recognition-".length(), mValues.get(position).from_id.length());
                            Logger.ee("face_person:" + face_person);
                            if (face_person.length() > 6) {
                                face_person = face_person.substring(0, 6) + "...";
                            }
                            Logger.ee("face_person:" + face_person);

                            String alarm = face_person + mContext.getResources().getString(R.string.face_alarm);
                            ((ViewHolder) holder).mContentView.setText(alarm);
                        } else {
                            ((ViewHolder) holder).mContentView.setText(mContext.getResources().getString(R.string.alarm));
                        }
                    } else {
                        ((ViewHolder) holder).mContentView.setText(mContext.getResources().getString(R.string.alarm));
                    }
                    break;
                case "LowBattery":
                    ((ViewHolder) holder).mContentView.setText(mContext.getResources().getString(R.string.type_low_battery));
                    ((ViewHolder) holder).mThumbnailView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            viewHolder.mContentDeviceView.setText(mValues.get(position).contentDevice);
            // Chooses the type icon by number: 0 alarm, 1 ring, 2 intercall, 4 lock, 5 door, 6
            // smoke. Values not listed leave the icon as the view already holds it.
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
                case 4:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_msg_lock));
                    break;
                case 5:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_msg_door));
                    break;
                case 6:
                    viewHolder.mTypeView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_msg_smoke));
                    break;
            }
            // file_type must be non-null for this switch. Only "video" shows the play overlay on
            // the thumbnail.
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
            // A null path loads the default image. With a path, video goes through GlideUtils,
            // while image and other go through ImageLoader together with the message type. Any
            // other file_type loads nothing here.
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
            // has_read must be non-null. "1" shows the read icon, while "0" and every other value
            // show the unread icon.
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
            // A new listener is attached on each bind. It reports the position and item from this
            // bind, then switches the icon to read on screen only, since has_read in the item is
            // not changed here.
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
            // A footer at position 0 means the message list is empty. This reset stays in effect
            // only when footer_state holds none of the three values handled below.
            if (position == 0) {
                footViewHolder.mProgressBar.setVisibility(View.GONE);
                footViewHolder.tv_line1.setVisibility(View.GONE);
                footViewHolder.tv_line2.setVisibility(View.GONE);
                footViewHolder.tv_state.setText("");
            }

            // Each known state sets all four footer views, so a recycled footer never keeps the
            // previous state's look.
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
        // Captured on every create, and later binds read it for resources.
        mContext = parent.getContext();
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_message, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            // The footer is inflated without a parent, so layout attributes on its root are not
            // turned into RecyclerView layout params.
            View view = View.inflate(mContext, R.layout.recycler_load_more_layout, null);
            return new FootViewHolder(view);
        }

        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    /**
     * Holds the footer's progress bar, status text and two line views, looked up once when the
     * holder is created.
     */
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
     * Caches the message row's views so binds avoid repeated lookups; mItem is reassigned on every
     * bind.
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
        /**
         * Shown and hidden together with mDateView to form the date header of a group.
         */
        public final View fill_layout1, fill_layout2;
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
            fill_layout1 = view.findViewById(R.id.fill_layout1);
            fill_layout2 = view.findViewById(R.id.fill_layout2);
        }

        @Override
        public String toString() {
            // Adds the displayed content and device text to the default holder description, for
            // logging.
            return super.toString() + " '" + mContentView.getText() + "'" + mContentDeviceView.getText() + "'";
        }


    }
}
