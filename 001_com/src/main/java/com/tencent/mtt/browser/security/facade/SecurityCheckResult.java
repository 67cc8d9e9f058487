package com.tencent.mtt.browser.security.facade;

import android.text.TextUtils;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

import java.util.ArrayList;

/**
 * The security verdict of a URL or file: its level (0 unknown, 1-3 risky, 4 safe, -1 blocked)
 * and what the server said about it, plus the details of a checked download.
 */
public class SecurityCheckResult extends SecurityLevelBase {
    public String host;
    public String type;
    public String referer;
    public int securitySubLevel;
    public String description;
    public byte[] infoBytes;
    public int source;
    public long timestamp;
    public long checkTime;
    public String fileMd5;
    public String fileName;
    public String realFileName;
    public String extra;
    public int extraFlag;
    public String pkgName;
    public String appName;
    public String fileDesc;
    public String versionName;
    public int appId;
    public int dataSource;
    public long fileSize;
    public String linkUrl;
    public int fileType;
    public String iconUrl;
    public byte[] analyseData;
    public byte[] softAnalyseData;
    public byte[] data;
    public String safeUrl;
    public long safeUrlFileSize;
    public int apkType;
    public String downloadPkgName;
    public String orgVersion;
    public String newVersion;
    public int pkgSwitch;
    public String marketPkgName;
    public String backupApkUrl;
    public ArrayList<String> retryUrls;

    public SecurityCheckResult(String url) {
        this(url, 0);
    }

    public SecurityCheckResult(String url, int level) {
        super(url);
        this.level = level;
    }

    /** A real verdict: a known level other than 0 (unknown). */
    public boolean isValid() {
        return level == -1 || (level >= 1 && level <= 4);
    }

    /** Takes the checked page's URL and referer from the caller's check request. */
    public void applyCheckInfo(ISecurityManager.CheckInfo info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.url)) {
            url = info.url;
        }
        referer = info.referer;
    }

    /** The same page (URL) reached from the same referer. */
    public boolean matchesUrl(String otherUrl, String otherReferer) {
        return TextUtils.equals(url, otherUrl) && TextUtils.equals(referer, otherReferer);
    }

    @Override
    public String toString() {
        return "SecurityCheckResult{url=" + url + ", level=" + level + ", sub=" + securitySubLevel + ", type=" + type
                + ", flag=" + flag + ", source=" + source + "}";
    }
}
