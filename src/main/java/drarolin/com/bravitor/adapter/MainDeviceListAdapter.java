/*
 * Shows device rows for a picker from two parallel lists kept by reference. mDevices supplies the
 * items and mNickNames the names shown at the same index, so changes the owner makes appear on the
 * next refresh. The current index is stored here and checks exactly one row's radio button. Taps
 * on the row or on its radio only report the index to the listener; they do not move the check.
 */
package drarolin.com.bravitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarolin.net.library.phone.bean.DeviceEntity;

import drarolin.com.bravitor.R;
import drarolin.com.bravitor.utils.OnAdapterItemClickListener;

import java.util.List;

/**
 * The device picker's rows: each bound device by its nickname (the list is kept current by its
 * owner), the current one with its radio button checked. A tap is reported to the listener.
 */
public class MainDeviceListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<DeviceEntity> mDevices;
    private final List<String> mNickNames;
    /**
     * No position matches -1, so every radio stays unchecked until setCurrentItem is called.
     */
    private int mCurrentItem = -1;
    private OnAdapterItemClickListener mListener;

    public MainDeviceListAdapter(Context context, String[] nickNameArray, List<DeviceEntity> devices, List<String> nickNames) {
        mContext = context;
        mDevices = devices;
        mNickNames = nickNames;
    }

    public void setOnItemClickListener(OnAdapterItemClickListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
    }

    @Override
    public int getCount() {
        // Counting only up to the shorter list keeps getView and getItem from indexing past either
        // list. For example, 3 devices and 2 nicknames give 2 rows.
        return Math.min(mDevices.size(), mNickNames.size());
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_device_list_dialog, parent, false);
        ((TextView) view.findViewById(R.id.device_item_name)).setText(mNickNames.get(position));
        RadioButton radio = view.findViewById(R.id.device_item_radio);
        // Set on every bind, because a recycled row keeps the checked state of the row it last
        // showed.
        radio.setChecked(position == mCurrentItem);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemClick(position);
                }
            }
        };
        view.setOnClickListener(click);
        // The radio gets the same listener because a clickable RadioButton takes the touch itself,
        // and the row's listener would not fire for taps on it.
        radio.setOnClickListener(click);
        return view;
    }
}
