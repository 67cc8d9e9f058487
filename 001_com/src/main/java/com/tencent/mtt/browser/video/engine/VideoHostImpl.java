package com.tencent.mtt.browser.video.engine;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.browser.video.facade.VideoPannelListener;
import com.tencent.mtt.video.export.VideoHost;

/**
 * The browser as host of the video engine: urls (and a clicked TVK ad's page) open in the
 * browser's windows, and the control panel's show/hide is passed to the listener the feeds player sets.
 */
public class VideoHostImpl extends VideoHost {
    private DownloadTaskCallback downloadTaskCallback;
    private VideoPannelListener videoPannelListener;

    public VideoHostImpl(Context context) {
        super(context);
    }

    public void setDownloadTaskCallback(DownloadTaskCallback callback) {
        downloadTaskCallback = callback;
    }

    public void setVideoPannelListener(VideoPannelListener listener) {
        videoPannelListener = listener;
    }

    @Override
    public int getVideoHostType() {
        return 1;
    }

    @Override
    public Object callHostFunction(String name, Bundle data) {
        VideoPannelListener listener = videoPannelListener;
        if ("onPannelShow".equals(name) && listener != null) {
            listener.onPannelShow();
        } else if ("onPannelHide".equals(name) && listener != null) {
            listener.onPannelHide();
        } else if ("openAdvPlayer".equals(name) && data != null) {
            // a click on a TVK ad: the ad's page opens in a new browser window and the player exits,
            // as a page the player opens does
            openUrl(data.getString("url"), true);
            H5VideoPlayerManager.getInstance().doExitAllPlayers((byte) 0);
        }
        return null;
    }

    @Override
    public void openUrl(String url, boolean newWindow) {
        H5VideoPlayerManager.getInstance().openUrlInBrowser(url, newWindow);
    }

    @Override
    public boolean supportGoToMyVideo() {
        return true;
    }
}
