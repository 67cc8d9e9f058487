/*
 * Renders video into a TextureView backed by a VideoSurfaceTexture that this holder owns, rather
 * than one the view creates. attachSurfaceTextureIfNeed creates that texture once, detached from
 * its GL context, and re-installs it whenever the view attaches, becomes visible or reports a
 * texture. createSurface and showRenderWindowView wrap it in a Surface and tell
 * mRenderViewListener a surface was created. hideRenderWindowView and releaseSurface drop only
 * that Surface, while destroy also releases the texture. Several SurfaceView-specific controls do
 * nothing here.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.player.ui.base.VideoSurfaceTexture;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

public class VideoTextureViewHolder extends VideoSurfaceHolderBase implements
        IVideoRenderWindowViewHolder, ISurfaceViewController, TextureView.SurfaceTextureListener {
    private IMediaPlayer.DecodeType mDecodeType;
    private static final String TAG = "VideoTextureViewHolder";
    private TextureView mTextureView = null;
    /**
     * Outlives view detach and reattach; it is released only by destroy, through
     * releaseSurfaceTextrue.
     */
    private VideoSurfaceTexture mSurfaceTexture = null;
    /**
     * Non-null from notifySurfaceCreated until releaseSurface; its presence decides whether a
     * creation notice is sent.
     */
    private Surface mSurface;

    public VideoTextureViewHolder(Context context, IVideoRenderViewHost hostPlayer) {
        super(context, hostPlayer);
        // Re-installs the shared texture on attach and whenever the view or window becomes
        // VISIBLE, so the view keeps using this holder's texture.
        mTextureView = new TextureView(context) {
            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    attachSurfaceTextureIfNeed();
                }
                super.onWindowVisibilityChanged(visibility);
            }

            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                if (visibility == View.VISIBLE) {
                    attachSurfaceTextureIfNeed();
                }
                super.onVisibilityChanged(changedView, visibility);
            }

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                attachSurfaceTextureIfNeed();
            }
        };
        // Called in the constructor so the texture exists before the listener is registered or any
        // callback arrives.
        attachSurfaceTextureIfNeed();
        mTextureView.setSurfaceTextureListener(this);
    }

    void attachSurfaceTextureIfNeed() {
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new VideoSurfaceTexture(0);
            // 解绑OpenGL Context
            mSurfaceTexture.doDetachFromGLContext();
        }
        // The identity check skips setSurfaceTexture when the view already holds this texture.
        if (mTextureView.getSurfaceTexture() != mSurfaceTexture) {
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }


    @Override
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtils.d(TAG,
                "onSurfaceTextureAvailable surfaceTexture:" + surface + ",mSurfaceTexture:" + mSurfaceTexture);
        attachSurfaceTextureIfNeed();
    }


    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.d(TAG, "onSurfaceTextureAvailable");
        // Returning false tells TextureView not to release the texture, which this holder keeps
        // for reuse until destroy.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only size changes are forwarded; creation is reported through notifySurfaceCreated
        // instead.
        if (mRenderViewListener != null)
            mRenderViewListener.onSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean isSufaceValid() {
        // A null Surface counts as invalid, unlike the SurfaceView-based holder.
        return (mSurface != null) ? mSurface.isValid() : false;
    }

    @Override
    public void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface) {
        // detroyOldSurface is ignored: an existing Surface is reused, so a second call sends no
        // new notification.
        mDecodeType = videotype;
        attachSurfaceTextureIfNeed();
        notifySurfaceCreated();

    }

    private void notifySurfaceCreated() {
        // Only a newly built Surface triggers onSurfaceCreated, so the listener hears about each
        // Surface once.
        if (mSurface == null) {
            mSurface = new Surface(mSurfaceTexture);
            if (mRenderViewListener != null) {
                mRenderViewListener.onSurfaceCreated();
            }
        }
    }

    @Override
    public void showPoster() {

    }

    @Override
    public void hidePoster() {
    }

    @Override
    public void setFixedSize(int width, int height) {

    }

    @Override
    public SurfaceHolder getHolder() {
        // There is no SurfaceHolder here, so callers always get null.
        return null;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        mTextureView.setLayoutParams(layoutParams);
    }

    @Override
    public void setPreventFromSurfaceDestroy(boolean isPrevent) {

    }

    @Override
    public void setWindowChanged(boolean changeWindowToken) {

    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public void resetSurfaceViewLayout(FrameLayout.LayoutParams defaultLayoutParams) {
        defaultLayoutParams.leftMargin = 0;
        defaultLayoutParams.rightMargin = 0;
        mTextureView.setLayoutParams(defaultLayoutParams);
        mTextureView.requestLayout();
    }

    @Override
    public void requestAttachRenderWindowView(FrameLayout parentView,
                                              FrameLayout.LayoutParams lp) {
        if (mTextureView.getParent() == null) {
            // Logged under the tag "createSurface" with the requested size.
            LogUtils.d("createSurface", "createSurface width: " + lp.width + " lp.height:" + lp.height);
            parentView.addView(mTextureView, 0, lp);
        }
    }

    @Override
    public void setWindowSurfaceListener(IWindowSurfaceListener l) {

    }

    @Override
    public void requestDettachRenderWindowView(FrameLayout parentView) {
        parentView.removeView(mTextureView);
    }

    private void releaseSurfaceTextrue() {
        if (mSurfaceTexture != null) {
            // The texture is released before the Surface. Afterwards attachSurfaceTextureIfNeed
            // would build a fresh texture.
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        releaseSurface();
        mSurface = null;
    }

    @Override
    public void hideRenderWindowView(int visiability) {
        // Notifies the listener and releases the Surface, so showRenderWindowView builds a new one
        // and reports creation again.
        if (mRenderViewListener != null) {
            mRenderViewListener.onSurfaceDestroyed();
        }
        releaseSurface();
    }

    @Override
    public void showRenderWindowView() {
        if (mSurface == null) {
            attachSurfaceTextureIfNeed();
            notifySurfaceCreated();
        }
    }

    @Override
    public boolean isHwDecode() {
        // Always false, whatever decode type createSurface stored.
        return false;
    }

    @Override
    public void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    public void destroy() {
        // Releases the texture as well as the Surface, unlike releaseSurface.
        releaseSurfaceTextrue();
    }
}
