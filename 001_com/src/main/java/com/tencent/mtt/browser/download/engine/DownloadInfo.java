package com.tencent.mtt.browser.download.engine;

import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a caller asks to download: the URL and where to save it, the dialogs and toasts it wants,
 * and what the security and market checks found out about it. A DownloadTask is made from it.
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Told when the download dialog turned the info into a task, or when the user cancelled. */
    public interface DownloadTaskConfirmObserver {
        void onTaskCreated(DownloadTask task);

        void onTaskCancelled(DownloadInfo info);
    }

    public String url;
    public String fileName;
    public String fileFolderPath;
    public long fileSize = -1;
    public String referer;
    public String mimeType;
    public String originalUrl;
    public byte[] postData;
    public String mCookie;
    public int flag;
    public int videoType = 99;
    public int fromWhere;
    public int windowId;
    public String annotation;
    public String skinName;
    public ArrayList<String> retryUrls;

    public boolean hasChooserDlg = true;
    public boolean hasToast = true;
    public boolean needNotification = true;
    public boolean deleteTaskIfCompleted;
    public boolean isPluginTask;
    public boolean autoInstall;
    public boolean qbUpdate;
    public boolean show2G2GDialog = true;
    public boolean forbidRename;
    public boolean isPreDownload;
    public boolean isFileSizeReal;
    public boolean alreadyCompleted;
    public boolean mCanDownContorlerShowHead;
    public long saveFlowSize;

    public String mIconUrl;
    public String mReportString;
    public String mDownloadPkgName;
    public String mMarketPkgName;
    public String mFromChannel;
    public String mChannelPkgName;
    public String mChannel;
    public String mWebTitle;
    public String mWebUrl;

    /** Results of the MD5/security check of the file. */
    public String mNewVersion;
    public String mOrgVersion;
    public String mRealFileName;
    public int hasNewVersionApk;
    public String safeUrl;
    public String mBackupApkUrl;
    public long mSafeUrlFileSize;
    public int mApkType;
    public int mPkgSwitch;
    public int mRetCode;
    public int mDownloadSecurityLevel;
    public boolean hasDetail;
    public boolean mIsPartner;

    public transient DownloadTaskConfirmObserver observer;
    public transient BaseDownloadManager.OnDownloadFeedbackListener listener;

    public DownloadInfo() {
    }

    public void setRealFileName(String realFileName) {
        mRealFileName = realFileName;
    }
}
