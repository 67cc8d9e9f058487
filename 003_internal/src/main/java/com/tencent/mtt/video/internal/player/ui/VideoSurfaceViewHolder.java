/*
 * Manages the SurfaceView the video player draws into: it picks a pixel format from the decode
 * type and passes the surface callbacks on to mRenderViewListener. createSurface connects the
 * callback and, when asked to replace the old surface, hides and reshows the view so SurfaceView
 * builds a new one. The outer holder and the inner view share mPreventFromSurfaceDestroy and
 * mNextWindowToken. While the flag is set, window attach and detach skip SurfaceView's own
 * handling. While a token is saved, window-visibility changes away from VISIBLE are held back.
 * After each layout, updateSurface calls SurfaceView's declared updateWindow method by reflection
 * to push the new geometry to the surface.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

import java.lang.reflect.Method;

public class VideoSurfaceViewHolder extends VideoSurfaceHolderBase implements IVideoRenderWindowViewHolder, ISurfaceViewController {
    private final static String LOGTAG = "VideoSurfaceViewHolder";
    /**
     * Set only by createSurface and null until then, so isHwDecode reports true before the first
     * createSurface call (null != SW_SW).
     */
    private IMediaPlayer.DecodeType mDecodeType;
    // Surface holder callback
    SurfaceHolder.Callback mSHCallback = null;
    public boolean mIsShowingPoster = false;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * mScaledWidth and mScaledHeight mirror the width and height of the last params passed to
     * setLayoutParams, and drop back to 1x1 when the surface is destroyed while attached.
     */
    private int mScaledWidth = 1;

    private int mScaledHeight = 1;
    /**
     * Cached reflection handle for updateWindow(boolean, boolean), looked up on the first
     * updateSurface; mOneArgsMethod caches the one-argument form used as a fallback.
     */
    public Method mTwoArgsMethod;
    public Method mOneArgsMethod;
    private VideoView mVideoSurface;
    /**
     * Null means the window is treated as changed. Otherwise it holds the host's window token
     * string, captured by setWindowChanged(false). While it is non-empty, the inner view forwards
     * window-visibility changes only when they are VISIBLE.
     */
    public String mNextWindowToken;

    /**
     * Read by the inner view's attach, detach and window-visibility hooks; set through
     * setPreventFromSurfaceDestroy.
     */
    public boolean mPreventFromSurfaceDestroy;


    /**
     * SurfaceView whose lifecycle hooks read the outer holder's flags. The callback it builds is
     * only registered on its holder when createSurface runs.
     */
    public class VideoView extends SurfaceView {
        int mSurfaceWidth = 0;
        boolean isSurfaceCreated = false;

        public VideoView(Context context) {
            super(context);
            // The callback is stored in the outer field so createSurface can add it to the holder;
            // building another VideoView would overwrite it.
            mSHCallback = new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int w, int h) {
                    mSurfaceWidth = w;
                    if (mRenderViewListener != null)
                        mRenderViewListener.onSurfaceChanged(w, h);
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    isSurfaceCreated = true;
                    LogUtils.d(LOGTAG, "VideoView,surfaceCreated");
                    // Creation is reported only while the view has a parent, so a surface created
                    // on a detached view never reaches the listener.
                    if (mVideoSurface.getParent() != null) {
                        if (mRenderViewListener != null)
                            mRenderViewListener.onSurfaceCreated();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    isSurfaceCreated = false;
                    LogUtils.d(LOGTAG, "VideoView,surfaceDestroyed");
                    if (mVideoSurface.getParent() != null) {
                        // Resetting to 1x1 only happens when destruction occurs while attached; a
                        // detached view keeps its last scaled size.
                        mScaledWidth = 1;
                        mScaledHeight = 1;
                        if (mRenderViewListener != null)
                            mRenderViewListener.onSurfaceDestroyed();
                    }
                }
            };
        }

        @Override
        public void setVisibility(int visibility) {
            // Hiding a visible view reports destruction before SurfaceView tears the surface down.
            // Hiding a view that is already hidden reports nothing from here.
            if (getVisibility() == View.VISIBLE && visibility != View.VISIBLE) {
                if (mRenderViewListener != null)
                    mRenderViewListener.onSurfaceDestroyed();
            }
            super.setVisibility(visibility);
        }

        @Override
        protected void onAttachedToWindow() {
            // Attach is skipped while the surface must be kept alive
            boolean forceSuper = false;

            if (!mPreventFromSurfaceDestroy) {
                forceSuper = true;
            }
            if (forceSuper) {
                super.onAttachedToWindow();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Mirrors onAttachedToWindow: while mPreventFromSurfaceDestroy is set, SurfaceView's
            // own detach handling does not run.
            boolean forceSuper = false;
            if (!mPreventFromSurfaceDestroy) {
                forceSuper = true;
            }
            if (forceSuper) {
                super.onDetachedFromWindow();
            }
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            // Any exception, from mHostPlayer or from super, is swallowed, and the visibility
            // change then goes unforwarded.
            try {
                boolean forceSuper = false;
                // Example: on SDK 23 with the flag clear, forceSuper is true whether or not the
                // player is full screen. On SDK 19 and not full screen, forceSuper stays false and
                // the token decides.
                if (DeviceUtils.getSdkVersion() >= 17) {
                    if (mHostPlayer.isFullScreen() && !mPreventFromSurfaceDestroy) {
                        forceSuper = true;
                    }

                    if (DeviceUtils.getSdkVersion() >= 23 && !mPreventFromSurfaceDestroy) {
                        forceSuper = true;
                    }

                }

                LogUtils.d(LOGTAG, "onWindowVisibilityChanged forceSuper = " + forceSuper);
                // condition: forceSuper is set
                // condition: mNextWindowToken is empty
                // condition: mNextWindowToken is not empty and visibility == VISIBLE
                if (forceSuper || TextUtils.isEmpty(mNextWindowToken)
                        || (!TextUtils.isEmpty(mNextWindowToken) && VISIBLE == visibility)) {
                    // Net effect: a change is held back only when forceSuper is false, a token is
                    // saved and the new visibility is not VISIBLE, for instance going INVISIBLE
                    // after setWindowChanged(false).
                    super.onWindowVisibilityChanged(visibility);
                    LogUtils.d(LOGTAG, "onWindowVisibilityChanged super");
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            LogUtils.d(LOGTAG, "updateRect onLayout,left    =" + left + ",top=" + top + ",right= " + right + ",bottom= " + bottom);
            // Runs after every layout, so a moved or resized view updates its surface right away
            // rather than waiting for SurfaceView's own pass.
            updateSurface();
        }

    }

    public VideoSurfaceViewHolder(
            Context context, IVideoRenderViewHost hostPlayer) {
        super(context, hostPlayer);
        mVideoSurface = new VideoView(context);
        mVideoSurface.setId(52);
        // 0xFFFFFF has a zero alpha byte, so this background is fully transparent.
        mVideoSurface.setBackgroundColor(0xFFFFFF);
    }

    @Override
    public boolean isHwDecode() {
        // Any decode type other than SW_SW counts as hardware, including null before
        // createSurface.
        return mDecodeType != IMediaPlayer.DecodeType.SW_SW;
    }

    @Override
    public boolean isSufaceValid() {
        // Only the software path checks the surface. Hardware decode always reports valid, and so
        // does a null surface.
        boolean ret = true;
        if (!isHwDecode()) {
            Surface surface = mVideoSurface.getHolder().getSurface();
            if (surface != null)
                ret = surface.isValid();
        }
        return ret;
    }

    @Override
    public void hideRenderWindowView(int visiblity) {

        // Both INVISIBLE and GONE clear the token first, so later window-visibility changes reach
        // SurfaceView. INVISIBLE is applied only to a VISIBLE view, so a GONE view is not turned
        // INVISIBLE. Any other value does nothing.
        if (visiblity == View.INVISIBLE) {
            setWindowChanged(true);
            if (mVideoSurface.getVisibility() == View.VISIBLE) {
                mVideoSurface.setVisibility(View.INVISIBLE);
            }
        }
        if (visiblity == View.GONE) {
            setWindowChanged(true);
            if (mVideoSurface != null)
                mVideoSurface.setVisibility(View.GONE);
        }

    }

    @Override
    public void showRenderWindowView() {
        // Captures the current window token, so later non-VISIBLE window changes are held back
        // again.
        setWindowChanged(false);
        if (mVideoSurface != null && mVideoSurface.getVisibility() != View.VISIBLE) {
            mVideoSurface.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetSurfaceViewLayout(FrameLayout.LayoutParams fpara) {
        // The caller's params object is modified in place before it is applied.
        fpara.leftMargin = 0;
        fpara.rightMargin = 0;
        mVideoSurface.setLayoutParams(fpara);
        mVideoSurface.requestLayout();
    }

    @Override
    public void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface) {
        LogUtils.d(LOGTAG,
                String.format(
                        "VideoSurfaceViewHolder.createSurface videoType = %s, detroyOldSurface = %s",
                        videotype.value(), detroyOldSurface));

        // Software decode gets an RGBX_8888 surface; every other decode type gets OPAQUE.
        int format = videotype == IMediaPlayer.DecodeType.SW_SW ? PixelFormat.RGBX_8888 : PixelFormat.OPAQUE;
        mDecodeType = videotype;

        // Added on every call; this is where the inner view's callbacks first connect to its
        // holder.
        getHolder().addCallback(mSHCallback);
        if (detroyOldSurface) {

            // Replacing works by clearing the token, hiding the view if shown, then setting the
            // format and showing it again. Each stage's exception is reported separately, tagged
            // "createSurface" and "createSurface2"; the second also records whether the view had a
            // parent.
            setWindowChanged(true);
            try {
                if (mVideoSurface.isShown())
                    mVideoSurface.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Throwable exception = CommonUtils.convertException(e, "createSurface");
                VideoManager.getInstance().getVideoHost().reportCatchedException(Thread.currentThread(), exception, null, null);
            }
            try {
                mVideoSurface.getHolder().setFormat(format);
                mVideoSurface.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Throwable exception = CommonUtils.convertException(e, "createSurface2");
                boolean hasParent = mVideoSurface.getParent() != null;
                VideoManager.getInstance().getVideoHost()
                        .reportCatchedException(Thread.currentThread(), exception, "hasParent:" + hasParent, null);
            }
        } else {
            mVideoSurface.getHolder().setFormat(format);
            // Without replacement, only the format is changed, and a hidden view is shown only
            // while the host is active.
            if (mVideoSurface.getVisibility() != View.VISIBLE && mHostPlayer.isActive()) {
                mVideoSurface.setVisibility(View.VISIBLE);
            }
        }
        LogUtils.d(LOGTAG,
                String.format("VideoSurfaceViewHolder mVideoSurface.getParent = %s", mVideoSurface.getParent()));
    }


    @Override
    public void releaseSurface() {
        if (mVideoSurface != null) {
            SurfaceHolder holder = mVideoSurface.getHolder();
            if (holder != null && holder.getSurface() != null) {
                // Releases only the Surface object; the view stays in place and any new surface
                // arrives through the callback.
                holder.getSurface().release();
            }
        }
    }

    @Override
    public void showPoster() {
        LogUtils.d(LOGTAG, "showPoster mIsShowingPoster " + mIsShowingPoster);
        // An opaque black background with drawing enabled covers the video area. The flag makes
        // repeated calls no-ops until hidePoster restores a transparent, non-drawing view.
        if (!mIsShowingPoster) {
            mVideoSurface.setWillNotDraw(false);
            mVideoSurface.setBackgroundColor(0xff000000);
            mVideoSurface.invalidate();
            mIsShowingPoster = true;
        }
    }

    @Override
    public void hidePoster() {
        if (mIsShowingPoster) {
            mVideoSurface.setWillNotDraw(true);
            mVideoSurface.setBackgroundColor(0x00000000);
            mIsShowingPoster = false;
        }
    }

    @Override
    public void setFixedSize(int width, int height) {
        mVideoSurface.getHolder().setFixedSize(width, height);
    }

    @Override
    public SurfaceHolder getHolder() {
        return mVideoSurface.getHolder();
    }

    @Override
    public Surface getSurface() {
        Surface surface = null;
        // Returns null when the holder is null.
        if (mVideoSurface.getHolder() != null)
            surface = mVideoSurface.getHolder().getSurface();
        return surface;
    }


    public void updateSurface() {

        // Does nothing between surfaceDestroyed and surfaceCreated. The two-argument form is tried
        // first with (true, false). If its lookup or invoke throws, haveTried stays false and the
        // one-argument form is tried with true. Failures of both are swallowed so layout carries
        // on.
        if (mVideoSurface.isSurfaceCreated) {
            boolean haveTried = false;

            try {

                if (mTwoArgsMethod == null) {
                    mTwoArgsMethod = SurfaceView.class.getDeclaredMethod(
                            "updateWindow", boolean.class, boolean.class);
                }
                if (mTwoArgsMethod != null) {
                    mTwoArgsMethod.setAccessible(true);
                    mTwoArgsMethod.invoke(mVideoSurface, true, false);
                    haveTried = true;
                }
            } catch (Exception e) {
            }

            if (!haveTried) {
                try {
                    if (mOneArgsMethod == null) {
                        mOneArgsMethod = SurfaceView.class.getDeclaredMethod(
                                "updateWindow", boolean.class);
                    }
                    if (mOneArgsMethod != null) {
                        mOneArgsMethod.setAccessible(true);
                        mOneArgsMethod.invoke(mVideoSurface, true);
                    }
                } catch (Exception e) {
                }
            }

        }

    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        // Copied before applying, so destruction can later reset them to 1x1.
        mScaledWidth = layoutParams.width;
        mScaledHeight = layoutParams.height;
        mVideoSurface.setLayoutParams(layoutParams);
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        // Returns null if no params have been set yet.
        return (FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
    }

    @Override
    public void setPreventFromSurfaceDestroy(boolean isPrevent) {
        mPreventFromSurfaceDestroy = isPrevent;
    }

    @Override
    public void setWindowChanged(boolean changeWindowToken) {
        // true clears the token and false stores the host's current token string.
        if (changeWindowToken) {
            mNextWindowToken = null;
        } else {
            mNextWindowToken = mHostPlayer.getWindowTokenString();
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
    }

    @Override
    public void requestAttachRenderWindowView(FrameLayout parentView, FrameLayout.LayoutParams lp) {
        if (mVideoSurface.getParent() == null) {
            // In lite-window mode the token is cleared, otherwise it is captured. The view goes in
            // at index 0, beneath the parent's other children, and only if it has no parent yet.
            setWindowChanged(mHostPlayer.isLiteWndMode());
            parentView.addView(mVideoSurface, 0, lp);
        }
    }

    @Override
    public void requestDettachRenderWindowView(FrameLayout parentView) {
        parentView.removeView(mVideoSurface);
    }

    @Override
    public void setWindowSurfaceListener(IWindowSurfaceListener l) {

    }
}
