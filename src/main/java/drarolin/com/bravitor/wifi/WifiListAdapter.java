/*
 * Shows the caller's WifiBean list as RecyclerView rows, one row per bean. The adapter keeps the
 * list reference rather than a copy, so its item count and rows follow whatever that list holds
 * when the RecyclerView asks. Each bind sets the name, a status text and a signal drawable looked
 * up by name. A click hands the row's current position and its bean to an optional listener.
 */
package drarolin.com.bravitor.wifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarolin.com.bravitor.R;

import java.util.List;

/**
 * The scanned Wi-Fi networks: name, connection state and a signal icon.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<WifiBean> mWifiList;
    /** Name prefix of the signal icons: prefix + "_" + level names the drawable. */
    private final String mSignalIcon;
    /**
     * This stays null until setOnItemClickListener runs, and until then clicks on a row do
     * nothing.
     */
    private onItemClickListener mOnItemClickListener;

    public WifiListAdapter(Context context, List<WifiBean> wifiList, String signalIcon) {
        mContext = context;
        mWifiList = wifiList;
        mSignalIcon = signalIcon;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wifi_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final WifiBean bean = mWifiList.get(position);
        holder.wifiName.setText(bean.getWifiName());
        // Calling equals on the constant makes a null state fall through to the blank case; the
        // blank text also clears any status left on a recycled row.
        if (AppContants.WIFI_STATE_CONNECT.equals(bean.getState())) {
            holder.wifiState.setText(R.string.wifi_connected);
        } else if (AppContants.WIFI_STATE_ON_CONNECTING.equals(bean.getState())) {
            holder.wifiState.setText(R.string.wifi_connecting);
        } else {
            holder.wifiState.setText("");
        }
        // The drawable is looked up by name at runtime, so the prefix "wifi_signal" with level 2
        // looks for "wifi_signal_2"; getIdentifier returns 0 when no such drawable exists.
        holder.wifiSignal.setImageResource(mContext.getResources().getIdentifier(
                mSignalIcon + "_" + bean.getLevel(), "drawable", mContext.getPackageName()));
        // The listener is set again on every bind. The position is read at click time, so it
        // reflects moves since the bind (RecyclerView.NO_POSITION if the row was removed), while
        // bean stays the one that was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWifiList.size();
    }

    /**
     * The holder finds the three child views once per inflated row, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView wifiName;
        final TextView wifiState;
        final ImageView wifiSignal;

        ViewHolder(View itemView) {
            super(itemView);
            wifiName = itemView.findViewById(R.id.wifi_name);
            wifiState = itemView.findViewById(R.id.wifi_state);
            wifiSignal = itemView.findViewById(R.id.wifi_signal);
        }
    }

    public interface onItemClickListener {
        /**
         * data is the bound WifiBean, passed as an Object, so the listener casts it back.
         */
        void onItemClick(View view, int position, Object data);
    }
}
