/*
 * Declares a holder that creates, releases and destroys a video surface for a decode type, reports
 * its lifecycle to a render-view listener, and exposes the surface and whether it is valid.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.view.Surface;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public interface IVideoSurfaceHolder {
    void createSurface(IMediaPlayer.DecodeType videoType, boolean destroyOldSurface);
    void setVideoSurfaceListener(IVideoRenderViewListener listener);
    void releaseSurface();
    void destroy();
    void setSurfaceCreator(VideoSurfaceCreatorBase creator);
    boolean isSufaceValid();
    Surface getSurface();
}
