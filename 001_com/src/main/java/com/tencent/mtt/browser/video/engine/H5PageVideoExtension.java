package com.tencent.mtt.browser.video.engine;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.facade.PageVideoExtension;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;

/**
 * The video side of web pages: remembers where a page's video was left, and lets the browser's
 * own player take over a page video's standard play while the video engine is loaded.
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = PageVideoExtension.class)
public class H5PageVideoExtension implements PageVideoExtension {

    @Override
    public void onVideoEvent(WebPage webView, String url, long position, int type, int hasNewVersionApk,
            int windowId) {
        if (TextUtils.isEmpty(url) || position < 0) {
            return;
        }
        IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
        if (manager != null) {
            H5VideoEpisodeInfo played = new H5VideoEpisodeInfo();
            played.mWebUrl = url;
            played.mPlayedTime = (int) position;
            manager.setPlayedInfoToCache(played, url);
        }
    }

    @Override
    public boolean shouldOverrideStandardPlay(WebViewProxy webView, boolean isFull, boolean landscape,
            boolean needConfirm, IX5VideoPlayer player) {
        if (player == null || H5VideoPlayerManager.getInstance().getVideoManager() == null) {
            return false;
        }
        if (isFull && player instanceof IMTTVideoPlayer) {
            ((IMTTVideoPlayer) player).switchScreen(102);
        }
        return true;
    }
}
