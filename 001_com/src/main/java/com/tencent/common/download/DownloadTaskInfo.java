package com.tencent.common.download;

/** A download task as the download service reports it. */
public class DownloadTaskInfo {
    public int mTaskId;
    public String mDownloadUrl;
    public String mFileName;
    public String mFilePath;
    public byte mStatus;
    public int mFlag;
    public int mProgress;
    public long mFileSize;
    public long mDownloadSize;
    public int mErrorCode;

    public boolean hasFlag(int flag) {
        return (mFlag & flag) == flag;
    }
}
