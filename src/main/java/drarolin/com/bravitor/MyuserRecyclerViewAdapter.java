/*
 * Shows a list of DummyContent items in a RecyclerView, using an image row layout for position 0
 * and a two-text row layout for every other position. getItemViewType picks the type from the
 * position, onCreateViewHolder inflates the matching layout into a TextViewHolder or
 * ImageViewHolder, and onBindViewHolder fills that holder and attaches a click handler. The click
 * handler passes the holder's current item to the shared listener when one was given.
 */
package drarolin.com.bravitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarolin.com.bravitor.dummy.DummyContent;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DummyContent.DummyItem} and makes a call to the
 * specified {@link UserFragment.OnListFragmentInteractionListener}.
 */
public class MyuserRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Kept by reference as given, so its size at each call is what getItemCount reports.
     */
    private final List<DummyContent.DummyItem> mValues;
    /**
     * May be null; row clicks are then ignored rather than reported.
     */
    private final UserFragment.OnListFragmentInteractionListener mListener;

    /**
     * Only the ordinals are used, as the view-type ints handed to RecyclerView: 0 for the image
     * row, 1 for the text row.
     */
    private enum ITEM_TYPE{
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_TEXT
    }

    public MyuserRecyclerViewAdapter(List<DummyContent.DummyItem> items, UserFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first row is an image row; with 5 items the types come out as 0, 1, 1, 1, 1.
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() : ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type, so
        // the casts below match the inflated layout.
        if(holder instanceof TextViewHolder) {


            final TextViewHolder tvHolder = (TextViewHolder) holder;

            // Stored on the holder because holders are recycled; the click handler reads mItem at
            // click time and so reports the item currently bound.
            tvHolder.mItem = mValues.get(position);
            tvHolder.mIdView.setText(mValues.get(position).content);
            tvHolder.mContentView.setText(mValues.get(position).details);

            // A fresh listener is set on every bind and replaces the one from the holder's
            // previous position.
            tvHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(tvHolder.mItem);
                    }
                }
            });
        }else if(holder instanceof ImageViewHolder) {
            final  ImageViewHolder ivHolder = (ImageViewHolder) holder;
            ivHolder.mItem = mValues.get(position);
            // Only the text label is filled; the ImageView found in the holder is left as the
            // layout defines it.
            ivHolder.mIdView.setText(mValues.get(position).content);


            ivHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(ivHolder.mItem);
                    }
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the text type, including the image type, falls through to the image
        // layout.
        if( viewType == ITEM_TYPE.ITEM_TYPE_TEXT.ordinal() ){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_user, parent, false);
            return new TextViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_user_image, parent, false);
            return new ImageViewHolder(view);
        }

    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        /**
         * Not final: reassigned on every bind so clicks refer to the current row.
         */
        public DummyContent.DummyItem mItem;

        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.item_number);
            mContentView = (TextView) view.findViewById(R.id.content);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final ImageView mContentView;
        public DummyContent.DummyItem mItem;

        public ImageViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.item_number);
            mContentView = (ImageView) view.findViewById(R.id.iv_content);
        }

        @Override
        public String toString() {
            // Uses the id label because this holder's content view is an image with no text.
            return super.toString() + " '" + mIdView.getText() + "'";
        }
    }

}
