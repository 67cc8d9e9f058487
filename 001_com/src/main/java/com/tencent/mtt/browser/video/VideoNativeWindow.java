/*
 * A native browser window for video that builds no WebPage of its own. When its load-config hook
 * runs, it takes the video handler currently held by the shared LiveVideoHandlerHolder.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;

import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.base.nativeframework.NativeWindow;
import com.tencent.mtt.browser.video.live.LiveVideoHandler;
import com.tencent.mtt.browser.video.live.LiveVideoHandlerHolder;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;

public class VideoNativeWindow extends NativeWindow {

    LiveVideoHandler videoConfig = null;

    public VideoNativeWindow(Context context, BrowserWindow2 window, String homeUrl,
                             NativeFrameParams params) {
        super(context, window, homeUrl, params);
    }

    @Override
    protected void loadVideoConfig() {
        // Each call replaces videoConfig with whatever handler the holder returns at that moment.
        videoConfig = LiveVideoHandlerHolder.getInstance().getHandler();
    }

    @Override
    protected WebPage createWindow() {
        return null;
    }

}
