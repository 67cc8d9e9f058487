package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 engine's deep-link UI: download an app or start it. */
public interface IX5DeeplinkUIClient {
    void startDownload(String apkUrl, String pkgName, String linkTips, Object callback);

    void startThirdPartyApp(String pkgName);
}
