/*
 * Hosts a video player's render surface and its overlay views in a black FrameLayout, sizes that
 * surface to the video, and passes window, focus, configuration and visibility events to the
 * H5VideoPlayer that owns it. All surface work goes through a NativeSurfaceCreator that
 * getNativeSuraceCreator builds on first use; until then the surface, poster and listener methods
 * do nothing. Sizing runs setVideoSize, then updateSurfaceSize, then updateVideoFrameMode, which
 * writes the surface controller's layout params from the stored frame mode. The prevent-destroy
 * flag is shared with the creator and also skips the attach and detach callbacks of the base
 * class.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.IRenderWindow;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

@SuppressLint("DrawAllocation")
public class WonderVideoView extends FrameLayout implements IRenderWindow {
    static final String LOGTAG = "WonderVideoView";

    /**
     * 关闭小窗口播放
     */
    static final int LITESCREEN_OFF = 0;
    /**
     * 正在创建小窗口Surface
     */
    static final int LITESCREEN_SURFACECREATING = 1;
    /**
     * 小窗口Surface已经创建
     */
    static final int LITESCREEN_SURFACECREATED = 2;
    /**
     * width/height为WEB提供
     */
    public static final int VIDEO_FRAME_MODE_WEB_UGC = 5;
    /**
     * Only stored and returned here; this class itself never reads it.
     */
    private boolean canDownloadVideo;
    public H5VideoPlayer mPlayerController;
    private int mOrientation;
    private VideoGestureDispatcher mVideoGestureDispatcher;

    public NativeSurfaceCreator mNativeSurfaceCreator;

    /**
     * Display size after sample-aspect correction in setVideoSize; both stay 0 until the first
     * call, and every sizing path waits for both to be positive.
     */
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;
    public int mSurfaceLeft;
    public int mSurfaceTop;

    /**
     * Starts at 2, the fit mode of updateVideoFrameMode, and is reapplied after every size or
     * surface change.
     */
    private int mCurrentVideoFrameMode = 2;

    public WonderVideoView(Context context, H5VideoPlayer controller) {
        super(context);
        mPlayerController = controller;
        mCurrentVideoFrameMode = 2;
        this.setBackgroundColor(Color.BLACK);
    }

    /**
     * 仅仅将SurfaceView隐藏
     */
    public void hideSurfaceView() {
        LogUtils.d(LOGTAG, "hideSurfaceView()");
        if (null != mNativeSurfaceCreator) {
            mNativeSurfaceCreator.hideSurfaceView();
        }
    }

    /**
     * In full screen this reuses the params last written by updateVideoFrameMode, so the fitted
     * size carries over; otherwise it returns fresh centered MATCH_PARENT params.
     */
    protected FrameLayout.LayoutParams getDefaultLayoutParams() {
        if (mPlayerController.isFullScreen()) {
            if (this.mFullScreenLayoutParams != null) {
                return mFullScreenLayoutParams;
            }
        }
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    public void showRenderWindowView() {
        LogUtils.d(LOGTAG, "showSurfaceView()");
        if (null != mNativeSurfaceCreator) {
            mNativeSurfaceCreator.showRenderWindowView();
        }
    }

    public void hideRenderWindowView() {
        if (null != mNativeSurfaceCreator) {
            mNativeSurfaceCreator.hideRenderWindowView();
        }
    }

    /**
     * 隐藏海报
     */
    public void hidePoster() {
        ISurfaceViewController surfaceViewController = getSurfaceViewController();
        if (null != surfaceViewController) {
            surfaceViewController.hidePoster();
        }
    }

    /**
     * No poster is shown while the player reports a crossing player as pending.
     */
    public void showPoster() {
        if (mPlayerController.isCrossingPlayerPending())
            return;
        ISurfaceViewController surfaceViewController = getSurfaceViewController();
        if (null != surfaceViewController) {
            surfaceViewController.showPoster();
        }
    }

    public boolean isCanDownloadVideo() {
        return canDownloadVideo;
    }

    public void setCanDownloadVideo(boolean canDownloadVideo) {
        this.canDownloadVideo = canDownloadVideo;
    }

    /**
     * With no parent the params are always applied. Under an AbsoluteLayout parent, params of any
     * other type are dropped. When the player keeps the view in the window manager, only
     * WindowManager.LayoutParams are applied.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (getParent() == null) {
            super.setLayoutParams(params);
        } else if (getParent() instanceof AbsoluteLayout && !(params instanceof AbsoluteLayout.LayoutParams)) {
            // do nothing.
        } else {
            if (mPlayerController.isVideoViewInWm()) {
                if (params instanceof WindowManager.LayoutParams) {
                    super.setLayoutParams(params);
                }
            } else {
                super.setLayoutParams(params);
            }
        }
    }

    /**
     * Returns false and changes nothing when the raw size is unchanged. For a non-square sample
     * aspect ratio the size is scaled down along one axis: 720x576 with sar 16:11 gives 720x396
     * (576*11/16), and with sar 8:9 gives 640x576 (720*8/9). The comparison is against the
     * corrected size, so a corrected video gives true again on a repeated call.
     */
    public boolean setVideoSize(int width, int height, int sar_x, int sar_y) {
        if (mVideoWidth != width || mVideoHeight != height) {
            LogUtils.d(LOGTAG, "setVideoSize," + "sar_x =" + sar_x + ",sar_y=" + sar_y);
            if (sar_x > 0 && sar_y > 0 && sar_x != sar_y) {
                if (sar_x < sar_y) {
                    mVideoWidth = width * sar_x / sar_y;
                    mVideoHeight = height;
                } else {
                    mVideoWidth = width;
                    mVideoHeight = height * sar_y / sar_x;
                }
            } else {
                mVideoWidth = width;
                mVideoHeight = height;
            }
            updateSurfaceSize();
            return true;
        }
        return false;
    }

    /**
     * Needs a surface controller and a positive video size; otherwise it returns without doing
     * anything.
     */
    public void updateSurfaceSize() {
        ISurfaceViewController surfaceViewController = getSurfaceViewController();
        if (null != surfaceViewController && mVideoWidth > 0 && mVideoHeight > 0) {
            surfaceViewController.setFixedSize(mVideoWidth, mVideoHeight);
            surfaceViewController.setVideoSize(mVideoWidth, mVideoHeight);
            updateVideoFrameMode(mCurrentVideoFrameMode);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gesture dispatcher is given a chance to advance its scroll on each draw.
        if (mVideoGestureDispatcher != null) {
            mVideoGestureDispatcher.computeScroll(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogUtils.d("videodebug", "WonderVideoView updateNavigationBarStatus");
        this.mPlayerController.updateSystemNavigationBar(this);
        
        // On SDK 19 and above, each focus change queues a request to the parent for a new layout
        // 800 ms later. Earlier messages are not removed, so quick focus changes queue several.
        if(DeviceUtils.getSdkVersion() >= 19){
            mHandler.sendEmptyMessageDelayed(MSG_REQUEST, 800);
        }
        
    }

    protected void onAttachedToWindow() {
        LogUtils.d(LOGTAG, "onAttachedToWindow");
        // The flag is cleared on each attach, so isStartAttachToTree falls back to whether a
        // parent exists.
        mIsAttachToTree = false;
        ViewParent parent = getParent();
        if (parent == null) {
            LogUtils.d(LOGTAG, "onAttachedToWindow parent == null so return.");
            return;
        }
        // While surface destruction is prevented, the super call is skipped here and in
        // onDetachedFromWindow.
        if (mPreventFromSurfaceDestroy) {
            return;
        }
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        if (mPreventFromSurfaceDestroy) {
            return;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Screen modes 103 and 106 always reset the surface to the default params. Other screen modes
     * need a known video size. Without one, only screen mode 101 resets the layout. The mode is
     * stored, and the params saved for full screen, only when the controller returns params.
     */
    public void updateVideoFrameMode(int mode) {
        LogUtils.d(LOGTAG, "updateVideoFrameMode() frameMode=" + mode);
        ISurfaceViewController surfaceViewController = getSurfaceViewController();
        if (null != surfaceViewController) {
            switch (mPlayerController.getScreenMode()) {
                case 103:
                case 106:
                    surfaceViewController.resetSurfaceViewLayout(getDefaultLayoutParams());
                    break;
                default:
                    if (mVideoWidth > 0 && mVideoHeight > 0) {
                        int containerW = getWidth();
                        int containerH = getHeight();
                        FrameLayout.LayoutParams sflp = surfaceViewController.getLayoutParams();
                        if (null != sflp) {
                            switch (mode) {
                            case 1:
                                // 宽高取视频原始尺寸
                                sflp.width = mVideoWidth;
                                sflp.height = mVideoHeight;
                                break;
                            case 2:
                                // 自适应宽高
                                int fitWidth = containerW;
                                int fitHeight = containerH;
                                // 先取宽高比
                                float minWscale = (float) fitWidth / (float) mVideoWidth;
                                float minHscale = (float) fitHeight / (float) mVideoHeight;

                                // 取最小比例
                                float minScale = minWscale > minHscale ? minHscale : minWscale;
                                // 视频宽 = 视频原始宽 * 比例
                                sflp.width = (int) (mVideoWidth * minScale);
                                // 视频高 = 视频原始高度 * 比例
                                sflp.height = (int) (mVideoHeight * minScale);
                                break;
                            case 3:
                                sflp.width = containerW;
                                sflp.height = containerH;
                                break;
                            // Uses the larger scale, so the frame covers the container and spills
                            // over one axis. With the same 1080x1920 and 1280x720 this gives
                            // 3413x1920.
                            case 4:
                                // 先取宽高比
                                float wScale = (float) containerW / (float) mVideoWidth;
                                float hScale = (float) containerH / (float) mVideoHeight;

                                // 视频宽 = 视频原始宽 * 比例
                                sflp.width = (int) (mVideoWidth * (wScale > hScale ? wScale : hScale));
                                // 视频高 = 视频原始高度 * 比例
                                sflp.height = (int) (mVideoHeight * (wScale > hScale ? wScale : hScale));
                                break;
                            // Scales to fill the longer-scale axis only when the two scales are
                            // close; otherwise it fits. Example: container 1920x1080, video
                            // 1280x800 gives dx 1.5 and dy 1.35; 1.5 < 1.35*1.2 so scale is 1.5
                            // and the size is 1920x1200. When dy is the larger scale the threshold
                            // is 1.1 instead of 1.2.
                            case VIDEO_FRAME_MODE_WEB_UGC:
                                // 先取宽高比
                                float dx = (float) containerW / mVideoWidth;
                                float dy = (float) containerH / mVideoHeight;
                                float scale;
                                if (dx > dy) {
                                    if (dx < dy * 1.2F) {
                                        scale = dx;
                                    } else {
                                        scale = dy;
                                    }
                                } else {
                                    if (dy < 1.1F * dx) {
                                        scale = dy;
                                    } else {
                                        scale = dx;
                                    }
                                }
                                // 视频宽 = 视频原始宽 * 比例
                                sflp.width = (int) (mVideoWidth * scale);
                                // 视频高 = 视频原始高度 * 比例
                                sflp.height = (int) (mVideoHeight * scale);
                                break;
                            }
                            // A mode outside 1 to 5 leaves the params untouched but is still
                            // stored and applied.
                            mCurrentVideoFrameMode = mode;
                            surfaceViewController.setLayoutParams(sflp);
                            mFullScreenLayoutParams = sflp;
                        }
                    } else if (mPlayerController.getScreenMode() == 101) {
                        surfaceViewController.resetSurfaceViewLayout(getDefaultLayoutParams());
                    }
                    break;
            }
        }
    }

    /**
     * The recompute is posted to the main looper so it runs after this size change is complete,
     * and only while the player is active.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d(LOGTAG, "onSizeChanged() w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPlayerController.isActive()) {
            mHandler.post(new Runnable() {
                public void run() {
                    updateVideoFrameMode(mCurrentVideoFrameMode);
                }
            });
        }
    }

    /**
     * Holds the same params object that was last passed to the surface controller, and
     * getDefaultLayoutParams returns it in full screen.
     */
    private FrameLayout.LayoutParams mFullScreenLayoutParams;

    /**
     * Only stores the mode; call updateVideoFrameMode() to apply it.
     */
    public void setFrameMode(int mode) {
        mCurrentVideoFrameMode = mode;
    }

    public int getFrameMode() {
        return mCurrentVideoFrameMode;
    }

    public static final int MSG_REQUEST = 1;

    /**
     * Bound to the main looper, so request() always runs on the UI thread, whatever thread sends
     * MSG_REQUEST.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_REQUEST:
                    request();
                    break;
                default:
                    break;
            }
        }
    };

    private void request() {
        // The view may be detached by the time the delayed message arrives, so the parent is
        // checked again.
        if(getParent() != null){
            getParent().requestLayout();
        }
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.d(LOGTAG, "onConfigurationChanged changed = " + (mOrientation != newConfig.orientation));
        // mOrientation starts at 0, so the first configuration that has a defined orientation
        // counts as a change and is reported to the player.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mPlayerController.onConfigurationChanged(newConfig.orientation);
        }
        // The dispatcher hears of every configuration change, not only orientation changes, but
        // only in full screen.
        if (mPlayerController.isFullScreen() && mVideoGestureDispatcher != null) {
            mVideoGestureDispatcher.onConfigurationChanged();
        }
    }

    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        // Any listener is installed, but only a VideoGestureDispatcher is kept for the draw and
        // configuration hooks.
        if (l instanceof VideoGestureDispatcher) {
            mVideoGestureDispatcher = (VideoGestureDispatcher) l;
        }
    }

    boolean mIsAttachToTree = false;

    /**
     * True once the view has a parent, or between setIsAttachToTree(true) and the next
     * onAttachedToWindow.
     */
    public boolean isStartAttachToTree() {
        return mIsAttachToTree || getParent() != null;
    }

    public void setIsAttachToTree(boolean isAttach) {
        mIsAttachToTree = isAttach;
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Restores the stacking of the known children after each add, bottom to top: 52, then 54, then
     * 53, then 57. View 54 is raised only when it has a parent. Adding 53 raises only 53 and 57,
     * and adding 57 raises only itself.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        View bufferView = findViewById(54);
        View controlView = findViewById(53);
        View surfaceView = findViewById(52);
        View splashView = findViewById(57);
        if (child.getId() == 52) {
            if (null != surfaceView) {
                surfaceView.bringToFront();
            }
            if (bufferView != null && bufferView.getParent() != null)
                bufferView.bringToFront();
            if (controlView != null) {
                controlView.bringToFront();
            }
            if (splashView != null) {
                splashView.bringToFront();
            }
        } else if (child.getId() == 53) {
            child.bringToFront();
            if (splashView != null) {
                splashView.bringToFront();
            }
        } else if (child.getId() == 54) {
            if (null != surfaceView) {
                surfaceView.bringToFront();
            }
            child.bringToFront();
            if (null != controlView) {
                controlView.bringToFront();
            }
            if (splashView != null) {
                splashView.bringToFront();
            }
        } else if (child.getId() == 57) {
            child.bringToFront();
        }
    }

    /**
     * Any exception from the base class here is caught and discarded.
     */
    public void dispatchWindowVisibilityChanged(int visibility) {
        try {
            super.dispatchWindowVisibilityChanged(visibility);
        } catch (Exception e) {
        }
    }

    private boolean mPreventFromSurfaceDestroy = false;

    /**
     * The flag is also pushed to the creator when one exists. A creator built later through
     * getNativeSuraceCreator does not get it from this method.
     */
    public void setPreventFromSurfaceDestroy(boolean prevent) {
        mPreventFromSurfaceDestroy = prevent;
        if (null != mNativeSurfaceCreator) {
            mNativeSurfaceCreator.setPreventFromSurfaceDestroy(prevent);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            ISurfaceViewController surfaceViewController = getSurfaceViewController();
            if (null != surfaceViewController) {
                // Only checked in screen mode 101, while the web core is paused, under hardware
                // decoding and outside the player's current hardware mode. The bounds are moved by
                // the parent's scrollY and tested against the full VideoManager area. Example:
                // area 1080x1920, t=2000, b=2400, scrollY 0 gives a rect starting below 1920, so
                // the player is deactivated. Edges that only touch do not count as overlap.
                if (surfaceViewController != null && mPlayerController.getScreenMode() == 101
                        && mPlayerController.isWebCorePaused() && surfaceViewController.isHwDecode()
                        && !mPlayerController.isCurrentHardwareMode()) {
                    ViewParent parent = getParent();
                    int scrollY = 0;
                    if (parent instanceof ViewGroup) {
                        ViewGroup p = (ViewGroup) parent;
                        scrollY = p.getScrollY(); // 父容器(webview)的scrollY
                    }
                    Rect maxRect = new Rect(0, 0, VideoManager.getInstance().getWidth(),
                            VideoManager.getInstance().getHeight());
                    Rect curRect = new Rect(l, t - scrollY, r, b - scrollY);
                    if (!Rect.intersects(maxRect, curRect)) {
                        LogUtils.d(LOGTAG, "video move outside!");
                        mPlayerController.deActivePlayer();
                    }
                }
            }
            LogUtils.d(LOGTAG, "WonderVideoView onLayout," + "left    =" + l + ",top=" + t + ",right= " + r
                    + ",bottom= " + b);
            // The check above runs before the children are laid out, and any exception from either
            // step is caught and printed.
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window-host flag is forwarded to the current surface controller when one exists.
     */
    public void setNextWindowToken(boolean isWindowHostToken) {
        ISurfaceViewController surfaceViewController = getSurfaceViewController();
        if (null != surfaceViewController) {
            surfaceViewController.setWindowChanged(isWindowHostToken);
        }
    }

    @Override
    public void setAnimation(Animation a) {
        // 忽略外部设置的动画
    }

    /**
     * The render window is this view itself.
     */
    @Override
    public View getRenderWindowView() {
        return this;
    }

    @Override
    public void setWindowSurfaceListener(IWindowSurfaceListener listener) {
        if (null != mNativeSurfaceCreator) {
            mNativeSurfaceCreator.setWindowSurfaceListener(listener);
        }
    }

    /**
     * Returns null when there is no creator yet, or when the current holder is not an
     * ISurfaceViewController. Every caller checks for this.
     */
    private ISurfaceViewController getSurfaceViewController() {
        if (null != mNativeSurfaceCreator) {
            IVideoSurfaceHolder holder = mNativeSurfaceCreator.getCurrentSurfaceHolder();
            if (holder instanceof ISurfaceViewController) {
                return (ISurfaceViewController) holder;
            }
        }
        return null;
    }

    /**
     * Builds the creator on first call and keeps it, so every caller after that shares one
     * instance.
     */
    public VideoSurfaceCreatorBase getNativeSuraceCreator() {
        if (null == mNativeSurfaceCreator) {
            mNativeSurfaceCreator = new NativeSurfaceCreator(mPlayerController, this);
        }
        return mNativeSurfaceCreator;
    }

    public void updateVideoFrameMode() {
        updateVideoFrameMode(mCurrentVideoFrameMode);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only in SDK mode, outside the current hardware mode, and while surface destruction is
        // not prevented. Becoming visible asks the player to resume if needed; any other
        // visibility asks it to pause if needed.
        if (mPlayerController.isSdkMode() && !mPlayerController.isCurrentHardwareMode() && !mPreventFromSurfaceDestroy) {
            if (visibility == View.VISIBLE) {
                mPlayerController.autoPlayIfNeed();
            } else {
                mPlayerController.autoPauseIfNeed();
            }
        }
    }
}
