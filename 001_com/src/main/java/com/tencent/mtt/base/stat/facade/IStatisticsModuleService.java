package com.tencent.mtt.base.stat.facade;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.callback.BaseCallback;
import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.stat.interfaces.ExtraStatReporter;
import com.tencent.mtt.base.stat.interfaces.ILoginStatListener;
import com.tencent.mtt.base.stat.interfaces.IStatusProtocolProvider;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.window.IWebView;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.tbs.common.internal.service.IQBSmttService;

import java.util.ArrayList;
import java.util.Map;

/**
 * The stat service (StatisticsWrapperService). The default methods are the names callers use for
 * the same operations.
 */
@Service
public interface IStatisticsModuleService {
    void reportStat(String url, String referralUrl);

    void reportStatWithExtra(String url, String entranceId, String extra);

    ILoginStatListener getLoginStatListener();

    IQBSmttService getSmttService();

    void injectStatScript(WebPage webPage, String pageUrl);

    void setPendingUrl(String url);

    ExtraStatReporter getExtraReporter();

    String getCallerAppName(boolean isExit);

    int getCallerAppPosition(boolean isExit);

    String getStatCode(byte action);

    void addCallback(StatCallback callback);

    void upload(boolean useUploadData, boolean statExit);

    ArrayList<RawWupRequest> getStatRequests(boolean init, boolean statExit);

    RawWupRequest buildRequest(boolean statExit);

    void sendRequest(Map<String, String> requestMap, Object extra);

    ShutdownListener getShutdownListener();

    String toPageUrl(String url);

    String toPageKey(String pageUrl);

    void setStatusProtocolProvider(IStatusProtocolProvider statusProtocolProvider);

    void setTaskName(String taskName);

    String getTaskName();

    void setTaskUrl(String taskUrl);

    void setTaskId(String taskId);

    void setUserId(String userId);

    void setChannelId(String channelId);

    void setStatType(int statType);

    void setStatLevel(int statLevel);

    String getStatValue(boolean userLogon, boolean isExit, boolean isCrash);

    BaseCallback getBaseCallback();

    ShutdownListener getShutdownCallback();

    default BaseCallback getBootLoader() {
        return getBaseCallback();
    }

    default ShutdownListener getShutter() {
        return getShutdownListener();
    }

    default ShutdownListener getSaveShutter() {
        return getShutdownCallback();
    }

    default void setUploadCallback(final StatUploadCallback callback) {
        addCallback(new StatCallback() {
            @Override
            public void onUploadSuccess(boolean isExit) {
                callback.onUploadSuccess(isExit);
            }

            @Override
            public void onUploadFailed(boolean isExit) {
                callback.onUploadFailed(isExit);
            }
        });
    }

    /** The module a page belongs to: the host of a native-page URL (e.g. "news"), else "". */
    default String getModuleName(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return "";
        }
        String host = android.net.Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    default void onPageStart(String url) {
        setPendingUrl(url);
    }

    default void onPageFinished(IWebView webView, String url) {
        if (webView instanceof WebPage) {
            injectStatScript((WebPage) webView, url);
        }
    }

    default String getEntryTag(byte fromWhere) {
        return getStatCode(fromWhere);
    }

    default void statEntry(String url, String entryTag, String appId) {
        reportStatWithExtra(url, entryTag, appId);
    }

    default ILoginStatListener getChannelRecorder() {
        return getLoginStatListener();
    }

    default String getChannelId(boolean isExit) {
        return getCallerAppName(isExit);
    }

    default int getPosId(boolean isExit) {
        return getCallerAppPosition(isExit);
    }

    default RawWupRequest getProfileRequest(boolean force) {
        return buildRequest(force);
    }

    default void reportProfile(Map<String, String> params, Object extra) {
        sendRequest(params, extra);
    }

    default String getStatName(String name) {
        return toPageKey(name);
    }
}
