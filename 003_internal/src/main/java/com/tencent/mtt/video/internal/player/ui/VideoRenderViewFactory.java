package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;

import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

/**
 * Builds the surface and window holders of a surface mode (VideoSurfaceCreatorBase.SURFACE_MODE_*).
 */
public class VideoRenderViewFactory {

    public static IVideoSurfaceHolder createSurfaceHolder(Context context, int surfaceMode, IVideoRenderViewHost host) {
        switch (surfaceMode) {
            case VideoSurfaceCreatorBase.SURFACE_MODE_GL_SURFACE_VIEW:
                return new VRVideoSurfaceHolder(context, host);
            case VideoSurfaceCreatorBase.SURFACE_MODE_TEXTURE_VIEW:
                return new VideoTextureViewHolder(context, host);
            default:
                return new VideoSurfaceViewHolder(context, host);
        }
    }

    /** The GL window of the VR mode; the other modes draw in their surface holder's own view. */
    public static IVideoRenderWindowViewHolder createRenderWindowViewHolder(Context context, int surfaceMode) {
        return new VRRenderWindowViewHolder(context);
    }
}
