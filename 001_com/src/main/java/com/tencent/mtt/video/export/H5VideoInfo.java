package com.tencent.mtt.video.export;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a page or host hands to a player: the video and page URLs, where playback starts, the
 * screen mode and free-form extras.
 */
public class H5VideoInfo implements Parcelable {
    public String mVideoUrl;
    public String mWebUrl;
    public String mWebTitle;
    public String mMimeType;
    public String mSnifferReffer;
    public String mUA;
    public String mVideoCachePath;
    public int mVideoId;
    public int mPostion;
    public int mFromWhere;
    public int mScreenMode;
    public long mCacheFilePos = -1;
    public int mLiteWndPosX;
    public int mLiteWndPosY;
    public int mLiteWndWidth;
    public int mLiteWndHeight;
    public boolean mPrivateBrowsingEnabled;
    public boolean mIsForceSniff;
    public boolean mHasClicked;
    public Bundle mExtraData = new Bundle();

    public H5VideoInfo() {
    }

    public static H5VideoInfo copy(H5VideoInfo src) {
        Parcel parcel = Parcel.obtain();
        try {
            src.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new H5VideoInfo(parcel);
        } finally {
            parcel.recycle();
        }
    }

    protected H5VideoInfo(Parcel in) {
        mVideoUrl = in.readString();
        mWebUrl = in.readString();
        mWebTitle = in.readString();
        mMimeType = in.readString();
        mSnifferReffer = in.readString();
        mUA = in.readString();
        mVideoCachePath = in.readString();
        mVideoId = in.readInt();
        mPostion = in.readInt();
        mFromWhere = in.readInt();
        mScreenMode = in.readInt();
        mCacheFilePos = in.readLong();
        mLiteWndPosX = in.readInt();
        mLiteWndPosY = in.readInt();
        mLiteWndWidth = in.readInt();
        mLiteWndHeight = in.readInt();
        mPrivateBrowsingEnabled = in.readInt() != 0;
        mIsForceSniff = in.readInt() != 0;
        mHasClicked = in.readInt() != 0;
        mExtraData = in.readBundle(getClass().getClassLoader());
        if (mExtraData == null) {
            mExtraData = new Bundle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mVideoUrl);
        dest.writeString(mWebUrl);
        dest.writeString(mWebTitle);
        dest.writeString(mMimeType);
        dest.writeString(mSnifferReffer);
        dest.writeString(mUA);
        dest.writeString(mVideoCachePath);
        dest.writeInt(mVideoId);
        dest.writeInt(mPostion);
        dest.writeInt(mFromWhere);
        dest.writeInt(mScreenMode);
        dest.writeLong(mCacheFilePos);
        dest.writeInt(mLiteWndPosX);
        dest.writeInt(mLiteWndPosY);
        dest.writeInt(mLiteWndWidth);
        dest.writeInt(mLiteWndHeight);
        dest.writeInt(mPrivateBrowsingEnabled ? 1 : 0);
        dest.writeInt(mIsForceSniff ? 1 : 0);
        dest.writeInt(mHasClicked ? 1 : 0);
        dest.writeBundle(mExtraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<H5VideoInfo> CREATOR = new Creator<H5VideoInfo>() {
        @Override
        public H5VideoInfo createFromParcel(Parcel in) {
            return new H5VideoInfo(in);
        }

        @Override
        public H5VideoInfo[] newArray(int size) {
            return new H5VideoInfo[size];
        }
    };
}
