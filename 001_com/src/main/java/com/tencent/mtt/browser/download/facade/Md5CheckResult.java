package com.tencent.mtt.browser.download.facade;

import java.util.ArrayList;

/** What the MD5 check found out about a download; state -1 means it found nothing. */
public class Md5CheckResult {
    /** The package and market data the check knows for the file. */
    public static class DetectResult {
        public int retCode;
        public String pkgName;
        public String marketPkgName;
        public String safeUrl;
        public String backupApkUrl;
        public long safeUrlFileSize;
        public int apkType;
        public int pkgSwitch;
        public String iconUrl;
        public String newVersion;
        public String realFileName;
        public int hasDetail;
        public ArrayList<String> retryUrls;
    }

    public int state = -1;
    public DetectResult detectResult;
}
