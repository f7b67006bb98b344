/*
 * Binds a list of strings to dialog rows, each with a text and a check mark icon. The selected
 * index is stored here, and getView shows the check only on that row; on other rows it is
 * INVISIBLE, so rows keep their layout. A tap does not change the stored index itself. The caller
 * must call setSelectItemPosition and refresh the list for the check to move.
 */
package drarolin.com.bravitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolin.view.library.dialog.OnItemClickListener;

import drarolin.com.bravitor.R;

import java.util.List;

/**
 * Rows of a list dialog; the selected row (-1 none) shows a check mark. A tap is reported to the
 * listener, which moves the selection.
 */
public class DialogListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mItems;
    /**
     * No position matches -1, so no row is checked until setSelectItemPosition is called.
     */
    private int mSelectItemPosition = -1;
    private OnItemClickListener mListener;

    public DialogListAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    public void setSelectItemPosition(int position) {
        mSelectItemPosition = position;
    }

    public int getSelectItemPosition() {
        return mSelectItemPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows come back as they were, so the text, the check visibility and the click
        // listener below are set on every call. Otherwise a reused row would show the state of the
        // row it last held.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.kh_dialog_list_item, parent, false);
        ((TextView) view.findViewById(R.id.dialog_item_text)).setText(mItems.get(position));
        ImageView check = view.findViewById(R.id.dialog_item_check);
        check.setVisibility(position == mSelectItemPosition ? View.VISIBLE : View.INVISIBLE);
        // Each bind creates a new listener that captures this call's position and replaces the one
        // left from the row's earlier use.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        return view;
    }
}
