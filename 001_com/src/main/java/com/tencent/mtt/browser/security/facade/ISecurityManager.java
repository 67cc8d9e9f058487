package com.tencent.mtt.browser.security.facade;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.mtt.browser.security.facade.state.InstallState;
import com.tencent.mtt.browser.window.PageFrame;

import java.util.ArrayList;
import java.util.Map;

/** URL and file security checks, their cache, the security tips and the security app. */
public interface ISecurityManager {
    /** Which page asks for a check, and from where. */
    class CheckInfo {
        public String url;
        public String referer;
    }

    /** A check of a page's sub-resource: its MIME type and source kind. */
    class RequestExtra extends CheckInfo {
        public String mimeType;
        public int sourceType;
    }

    ShutdownListener getShutter();

    void dismissSecurityTip();

    void openCleanupPage();

    InstallState getInstallState();

    void updateDomainLists(Map<Integer, ArrayList<String>> map);

    SecurityCheckResult getSecurityLevel(String url, int source);

    void checkFileSecurity(int workFlag, String fileName, String realUrl, String url, int totalLength,
                           SecurityCallback callback, boolean isDownloadTask);

    void requestSecurityCheck(String url, SecurityCallback callback);

    void addListener(SecurityListenerAdapter listener);

    void removeListener(SecurityListenerAdapter listener);

    void addListener(SecurityAppListener listener);

    void removeListener(SecurityAppListener listener);

    void addListener(ISecurityListener listener);

    void removeListener(ISecurityListener listener);

    void addSafetyEventListener(SafetyEventListener listener);

    void removeSafetyEventListener(SafetyEventListener listener);

    void addSecurityCallback(SecurityCallback callback);

    void removeSecurityCallback(SecurityCallback callback);

    void checkUrl(String url, String referer, CheckInfo info);

    void saveSecurityLevel(SecurityCheckResult checkResult);

    /** What the page knows of the URL's security (source 1: the saved level), or null. */
    SecurityInfo getSecurityInfo(String url, int source);

    void putSecurityInfo(SecurityInfo info);

    /** A new page started: the last page's tip goes away. */
    void clearState();

    void showSecurityConfirmDialog(Activity activity, PageFrame window, String url, boolean securityAppOK);

    void launchSecurityApp(Context context, int state);

    void updateUrls(ArrayList<String> list);
}
