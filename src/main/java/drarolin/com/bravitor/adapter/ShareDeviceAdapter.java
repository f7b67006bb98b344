/*
 * Shows a list of share users, kept by reference, as rows of item_share_user, each with the user's
 * nickname and phone number. Item ids are the row positions. No clicks are handled here, and
 * changes to the list appear when the owner refreshes the adapter.
 */
package drarolin.com.bravitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolin.net.library.phone.bean.AppQuerySharedDeviceEntity;

import drarolin.com.bravitor.R;

import java.util.List;

/**
 * Rows of the users a device is shared with: nickname and phone number.
 */
public class ShareDeviceAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<AppQuerySharedDeviceEntity.ShareUser> mShareUsers;

    public ShareDeviceAdapter(Context context, List<AppQuerySharedDeviceEntity.ShareUser> shareUsers) {
        mContext = context;
        mShareUsers = shareUsers;
    }

    @Override
    public int getCount() {
        return mShareUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for recycling. Both texts are overwritten on
        // every bind, so a reused row never shows an earlier user.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_user, parent, false);
        }
        AppQuerySharedDeviceEntity.ShareUser shareUser = mShareUsers.get(position);
        ((TextView) convertView.findViewById(R.id.share_user_name)).setText(shareUser.getNickname());
        ((TextView) convertView.findViewById(R.id.share_user_phone)).setText(shareUser.getPhone_num());
        return convertView;
    }
}
