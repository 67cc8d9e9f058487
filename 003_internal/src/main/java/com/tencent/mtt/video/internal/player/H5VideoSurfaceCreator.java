/*
 * Connects the host's surface texture to the player's surface listener. The host reports a new
 * texture, or null, through onSurfaceTextureCreated, which notifies the listener later on the main
 * thread. requestCreateSurface notifies at once when a texture is held; otherwise it asks the
 * proxy to create one, which arrives through the same callback.
 */
package com.tencent.mtt.video.internal.player;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class H5VideoSurfaceCreator extends VideoSurfaceCreatorBase {
    H5VideoPlayer mPlayer;
    VideoProxyDefault mH5VideoProxy = null;
    // surface相关
    protected Object mSurfaceTexture;
    private IVideoSurfaceListener mVideoSurfaceListener;
    /**
     * A single reusable runnable, so removeCallbacks can cancel a queued created notification.
     */
    private Runnable mSurfaceCreateRunnable;
    /**
     * True only during onSurfaceDestroyed for a host-replaced or host-released texture, so
     * discardSurface then skips asking the proxy to release it.
     */
    private boolean mWebCoreReplaceSurfaceTexture = false;
    private IMediaPlayer.DecodeType mDecodeType;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Surface mSurface = null;

    public H5VideoSurfaceCreator(final VideoProxyDefault h5VideoProxy, final H5VideoPlayer h5VideoPlayer) {
        mH5VideoProxy = h5VideoProxy;
        mPlayer = h5VideoPlayer;
    }


    /**
     * Cancels any queued notification before notifying directly, so the listener is not told
     * twice. It needs a listener to be set.
     */
    @Override
    public void requestCreateSurface(IMediaPlayer.DecodeType decodeType, boolean autoSurfaceCreate, int scene) {
        mDecodeType = decodeType;
        if (mSurfaceTexture != null) {
            if (mSurfaceCreateRunnable != null) {
                mHandler.removeCallbacks(mSurfaceCreateRunnable);
            }
            mVideoSurfaceListener.onSurfaceCreated();
        } else {
            // 宿主没经过onSurfaceCreated 回调，主动请求创建
            mH5VideoProxy.createSurfaceTexture();
        }
    }

    @Override
    public void setSurfaceListener(IVideoSurfaceListener l) {
        mVideoSurfaceListener = l;
    }

    /**
     * Each call wraps the texture in a new Surface; only the latest one is kept for isSurfaceValid
     * and discardSurface.
     */
    @Override
    public Surface getSurface() {
        mSurface = new Surface((SurfaceTexture) mSurfaceTexture);
        return mSurface;
    }

    @Override
    public boolean isSurfaceValid() {
        return mSurface != null ? mSurface.isValid() : false;
    }

    @Override
    public Bundle reqExtraData(final int what, final Bundle bundle) {
        return null;
    }

    @Override
    public void discardSurface() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture = null;
            if(mSurface!=null)mSurface.release();
            mSurface= null;
            if (!mWebCoreReplaceSurfaceTexture) {
                mH5VideoProxy.releaseSurfaceTexture();
            }
        }
    }


    /**
     * The same texture is ignored. Null, or a different texture replacing one already held, first
     * calls onSurfaceDestroyed. Any non-null texture is then adopted, and a created notification
     * is posted.
     */
    public void onSurfaceTextureCreated(Object surface) {

        if (mSurfaceTexture == null || mSurfaceTexture != surface) {
            if (surface == null || (mSurfaceTexture != null && mSurfaceTexture != surface)) {
                mWebCoreReplaceSurfaceTexture = true;
                if (mVideoSurfaceListener != null) {
                    mVideoSurfaceListener.onSurfaceDestroyed();
                }
                mWebCoreReplaceSurfaceTexture = false;
            }
            // 等于空是释放，不必要发送created
            mSurfaceTexture = surface;
            if (mSurfaceTexture != null) {
                if (mSurfaceCreateRunnable != null) {
                    mHandler.removeCallbacks(mSurfaceCreateRunnable);
                }
                if (mSurfaceCreateRunnable == null) {
                    mSurfaceCreateRunnable = new Runnable() {

                        @Override
                        public void run() {
                            if (mSurfaceTexture != null) {
                                if (mVideoSurfaceListener != null) {
                                    mVideoSurfaceListener.onSurfaceCreated();
                                }
                            }
                        }

                    };
                }
                // Posted rather than called directly, so requestCreateSurface can still cancel it.
                mHandler.post(mSurfaceCreateRunnable);
            }
        }
    }

}
