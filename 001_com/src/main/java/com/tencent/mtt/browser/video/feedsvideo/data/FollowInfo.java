/*
 * Carries a user id and follow status across Android Parcels. writeToParcel writes uid then
 * followStatus as ints and the Parcel constructor reads them back in that same order, so the two
 * must change together; CREATOR builds instances through that constructor and allocates typed
 * arrays.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowInfo
  implements Parcelable
{
  public static final Parcelable.Creator<FollowInfo> CREATOR = new Parcelable.Creator()
  {
    @Override
    public Object createFromParcel(Parcel paramAnonymousParcel)
    {
      return fromParcel(paramAnonymousParcel);
    }

    @Override
    public Object[] newArray(int paramAnonymousInt)
    {
      return newFollowInfos(paramAnonymousInt);
    }

    public FollowInfo fromParcel(Parcel paramAnonymousParcel)
    {
      return new FollowInfo(paramAnonymousParcel);
    }

    public FollowInfo[] newFollowInfos(int paramAnonymousInt)
    {
      return new FollowInfo[paramAnonymousInt];
    }
  };
  private int followStatus;
  private int uid;

  public FollowInfo(int uid, int followStatus)
  {
    this.uid = uid;
    this.followStatus = followStatus;
  }

  /**
   * Leaves both fields at zero.
   */
  public FollowInfo()
  {
  }

  protected FollowInfo(Parcel paramParcel)
  {
    this.uid = paramParcel.readInt();
    this.followStatus = paramParcel.readInt();
  }

  @Override
  public int describeContents()
  {
    // No file descriptors or other special objects are written, so no content flags are reported.
    return 0;
  }

  public int getUid()
  {
    return this.uid;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.uid);
    paramParcel.writeInt(this.followStatus);
  }
}
