package com.bravitor.c01.tutk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One AV channel of a camera: its index and name. Parcelled in that order (ChannelInfoCreator).
 */
public class ChannelInfo implements Parcelable {

    public static final Creator<ChannelInfo> CREATOR = new ChannelInfoCreator();

    private final int channel;
    private final String name;

    ChannelInfo(Parcel parcel) {
        channel = parcel.readInt();
        name = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channel);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
