/*
 * Rebuilds ChannelInfo objects from a Parcel through ChannelInfo's Parcel constructor, and
 * allocates typed ChannelInfo arrays.
 */
package com.bravitor.c01.tutk;

import android.os.Parcel;
import android.os.Parcelable;

final class ChannelInfoCreator
  implements Parcelable.Creator<ChannelInfo>
{
  @Override
  public ChannelInfo createFromParcel(Parcel source)
  {
    return new ChannelInfo(source);
  }
  
  @Override
  public ChannelInfo[] newArray(int size)
  {
    return new ChannelInfo[size];
  }
}
