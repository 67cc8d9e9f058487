package com.tencent.mtt.browser.video.facade;

import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

/**
 * What the pages' video JS API (x5mtt.video()) asks of the video service: followed shows, the
 * play history, sniffing, episodes and multi-cache downloads.
 */
public interface IVideoJsExtension {
    void doFollowShows(String showMsg, String from);

    void deleteFollowShows(String cid, String from);

    boolean getFollowShows(String cid, String from);

    boolean checkIsFollowsUpdate();

    String getLastHistory();

    String getSpecificHistory(String cid);

    void playLastHistory();

    void sniffVideoUrl(JsApiWebCallback callback, String pageUrl, int quality, String openTag);

    void playEpisodeWithCallback(String jsonString, String introText);

    boolean doMultiCache(String jsonString);

    String canDownload(String jsonString);

    String canSniff(String jsonString);

    String getHistory(String jsonString, String from);

    boolean sniffVideoNotifyBrowser(JsApiWebCallback callback, String openTag, String from, String pageUrl,
            String pageTitle);
}
