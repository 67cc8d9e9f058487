/*
 * Stands in for the VR proxy's surface creator so the player can ask for a surface before that
 * creator exists. Calls that arrive too early are dropped (discard), answered with null or false,
 * or stored: the listener and the latest surface request are kept and replayed by
 * onVRSurfaceCreated. From then on, every call is forwarded to the real creator.
 */
package com.tencent.mtt.video.internal.controller.vr;

import android.os.Bundle;
import android.view.Surface;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class VideoVRSurfaceCreatorProxy extends VideoSurfaceCreatorBase {
    private IVideoSurfaceListener mVideoSurfaceListener;
    private int mSurfaceMode;
    VideoSurfaceCreatorBase mVideoSurfaceCreator;
    private VideoVRController mVideoVRController;
    private boolean mDetroyOldSurface;
    private IMediaPlayer.DecodeType mDecodeType;

    public VideoVRSurfaceCreatorProxy(VideoVRController controller) {
        mVideoVRController = controller;
    }

    /**
     * With no real creator yet, the arguments are stored, overwriting any earlier pending request,
     * and the controller is asked to start proxy creation.
     */
    @Override
    public void requestCreateSurface(IMediaPlayer.DecodeType dtype, boolean detroyOldSurface, int screenMode) {
        if (mVideoSurfaceCreator == null) {
            mDecodeType = dtype;
            mDetroyOldSurface = detroyOldSurface;
            mSurfaceMode = screenMode;
            mVideoVRController.createVRProxy();
        } else if (mVideoSurfaceCreator != null) {
            mVideoSurfaceCreator.requestCreateSurface(dtype, detroyOldSurface, screenMode);
        }
    }

    @Override
    public void setSurfaceListener(IVideoSurfaceListener surfaceListener) {
        if (mVideoSurfaceCreator != null) {
            mVideoSurfaceCreator.setSurfaceListener(surfaceListener);
        } else {
            mVideoSurfaceListener = surfaceListener;
        }
    }

    @Override
    public Surface getSurface() {
        return mVideoSurfaceCreator != null ? mVideoSurfaceCreator.getSurface() : null;
    }

    @Override
    public void discardSurface() {
        if (mVideoSurfaceCreator != null) {
            mVideoSurfaceCreator.discardSurface();
        }
    }

    @Override
    public boolean isSurfaceValid() {
        return mVideoSurfaceCreator != null ? mVideoSurfaceCreator.isSurfaceValid() : false;
    }

    @Override
    public Bundle reqExtraData(int reqKey, Bundle inputData) {
        return mVideoSurfaceCreator != null ? mVideoSurfaceCreator.reqExtraData(reqKey, inputData) : null;
    }

    /**
     * mDecodeType doubles as the pending-request flag and is cleared after the replay, so the
     * stored request runs only once.
     */
    public void onVRSurfaceCreated(VideoSurfaceCreatorBase surfaceCreator) {
        mVideoSurfaceCreator = surfaceCreator;
        if (mVideoSurfaceListener != null) {
            mVideoSurfaceCreator.setSurfaceListener(mVideoSurfaceListener);
        }
        if (mDecodeType != null) {
            mVideoSurfaceCreator.requestCreateSurface(mDecodeType, mDetroyOldSurface, mSurfaceMode);
            mDecodeType = null;
        }
    }

    /**
     * Only a listener set before the failure is told, through extend event 1; a stored pending
     * request stays where it is.
     */
    public void onVRSurfaceCreateFailed(int errorCode) {
        if (mVideoSurfaceListener != null) {
            mVideoSurfaceListener.onExtendEvent(1, null);
        }
    }
}
