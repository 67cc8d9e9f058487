package com.tencent.mtt.browser.video.facade;

import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

/**
 * The video side of the pages' JS bridge: runs the commands a page sends (play, redirect,
 * sniff...) and answers its queries on the play history, episodes and downloads as JSON.
 */
public interface IVideoJsHandler {
    boolean handleJsCommand(JsApiWebCallback cb, String param, String callback, String pageUrl, String pageTitle);

    void onJsRequest(String param, String callback);

    void onJsNotify(String param, String callback);

    boolean handleJsQuery(String param, String callback);

    boolean isEnabled();

    String getLastHistoryJson();

    String getHistoryJsonByVideoId(String videoId);

    String getHistoryListJson(String param, String callback);

    void parseEpisodeJson(String vid, String str);

    boolean parseDownloadJson(String param);

    String getPageInfoJson(String param);

    void playLastHistory();

    String getHostListJson(String param);

    void invokeCallback(JsApiWebCallback cb, String url, int videoSrc, String callback);
}
