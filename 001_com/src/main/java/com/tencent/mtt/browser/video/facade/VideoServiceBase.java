package com.tencent.mtt.browser.video.facade;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a process hands to the video side when it binds for video
 * (com.tencent.mtt.ACTION_VIDEO_BIND_SERVICE): it gives access to the bound service.
 */
public abstract class VideoServiceBase extends Binder {
    public abstract Service getService();
}
