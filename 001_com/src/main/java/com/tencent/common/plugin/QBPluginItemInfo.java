package com.tencent.common.plugin;

/** A plugin the server offers: where to get it and where it is installed. */
public class QBPluginItemInfo {
    public String mPackageName = "";
    public String mTitle = "";
    public String mIconUrl = "";
    public String mUrl = "";
    public String mMd5 = "";
    public String mVersion = "";
    public String mPackageSize = "";
    public int mIsInstall = 0;
    public String mInstallDir = "";
    public String mUnzipDir = "";
    public String mDownloadDir = "";
    public String mDownloadFileName = "";
    public String mExt = "";
}
