package com.tencent.mtt.browser.video;

import android.text.TextUtils;

import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.facade.IVideoJsExtension;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.export.H5VideoInfo;

import org.json.JSONObject;

/**
 * The video JS API over the play history (through the JS bridge handler) and the followed shows
 * (the visit records' favourite state). Followed shows are keyed by the show's "cid".
 */
public class VideoJsExtension implements IVideoJsExtension {
    private final VideoJsBridgeHandler handler = new VideoJsBridgeHandler();

    @Override
    public void doFollowShows(String showMsg, String from) {
        IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
        String cid = optString(showMsg, "cid");
        if (manager != null && !TextUtils.isEmpty(cid)) {
            manager.chaseVideoLocal(cid, 0);
        }
    }

    @Override
    public void deleteFollowShows(String cid, String from) {
        IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
        if (manager != null && !TextUtils.isEmpty(cid)) {
            manager.chaseVideoLocal(cid, 1);
        }
    }

    @Override
    public boolean getFollowShows(String cid, String from) {
        IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
        H5VideoVisitInfo info = manager != null && !TextUtils.isEmpty(cid) ? manager.getVideoVisitInfo(cid) : null;
        return info != null && info.isFavorite();
    }

    /** No update service exists for followed shows, so no check can be started. */
    @Override
    public boolean checkIsFollowsUpdate() {
        return false;
    }

    @Override
    public String getLastHistory() {
        return handler.getLastHistoryJson();
    }

    @Override
    public String getSpecificHistory(String cid) {
        return handler.getHistoryJsonByVideoId(cid);
    }

    @Override
    public void playLastHistory() {
        handler.playLastHistory();
    }

    @Override
    public void sniffVideoUrl(JsApiWebCallback callback, String pageUrl, int quality, String openTag) {
        playPage(pageUrl, null);
    }

    @Override
    public void playEpisodeWithCallback(String jsonString, String introText) {
        handler.parseEpisodeJson(jsonString, introText);
    }

    @Override
    public boolean doMultiCache(String jsonString) {
        return handler.parseDownloadJson(jsonString);
    }

    @Override
    public String canDownload(String jsonString) {
        return String.valueOf(!TextUtils.isEmpty(optString(jsonString, "url"))
                && H5VideoPlayerManager.getInstance().getVideoManager() != null);
    }

    @Override
    public String canSniff(String jsonString) {
        String url = optString(jsonString, "url");
        return String.valueOf(url != null && (url.startsWith("http://") || url.startsWith("https://")));
    }

    @Override
    public String getHistory(String jsonString, String from) {
        return handler.getHistoryListJson(jsonString, null);
    }

    @Override
    public boolean sniffVideoNotifyBrowser(JsApiWebCallback callback, String openTag, String from, String pageUrl,
            String pageTitle) {
        return playPage(pageUrl, pageTitle);
    }

    private boolean playPage(String pageUrl, String pageTitle) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        H5VideoInfo info = new H5VideoInfo();
        info.mWebUrl = pageUrl;
        info.mWebTitle = pageTitle;
        H5VideoPlayerManager.getInstance().showVideo(info);
        return true;
    }

    private static String optString(String json, String key) {
        try {
            return new JSONObject(json).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }
}
