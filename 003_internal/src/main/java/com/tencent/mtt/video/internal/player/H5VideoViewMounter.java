/*
 * Mounts a video render view into one of three hosts and then moves, resizes and snaps it in
 * response to gesture callbacks. The hosts are the application-level WindowManager as a floating
 * window (mode 103), a FrameLayout container supplied by the player control, or the activity's
 * WindowManager. The three "in" flags record which host currently owns the view, and
 * getWindowManager, isVideoViewInWm and isVideoActivity read them. Gesture callbacks all end in
 * updateLiteWndLayout, which writes either mWmParams (window hosts) or FrameLayout margins (mode
 * 106) and caches the geometry in mLastLiteWmParams. End-of-gesture calls compute a correction
 * vector or size delta and hand it to VideoGestureDispatcher to carry out.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.tbs.common.resources.TBSResources;

/**
 * One shared WindowManager.LayoutParams instance, mWmParams, is reused for every add and update
 * across modes, so whichever method last wrote its type, flags or size decides what the next
 * updateViewLayout applies.
 */
public class H5VideoViewMounter implements ILiteWndGestureEventHandler {
    private static final String LOGTAG = "H5VideoViewMounter";
    /**
     * Obtained lazily from the player's activity the first time a fullscreen mount falls back to
     * the activity window; kept so the view can later be removed from the same manager and so
     * isVideoActivity can compare against it.
     */
    private WindowManager mActivityWindowManager;
    /**
     * Set only during a fullscreen attach to the container from the player control, and cleared
     * again by detachFromWm.
     */
    private FrameLayout mDecorView;
    /**
     * The render view being mounted; replaced by reqAttachToWindow or setVideoView without
     * changing any of the mount flags.
     */
    View mVideoView;
    public View bgView;
    public WindowManager.LayoutParams mWmParams = null;
    /**
     * Cache of the last floating-window geometry, treated as valid only when both width and height
     * are positive; it is restored by enterLiteVideoState(false) and is also the live position
     * source in mode 106.
     */
    public WindowManager.LayoutParams mLastLiteWmParams = new WindowManager.LayoutParams();
    /**
     * Window manager from the application context, used for the mode 103 window so that window is
     * not tied to an activity.
     */
    WindowManager mWindowManager = null;
    /**
     * True until the user first moves or zooms the window; while it holds, mode 106 margins are
     * additionally clamped to be non-negative.
     */
    boolean mIsTmpPosition = true;
    /**
     * Set when a size was computed without known video dimensions, so updateLiteWindowIfNeed
     * recomputes the size once, after real dimensions arrive.
     */
    boolean mIsTmpLiteWindowSize;
    /**
     * Padding added on every side of the floating window around the video content; the default is
     * overwritten in the constructor by a dimension resource.
     */
    private int mLiteWindowBoarderDimen = 20;
    private Handler mHandler;
    IPlayerControl mPlayerControl = null;
    public VideoGestureDispatcher mVideoGestureDispatcher;
    /**
     * Top offset for the first floating placement when no geometry is cached.
     */
    private int mDefaultPosY;
    /**
     * Last video dimensions saved by updateLiteWindowIfNeed, used as a fallback when the player
     * reports zero.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Subtracted from the half-screen floor in zoomLiteWindow, so when positive a pinch can push
     * the size just below the floor, which tooSmallRevert then flags after the gesture.
     */
    public int mZoomExceedDimen = 0;
    private boolean mVideoViewInDecorView = false;
    boolean mVideoViewInAtivityWm;
    boolean mVideoViewInWm;
    /**
     * Always the inverse of the last slideInAnimate given to putWndToRightPostion, and stored as
     * the view's tag in the mode 106 layout path.
     */
    private boolean mAutoAjust = true;
    /**
     * The 0.4 fractions bound where the window may rest (getMaxDisplayRect); the 0.5 fractions
     * bound how far it may be dragged (getMaxMoveRect); both are fractions of the window's own
     * width and height.
     */
    public static final double X_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN = 0.4d;
    public static final double Y_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN = 0.4d;
    public static final double X_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN = 0.5d;
    public static final double Y_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN = 0.5d;

    /**
     * A 2D vector rather than a rectangle: x and y are components, and calculateGoingInsideVector
     * compares lengths to pick the snap-back direction.
     */
    static class Rectangle {

        /** 向量长度 */
        private float mLength;

        /** X方向的坐标 */
        float x = 0;

        /** Y方向的坐标 */
        float y = 0;

        /** 初始化向量值 */
        public Rectangle(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * 两点之间的差值 =〉 构成向量
         */
        public Rectangle(Point localPoint1, Point localPoint2) {
            this.x = (localPoint1.x - localPoint2.x);
            this.y = (localPoint1.y - localPoint2.y);
        }

        /** 获取向量的长度 */
        public float getLength() {
            // Euclidean magnitude, cached in mLength on each call; for example x = 3, y = -4 gives
            // 5.
            mLength = (float) Math.sqrt(x * x + y * y);
            return mLength;
        }
    }

    /**
     * Params start translucent with top-left gravity, so x and y are offsets from the top-left of
     * the screen; the handler is bound to the main looper so postAttachWm runs on the UI thread.
     */
    public H5VideoViewMounter(IPlayerControl videoPlayer) {
        mPlayerControl = videoPlayer;
        mWindowManager = (WindowManager) VideoManager.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWmParams = new WindowManager.LayoutParams();
        mWmParams.format = PixelFormat.TRANSLUCENT;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWmParams.alpha = 1.0f;
        mWmParams.dimAmount = 1.0f;
        mLiteWindowBoarderDimen = TBSResources.getDimensionPixelSize("video_dp_9");
        mHandler = new Handler(Looper.getMainLooper());
        // The border is subtracted because the padded frame is placed at this top; the video
        // content inside the padding then starts at the full resource offset.
        mDefaultPosY = TBSResources.getDimensionPixelSize("video_dp_56") - mLiteWindowBoarderDimen;
    }

    /**
     * True when the view is mounted in any of the three hosts, not only the application window
     * manager.
     */
    public boolean isVideoViewInWm() {
        return mVideoViewInWm || mVideoViewInDecorView || mVideoViewInAtivityWm;
    }

    public boolean isVideoViewInActivityDecorView() {
        return mVideoViewInDecorView;
    }

    /**
     * If the view is already mounted, the player is notified, the token choice is set for the
     * transition, the view is removed at once and the re-attach is deferred to a later main-loop
     * turn; otherwise it is attached directly in the same call.
     */
    public void reqAttachToWindow(View renderWindowView, int fromMode, int toMode) {
        LogUtils.d(LOGTAG, String.format("H5VideoViewMount isVideoViewInWm() = %s", isVideoViewInWm()));
        mVideoView = renderWindowView;
        if (isVideoViewInWm()) {
            mPlayerControl.beforeEnterLiteWnd();
            setNextWindowToken(fromMode, toMode);
            detachFromWm();
            postAttachWm(toMode);
        } else {
            enterWmPlayMode(toMode);
        }
    }

    /**
     * The posted attach runs only if the player is still alive and still in toMode, so a request
     * overtaken by another mode change is dropped and the newer request does the mounting.
     */
    protected void postAttachWm(final int toMode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPlayerControl.isDestroyed() && mPlayerControl.getScreenMode() == toMode) {
                    enterWmPlayMode(toMode);
                }
            }
        });
    }

    /**
     * Passes true when either side of the transition is mode 103; enterWmPlayMode passes fromMode
     * 0, so there only the target mode counts.
     */
    private void setNextWindowToken(int fromMode, int toMode) {
        boolean liteToNormal = toMode == 103 || fromMode == 103;
        mPlayerControl.setNextWindowToken(liteToNormal);
    }

    public FrameLayout getMountedDecorView() {
        return mVideoViewInDecorView ? mDecorView : null;
    }

    /**
     * Attaches first, then sizes: mode 103 restores or computes the floating geometry, and a
     * fullscreen mode builds a landscape rectangle from the display, e.g. 1080x1920 becomes
     * Rect(0, 0, 1920, 1080).
     */
    public void enterWmPlayMode(int mode) {
        LogUtils.d(LOGTAG, "enterWmPlayMode");
        setNextWindowToken(0, mode);
        attachViewToWm(mode);
        if (mode == 103) {
            enterLiteVideoState(false);
        } else if (H5VideoPlayer.isFullScreen(mode)) {
            Display disp = getDisplay();
            int w = disp.getWidth();
            int h = disp.getHeight();
            updateFullScreenVideoWindow(new Rect(0, 0, Math.max(w, h), Math.min(w, h)), true);
        }
    }

    /**
     * Looked up from the application context on each call, so width and height follow the current
     * orientation.
     */
    public Display getDisplay() {
        WindowManager wm = (WindowManager) VideoManager.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * The activity manager takes precedence; null when the view sits in the decor container or is
     * not mounted, which makes updateFullScreenVideoWindow do nothing in those cases.
     */
    WindowManager getWindowManager() {
        return mVideoViewInAtivityWm ? mActivityWindowManager : mVideoViewInWm ? mWindowManager : null;
    }

    public void attachViewToWm(int mode) {
        // Clears any vertical translation left from an earlier host so the position comes only
        // from the params or margins set afterwards.
        mVideoView.setTranslationY(0);
        // Mode 103 needs no token and uses a toast or phone window type depending on DeviceUtils;
        // the view is added only when it has no parent, and the flag is set before addView so
        // detachFromWm will later attempt the removal.
        if (mode == 103) {
            mWmParams.token = null;
            if (DeviceUtils.canUseTypeToast()) {
                mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mWmParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            if (mVideoView != null && mVideoView.getParent() == null) {
                mVideoViewInWm = true;
                LogUtils.d("TIME_TEST", "TIME_TEST, mWindowManager.addView begin");
                try {
                    mWindowManager.addView(mVideoView, mWmParams);
                } catch (Exception e) {
                }
            }

        } else if (H5VideoPlayer.isFullScreen(mode)) {
            LogUtils.d(LOGTAG, String.format("attachViewToWm FullscreenMode mDecorView = %s, mVideoView.getParent = %s, mPlayerControl.getActivity() = %s",
                        mDecorView, mVideoView.getParent(), mPlayerControl.getActivity()));
            // Fullscreen prefers the container from the player control and fills it with
            // MATCH_PARENT; only when no container exists does it fall back to an application-type
            // window in the activity's window manager.
            mDecorView = (FrameLayout) mPlayerControl.getViewContainer();
            if (mDecorView != null) {
                if (mDecorView != null && mVideoView != null && mVideoView.getParent() == null) {
                    FrameLayout.LayoutParams fullscreenLP = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    mVideoView.setLayoutParams(fullscreenLP);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoViewInDecorView = true;
                    mDecorView.addView(mVideoView, fullscreenLP);
                }
            } else if (mPlayerControl.getActivity() != null) {
                if (mActivityWindowManager == null) {
                    mActivityWindowManager = (WindowManager) mPlayerControl.getActivity().getSystemService(Context.WINDOW_SERVICE);
                }

                mWmParams.token = null;
                mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                mWmParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                if (mVideoView != null && mVideoView.getParent() == null) {
                    mVideoViewInAtivityWm = true;
                    // Zeroes the bounds carried over from the previous host before the view is
                    // added to the activity window.
                    mVideoView.layout(0, 0, 0, 0);
                    try {
                        mActivityWindowManager.addView(mVideoView, mWmParams);
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Each host is checked independently and its flag cleared before removal; removeViewImmediate
     * detaches the view synchronously, so a later addView sees no parent.
     */
    public void detachFromWm() {
        if (mVideoView != null && mVideoViewInWm) {
            mWmParams.token = null;
            mVideoViewInWm = false;
            try {
                mWindowManager.removeViewImmediate(mVideoView);
            } catch (Exception e) {
            }
        }
        if (mVideoView != null && mVideoViewInDecorView) {
            if (mDecorView != null) {
                mVideoViewInDecorView = false;
                mDecorView.removeView(mVideoView);
                // Clearing the reference makes getMountedDecorView return null after detaching.
                mDecorView = null;
            }
        }
        if (mVideoView != null && mVideoViewInAtivityWm) {
            mVideoViewInAtivityWm = false;
            try {
                mActivityWindowManager.removeViewImmediate(mVideoView);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Picks the target rectangle: with a cached geometry and isUpdate, the size is recomputed
     * using the cached width as the recommended width; with a cache and no update, the cache is
     * restored exactly; with no cache and no width yet, a default placement is computed; otherwise
     * rect stays null and the current params are kept.
     */
    public void enterLiteVideoState(boolean isUpdate) {
        if (mVideoView != null) {
            Rect rect = null;
            if (isLastLiteWmParamsCached()) {
                if (isUpdate) {
                    rect = calcLiteWndRect(mLastLiteWmParams.x, mLastLiteWmParams.y, mLastLiteWmParams.width);
                } else {
                    rect = new Rect(mLastLiteWmParams.x, mLastLiteWmParams.y, mLastLiteWmParams.x + mLastLiteWmParams.width,
                            mLastLiteWmParams.y + mLastLiteWmParams.height);
                }
            } else {
                if (mWmParams.width <= 0) {
                    rect = calcLiteWndRect(0, mDefaultPosY, 0);
                }
            }
            // Flags are replaced outright: NOT_TOUCH_MODAL lets touches outside the window reach
            // what is behind it, and NOT_FOCUSABLE keeps key focus away from it.
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (SmallWindowFeature.isSupportMoveOut) {
                mWmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }
            mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
            setLiteBackgound();
            if (rect != null) {
                updateLiteWndLayout(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            }
            // revertLiteWndIfNeed only acts in modes 103 and 106, so with 106 excluded here the
            // size or position correction happens only for mode 103.
            if (mPlayerControl.getScreenMode() != 106) {
                revertLiteWndIfNeed();
            }
            mPlayerControl.onEnterLiteWnd();
        }
    }

    /**
     * Grows the content rectangle by the border on both sides; e.g. content 540x303 at left 486
     * with a 27 px border gives right 486 + 540 + 54 = 1080 and a height of 303 + 54.
     */
    public Rect calcLiteWndRect(int left, int top, int width) {
        Rect rect = computeRectWithNoBoarder(left, top, width);
        rect.right = rect.left + rect.width() + mLiteWindowBoarderDimen * 2;
        rect.bottom = rect.top + rect.height() + mLiteWindowBoarderDimen * 2;
        return rect;
    }

    public boolean isLastLiteWmParamsCached() {
        return mLastLiteWmParams.width > 0 && mLastLiteWmParams.height > 0;
    }

    /**
     * Only acts when the view is mounted in a window manager and has a parent; size comes from
     * FILL_PARENT, so only the rectangle's left and top reach the params.
     */
    private void updateFullScreenVideoWindow(Rect rect, boolean fullscreen) {
        WindowManager wm = getWindowManager();
        if (wm != null && mVideoView != null && mVideoView.getParent() != null) {
            mWmParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            mWmParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            mWmParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            mWmParams.width = ViewGroup.LayoutParams.FILL_PARENT;
            mWmParams.height = ViewGroup.LayoutParams.FILL_PARENT;
            mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
            mWmParams.x = rect.left;
            mWmParams.y = rect.top;
            try {
                wm.updateViewLayout(mVideoView, mWmParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            LogUtils.d(LOGTAG, "updateVideoWindow left=" + rect.left + ",top=" + rect.top);
            LogUtils.d(LOGTAG, "updateVideoWindow w=" + mWmParams.width + ", h= " + mWmParams.height);
        }
    }

    /**
     * The player is told about every move first. In window hosts, a width or height of 0 means
     * keep the current size, which is how move calls pass a position only; the result is cached
     * only in mode 103.
     */
    public void updateLiteWndLayout(int left, int top, int width, int height) {
        if (mVideoView != null) {
            mPlayerControl.onVideoViewMove(left, top, width, height);
            if (mVideoViewInWm) {
                mWmParams.x = left;
                mWmParams.y = top;
                if (width != 0) {
                    mWmParams.width = width;
                }
                if (height != 0) {
                    mWmParams.height = height;
                }
                try {
                    mWindowManager.updateViewLayout(mVideoView, mWmParams);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (mPlayerControl.getScreenMode() == 103) {
                    saveLastLiteWndParams();
                }
            } else if (mPlayerControl.getScreenMode() == 106) {
                ViewGroup.LayoutParams vg = mVideoView.getLayoutParams();
                if (vg instanceof FrameLayout.LayoutParams) {
                    if (width != 0 && height != 0) {
                        vg.width = width;
                        vg.height = height;
                        mLastLiteWmParams.width = width;
                        mLastLiteWmParams.height = height;
                    }
                    mLastLiteWmParams.x = left;
                    mLastLiteWmParams.y = top;
                    if (mVideoView.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) mVideoView.getParent();
                        Rect r = new Rect();
                        Rect globalRect = new Rect();
                        parent.getGlobalVisibleRect(globalRect);
                        parent.getLocalVisibleRect(r);
                        top -= globalRect.top;
                        left -= globalRect.left;
                        int margingLeft = left;
                        int marginTop = top;
                        // Clamps so at least one pixel of the view stays inside the parent's
                        // visible rect; e.g. parent (0,0)-(1080,600) with a 400 px wide view turns
                        // a margin left of -450 into -399.
                        if (marginTop >= r.bottom) {
                            marginTop = r.bottom - 1;
                        }
                        if (margingLeft >= r.right) {
                            margingLeft = r.right - 1;
                        }
                        if (marginTop <= r.top - vg.height) {
                            marginTop = r.top - vg.height + 1;
                        }
                        if (margingLeft <= r.left - vg.width) {
                            margingLeft = r.left - vg.width + 1;
                        }
                        // Until the user has moved or zoomed, the top-left corner is also kept
                        // inside the parent.
                        if (mIsTmpPosition) {
                            margingLeft = Math.max(0, margingLeft);
                            marginTop = Math.max(0, marginTop);
                        }
                        left = margingLeft;
                        top = marginTop;
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vg;
                    params.setMargins(left, top, 0, 0);
                    mVideoView.setLayoutParams(vg);
                    // Records the current auto-adjust state on the view itself.
                    mVideoView.setTag(Boolean.valueOf(mAutoAjust));
                }
            }
        }
    }

    /**
     * Video size comes from the player, then from the saved dimensions, and with neither it falls
     * back to a 16:9 box half the shorter screen side and marks the size temporary. Otherwise the
     * longer video side gets the recommended width, or half the shorter screen side. Example:
     * screen 1080x1920, video 1280x720, no recommendation: 540x303. The left argument is not read;
     * the box is right-aligned including borders, e.g. 1080 - 540 - 54 = 486, while top is passed
     * through.
     */
    private Rect computeRectWithNoBoarder(int left, int top, int recommendWidth) {
        Display disp = getDisplay();
        int screenW = disp.getWidth();
        int screenH = disp.getHeight();
        int videoW = mPlayerControl.getVideoWidth();
        int videoH = mPlayerControl.getVideoHeight();
        if (videoW == 0 || videoH == 0) {
            videoW = mVideoWidth;
            videoH = mVideoHeight;
        }
        int liteWidth;
        int liteHeight;
        if (videoH == 0 || videoW == 0) {
            int wl = Math.min(screenW, screenH) / 2;
            liteWidth = wl;
            liteHeight = wl * 9 / 16;
            mIsTmpLiteWindowSize = true;
        } else if (recommendWidth > 0) {
            if (videoW > videoH) {
                liteWidth = recommendWidth;
                liteHeight = liteWidth * videoH / videoW;
            } else {
                liteHeight = recommendWidth;
                liteWidth = liteHeight * videoW / videoH;
            }
        } else {
            int wl = Math.min(screenW, screenH) / 2;
            if (videoW > videoH) {
                liteWidth = wl;
                liteHeight = liteWidth * videoH / videoW;
            } else {
                liteHeight = wl;
                liteWidth = liteHeight * videoW / videoH;
            }

        }
        int rectLeft = screenW - liteWidth - mLiteWindowBoarderDimen * 2;
        if (rectLeft < 0) {
            rectLeft = 0;
        }
        return new Rect(rectLeft, top, rectLeft + liteWidth, top + liteHeight);
    }

    @Override
    public boolean moveLiteWnd(int distanceX, int distenceY, boolean slideInAnimate) {
        boolean _working = false;
        LogUtils.d(LOGTAG, "onPressAndMove() distanceX = " + distanceX + ",distanceY=" + distenceY);

        if (mVideoView != null) {
            mIsTmpPosition = false;
            Rect displayRect = getDisplayRect();
            Rect liteWndRect = getLiteWndRect();
            Rect outsideDisplayRect = getMaxMoveRect(displayRect, liteWndRect);
            updateLiteWndLayout(distanceX, distenceY, 0, 0);
            _working = outsideDisplayRect.contains(liteWndRect);
        }

        return _working;
    }

    @Override
    public boolean revertLiteWndPostion(int newX, int newY) {
        LogUtils.d(LOGTAG, "onPressAndMove() distanceX = " + newX + ",distanceY=" + newY);
        updateLiteWndLayout(newX, newY, 0, 0);
         return false;
    }

    @Override
    public void zoomLiteWindow(int distance, int multiTouchOrintaion) {
        if (mVideoView == null) {
            return;
        }
        if (!mVideoViewInWm && mPlayerControl.getScreenMode() != 106) {
            return;
        }
        mIsTmpPosition = false;
        if (mVideoViewInWm || mPlayerControl.getScreenMode() == 106) {
            int screenW = getMaxWidthForLiteWnd();
            int screenH = getMaxHeightForLiteWnd();
            int minScreen = Math.min(screenH, screenW);
            int width = mVideoView.getLayoutParams().width;
            int height = mVideoView.getLayoutParams().height;
            LogUtils.d(LOGTAG, "xxx,width = " + width + ",height =" + height + ",distance = "
                    + distance);
            int videoW = mPlayerControl.getVideoWidth();
            int videoH = mPlayerControl.getVideoHeight();
            int borderPadding = mLiteWindowBoarderDimen * 2;
            int rectW;
            int rectH;
            if (videoH == 0 || videoW == 0) {
                // Without video dimensions the size is a fixed 3/4 by 1/2 of minScreen, marked
                // temporary so it is recomputed later.
                rectW = minScreen * 3 / 4;
                rectH = minScreen * 2 / 4;
                mIsTmpLiteWindowSize = true;
            } else {
                if (videoW > videoH) {
                    width += distance;
                    if (width > minScreen) {
                        width = minScreen;
                    } else if (width < minScreen / 2) {
                        width = minScreen / 2 - mZoomExceedDimen;
                    }
                    rectW = width - borderPadding;
                    rectH = rectW * videoH / videoW;
                } else {
                    height += distance;
                    if (height > minScreen) {
                        height = minScreen;
                    } else if (height < minScreen / 2) {
                        height = minScreen / 2 - mZoomExceedDimen;
                    }
                    rectH = height - borderPadding;
                    rectW = rectH * videoW / videoH;
                }
                rectW += borderPadding;
                rectH += borderPadding;
            }
            Rect rect = getCurrentVideoPosition();
            LogUtils.d(LOGTAG, "updateRect before right = " + rect.right + ",bottom =" + rect.bottom);
            LogUtils.d(LOGTAG, "updateRect,before, left = " + rect.left + ",top =" + rect.top);
            LogUtils.d(LOGTAG, "xxx, finalWidth = " + rectW + ",finalHeight =" + rectH);
            // The orientation picks the fixed corner: 0 keeps bottom-right, 4 keeps bottom-left, 6
            // keeps top-right, and 8 or any other value keeps top-left.
            switch (multiTouchOrintaion) {
                case 0: {
                    rect.left = rect.right - rectW;
                    rect.top = rect.bottom - rectH;
                    break;
                }
                case 4: {
                    rect.right = rect.left + rectW;
                    rect.top = rect.bottom - rectH;
                    break;
                }
                case 6: {
                    rect.left = rect.right - rectW;
                    rect.bottom = rect.top + rectH;
                    break;
                }
                case 8: {
                    rect.right = rect.left + rectW;
                    rect.bottom = rect.top + rectH;
                    break;
                }
                default: {
                    rect.right = rect.left + rectW;
                    rect.bottom = rect.top + rectH;
                }
            }
            updateLiteWndLayout(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
        }

    }

    /**
     * Mode 106 reads the cache, which its layout path keeps current; other modes read the live
     * window params.
     */
    private Rect getCurrentVideoPosition() {
        if (mPlayerControl.getScreenMode() == 106) {
            return new Rect(mLastLiteWmParams.x, mLastLiteWmParams.y, mLastLiteWmParams.x + mLastLiteWmParams.width,
                    mLastLiteWmParams.y + mLastLiteWmParams.height);
        } else {
            return new Rect(mWmParams.x, mWmParams.y, mWmParams.x + mWmParams.width, mWmParams.y + mWmParams.height);
        }
    }

    /**
     * While a crossing-player switch is pending, the border padding stays; otherwise the view gets
     * a black background and no padding.
     */
    void removeLiteBoarder() {
        if (mVideoView != null) {
            if (mPlayerControl.isCrossingPlayerPending()) {
                mVideoView.setPadding(mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
            } else {
                mVideoView.setBackgroundColor(Color.BLACK);
                mVideoView.setPadding(0, 0, 0, 0);
            }
        }

    }
    @Override
    public void zoomLiteWindowFinish() {
        if (mVideoView != null) {
            if (needRevertSize()) {
                putWndToRightSize();
            } else {
                putWndToRightPostion(false, 0, 0);
            }
        }
    }

    /**
     * Checks only the window host, using the params size, so mode 106 always yields false here.
     */
    boolean needRevertSize() {
        boolean result = false;
        if (mVideoView == null || !mVideoViewInWm) {
            return result;
        }
        int screenW = getMaxWidthForLiteWnd();
        int screenH = getMaxHeightForLiteWnd();
        int width = mWmParams.width;
        int height = mWmParams.height;
        LogUtils.d(LOGTAG, "needRevert  width= " + width + ",height = " + height);
        boolean exceedRevert = exceedRevert(width, height, screenW, screenH);
        if (exceedRevert) {
            result = true;
        } else {
            boolean tooSmallRevert = tooSmallRevert(width, height, screenW, screenH);
            if (tooSmallRevert) {
                result = true;
            }
        }
        return result;
    }

    /**
     * In mode 103 the limit includes the border on both sides, e.g. 1080 + 2 * 27 = 1134, so a
     * padded frame whose content fills the screen still fits.
     */
    protected int getMaxWidthForLiteWnd() {
        Display disp = getDisplay();
        int border = mPlayerControl.getScreenMode() == 103 ? mLiteWindowBoarderDimen : 0;
        return disp.getWidth() + border * 2;
    }

    protected int getMaxHeightForLiteWnd() {
        Display disp = getDisplay();
        int border = mPlayerControl.getScreenMode() == 103 ? mLiteWindowBoarderDimen : 0;
        return disp.getHeight() + border * 2;
    }


    /**
     * Computes a size delta for the dispatcher. When too large, videoW * screenH > videoH *
     * screenW means the video is relatively wider than the screen, so width is the limiting axis:
     * screenW 1134 and width 1200 give -66. When too small, the delta is half the shorter limit
     * minus the longer side, e.g. 567 - 500 = 67.
     */
    void putWndToRightSize() {
        if (!mVideoViewInWm && mVideoView == null) {
            return;
        }
        int screenW = getMaxWidthForLiteWnd();
        int screenH = getMaxHeightForLiteWnd();
        int width = mVideoView.getLayoutParams().width;
        int height = mVideoView.getLayoutParams().height;
        int videoW = mPlayerControl.getVideoWidth();
        int videoH = mPlayerControl.getVideoHeight();
        LogUtils.d(LOGTAG, "xxx,width = " + width);
        LogUtils.d(LOGTAG, "xxx,height = " + height);
        LogUtils.d(LOGTAG, "xxx,screenW = " + screenW);
        LogUtils.d(LOGTAG, "xxx,screenH = " + screenH);
        boolean exceedRevert = exceedRevert(width, height, screenW, screenH);
        if (exceedRevert) {
            if (videoW * screenH > videoH * screenW) {
                if (mVideoGestureDispatcher != null) {
                    mVideoGestureDispatcher.revertWndSize(screenW - width);
                }
                LogUtils.d(LOGTAG, "xxx,1=> screenW - width = " + (screenW - width));
            } else {
                if (mVideoGestureDispatcher != null) {
                    mVideoGestureDispatcher.revertWndSize(screenH - height);
                }
                LogUtils.d(LOGTAG, "xxx,2=> screenW - width = " + (screenH - height));
            }
        } else {
            boolean tooSmallRevert = tooSmallRevert(width, height, screenW, screenH);
            if (tooSmallRevert) {
                LogUtils.d(LOGTAG, "xxx,3=> screenW - width = " + (Math.min(screenH, screenW) / 2 - Math.max(width, height)));
                if (mVideoGestureDispatcher != null) {
                    mVideoGestureDispatcher.revertWndSize((Math.min(screenH, screenW) / 2 - Math.max(width, height)));
                }
            }
        }

    }

    /**
     * True when the window's longer side is under half the shorter maximum.
     */
    protected boolean tooSmallRevert(int width, int height, int maxScreenW, int maxScreenH) {
        return Math.max(width, height) < Math.min(maxScreenH, maxScreenW) / 2;
    }

    /**
     * True when either side is larger than its maximum.
     */
    protected boolean exceedRevert(int width, int height, int maxScreenW, int maxScreenH) {
        return width > maxScreenW || height > maxScreenH;
    }

    @Override
    public boolean revertLiteWndSize(int sqrt, int orintation) {
        boolean result = false;
        boolean needRevert = needRevertSize();
        LogUtils.d(LOGTAG, "needRevert = " + needRevert + ",revertLiteWndSize = " + sqrt);
        if (needRevert) {
            zoomLiteWindow(sqrt, orintation);
            result = true;
        } else {
            putWndToRightPostion(false, 0, 0);
        }
        return result;
    }

    @Override
    public void revertLiteWndEnd() {
        putWndToRightPostion(false, 0, 0);
    }

    /**
     * Saves the current video dimensions on every call; the one-off recomputation happens only in
     * modes 103 or 106 while the temporary-size flag is set.
     */
    void updateLiteWindowIfNeed() {
        mVideoWidth = mPlayerControl.getVideoWidth();
        mVideoHeight = mPlayerControl.getVideoHeight();
        int mode = mPlayerControl.getScreenMode();
        if ((mode == 103 || mode == 106) && mIsTmpLiteWindowSize) {
            LogUtils.d(LOGTAG, "updateLiteWindowIfNeed true");
            enterLiteVideoState(true);
            mIsTmpLiteWindowSize = false;
        }
    }

    void revertLiteWndIfNeed() {
        // Zero velocities mean no fling overshoot is added when only the position is corrected.
        int escape = 0;
        if (mPlayerControl.getScreenMode() == 103 || mPlayerControl.getScreenMode() == 106) {
            boolean needRevertSize = needRevertSize();
            if (needRevertSize) {
                putWndToRightSize();
            } else {
                putWndToRightPostion(false, escape, escape);
            }

        }
    }

    /**
     * Swaps the border drawable for a transparent one but keeps the padding, so the content size
     * does not change while the window is being changed.
     */
    public void removeLiteBackGround() {
        if (mVideoView != null) {
            mVideoView.setBackgroundDrawable(TBSResources.getDrawable("video_transparent"));
            mVideoView.setPadding(mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
        }
    }

    /**
     * Grows the display by half the window size on each side, truncating; e.g. display
     * (0,0,1080,1848) and window 600x351 give (-300,-175,1380,2023).
     */
    public Rect getMaxMoveRect(Rect displayRect, Rect liteWndRect) {
        Rect outsideDisplayRect = new Rect(displayRect);
        int widthW_2 = (liteWndRect.right - liteWndRect.left);
        int heightH_2 = (liteWndRect.bottom - liteWndRect.top);
        double outSideRateW = X_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN * widthW_2;
        double outSideRateH = Y_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN * heightH_2;
        outsideDisplayRect.left -= (int) outSideRateW;
        outsideDisplayRect.top -= (int) outSideRateH;
        outsideDisplayRect.right += (int) outSideRateW;
        outsideDisplayRect.bottom += (int) outSideRateH;
        return outsideDisplayRect;
    }

    /**
     * With autoAjust the display is grown by 0.4 of the window size per side; without it the
     * display rect is returned unchanged, so the window must fit fully inside.
     */
    public Rect getMaxDisplayRect(Rect displayRect, Rect liteWndRect, boolean autoAjust) {
        Rect outsideDisplayRect = new Rect(displayRect);
        int widthW_2 = (liteWndRect.right - liteWndRect.left);
        int heightH_2 = (liteWndRect.bottom - liteWndRect.top);
        double outSideRateW = 0;
        double outSideRateH = 0;
        if (autoAjust) {
            outSideRateW = X_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN * widthW_2;
            outSideRateH = Y_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN * heightH_2;
        }
        outsideDisplayRect.left -= (int) outSideRateW;
        outsideDisplayRect.top -= (int) outSideRateH;
        outsideDisplayRect.right += (int) outSideRateW;
        outsideDisplayRect.bottom += (int) outSideRateH;
        return outsideDisplayRect;
    }

    @Override
    public void moveLiteWndEnd(boolean slideInAnimate, int xVelocity, int yVelocity) {
        if (mVideoView != null) {
            putWndToRightPostion(slideInAnimate, xVelocity, yVelocity);
        }

    }


    /**
     * Computes the vector that brings the window back inside its resting area. A zero vector means
     * it already fits, so the background and controls are restored right away; otherwise the
     * dispatcher is asked to move the window.
     */
    void putWndToRightPostion(boolean slideInAnimate, int xVelocity, int yVelocity) {
        if (mVideoView == null) {
            return;
        }
        mAutoAjust = !slideInAnimate;
        Rect displayRect = getDisplayRect();
        Rect liteWndRect = getLiteWndRect();
        Rectangle outsideRect = calculateGoingInsideVector(displayRect, liteWndRect, slideInAnimate);
        float x = outsideRect.x;
        float y = outsideRect.y;
        boolean fakeHitWndTopSides = false;
        if (x == 0. && y == 0.) {
            restoreViewAfterChangeWnd();
        } else {
            float fakeRate = 1;
            // Without slide-in, an axis needing no correction but carrying velocity gets a fake
            // overshoot in the velocity direction; e.g. width 600 and xVelocity -700 give rate 1/4
            // and x = -150. The flag tells the dispatcher the move is a fake edge hit.
            if (!slideInAnimate) {
                if (x == 0) {
                    int xExceed = Math.abs(xVelocity);
                    fakeRate = getFakeHiteRate(xExceed);
                    if (xExceed > 0) {
                        if (xVelocity > 0) {
                            x = (float) liteWndRect.width() * fakeRate;

                        } else {
                            x = -1 * (float) liteWndRect.width() * fakeRate;
                        }
                        fakeHitWndTopSides = true;
                    }

                }
                if (y == 0) {
                    int yExceed = Math.abs(yVelocity);
                    if (yExceed > 0) {
                        fakeRate = getFakeHiteRate(yExceed);
                        if (yVelocity > 0) {
                            y = (float) liteWndRect.height() * fakeRate;
                        } else {
                            y = -1 * (float) liteWndRect.height() * fakeRate;
                        }
                        fakeHitWndTopSides = true;
                    }

                }
            }
            if (mVideoView != null && mVideoGestureDispatcher != null) {
                // Mode 106 passes the on-screen location shifted up by the status bar, matching
                // getLiteWndRect; other modes pass the window params position.
                if (mPlayerControl.getScreenMode() == 106) {
                    int[] location = new int[2];
                    mVideoView.getLocationOnScreen(location);
                    location[1] -= getStatusBarHeight();
                    mVideoGestureDispatcher.revertWndPostion(fakeHitWndTopSides, location[0], location[1], (int) x, (int) y);
                } else {
                    mVideoGestureDispatcher.revertWndPostion(fakeHitWndTopSides, mWmParams.x, mWmParams.y, (int) x, (int) y);
                }
            }
        }
    }

    @Override
    public void restoreViewAfterChangeWnd() {
        if (mPlayerControl.getScreenMode() == 103) {
            setLiteBackgound();
        }
        if (mVideoGestureDispatcher != null) {
            mVideoGestureDispatcher.restoreControlView();
        }
    }

    /**
     * Skipped while a crossing-player switch is pending, so the border look set for that switch is
     * kept.
     */
    private void setLiteBackgound() {
        if (mVideoView != null && !mPlayerControl.isCrossingPlayerPending()) {
            mVideoView.setBackgroundDrawable(TBSResources.getDrawable("video_small_window_bg"));
            mVideoView.setPadding(mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
        }
    }

    /**
     * Maps velocity magnitude to a fraction of the window size: below 300 gives 1/8, below 600
     * gives 1/6, below 1000 gives 1/4, below 2000 gives 1/2, otherwise 2/3; e.g. 700 gives 1/4.
     */
    private float getFakeHiteRate(int xExceed) {
        float fakeRate;
        if (xExceed < 300) {
            fakeRate = 1 / 8f;
        } else if (xExceed < 600) {
            fakeRate = 1 / 6f;
        } else if (xExceed < 1000) {
            fakeRate = 1 / 4f;
        } else if (xExceed < 2000) {
            fakeRate = 1 / 2f;
        } else {
            fakeRate = 2 / 3f;
        }
        return fakeRate;
    }

    /**
     * If the window is not inside the allowed rect, the union of both is taken, and each allowed
     * corner minus the matching union corner gives a vector; the longest is returned, and ties
     * keep the earlier corner. Example: allowed left -240 with the window at left -400, top 500,
     * size 600x350: the left corners give (160,0), moving the window right until its left edge is
     * at -240.
     */
    private Rectangle calculateGoingInsideVector(Rect displayRect, Rect liteWndRect, boolean slideInAnimate) {
        LogUtils.d(LOGTAG, "calculateGoingInsideVector liteWndRect.left = " + liteWndRect.left + ",liteWndRect.top = " + liteWndRect.top);
        Rect outsideDisplayRect = getMaxDisplayRect(displayRect, liteWndRect, slideInAnimate);
        LogUtils.d(LOGTAG, "yangl,outsideDisplayRect.left = " + outsideDisplayRect.left);
        LogUtils.d(LOGTAG, "yangl,outsideDisplayRect.top = " + outsideDisplayRect.top);
        LogUtils.d(LOGTAG, "yangl,outsideDisplayRect.right = " + outsideDisplayRect.right);
        LogUtils.d(LOGTAG, "yangl,outsideDisplayRect.bottom = " + outsideDisplayRect.bottom);
        Rectangle rectangle = new Rectangle(0, 0);
        if (!outsideDisplayRect.contains(liteWndRect)) {
            Rect uninDisplayRect = new Rect(outsideDisplayRect);
            uninDisplayRect.union(liteWndRect);
            LogUtils.d(LOGTAG, "yangl,uninDisplayRect.left = " + uninDisplayRect.left);
            LogUtils.d(LOGTAG, "yangl,uninDisplayRect.top = " + uninDisplayRect.top);
            LogUtils.d(LOGTAG, "yangl,uninDisplayRect.right = " + uninDisplayRect.right);
            LogUtils.d(LOGTAG, "yangl,uninDisplayRect.bottom = " + uninDisplayRect.bottom);

            Point p1 = new Point(outsideDisplayRect.left, outsideDisplayRect.top);
            Point p2 = new Point(outsideDisplayRect.right, outsideDisplayRect.top);
            Point p3 = new Point(outsideDisplayRect.right, outsideDisplayRect.bottom);
            Point p4 = new Point(outsideDisplayRect.left, outsideDisplayRect.bottom);
            Point p5 = new Point(uninDisplayRect.left, uninDisplayRect.top);
            Point p6 = new Point(uninDisplayRect.right, uninDisplayRect.top);
            Point p7 = new Point(uninDisplayRect.right, uninDisplayRect.bottom);
            Point p8 = new Point(uninDisplayRect.left, uninDisplayRect.bottom);

            Rectangle[] edge = new Rectangle[] { new Rectangle(p1, p5), new Rectangle(p2, p6), new Rectangle(p3, p7),
                    new Rectangle(p4, p8) };
            rectangle = edge[0];
            for (int i = 1; i < edge.length; i++) {
                if (rectangle.getLength() < edge[i].getLength()) {
                    rectangle = edge[i];
                }
            }
        }
        LogUtils.d(LOGTAG, "calculateGoingInsideVector outside x= " + rectangle.x + ",y=" + rectangle.y + ",length = " + rectangle.getLength());
        return rectangle;
    }

    /**
     * With a ViewGroup parent, the parent's global visible rect is the bounds; otherwise it is the
     * display minus the status bar, grown by the border in mode 103, e.g. 1080x1920, 72 px bar and
     * 27 px border give (-27,-27,1107,1875).
     */
    private Rect getDisplayRect() {
        Rect displayRect;
        if (mVideoView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) mVideoView.getParent();
            displayRect = new Rect();
            parent.getGlobalVisibleRect(displayRect);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getDisplay().getMetrics(dm);
            LogUtils.d(LOGTAG, "getDisplayRect 　widthPixels　= " + dm.widthPixels);
            LogUtils.d(LOGTAG, "getDisplayRect 　heightPixels　= " + dm.heightPixels);
            int extendScreen4Boarder = 0;
            if (mPlayerControl.getScreenMode() == 103) {
                extendScreen4Boarder = mLiteWindowBoarderDimen;
            }
            displayRect = new Rect(-extendScreen4Boarder, -extendScreen4Boarder, dm.widthPixels + extendScreen4Boarder,
                    dm.heightPixels - getStatusBarHeight() + extendScreen4Boarder);
        }
        return displayRect;
    }

    /**
     * Mode 106 measures the view on screen, shifting it up by the status bar so it matches
     * getDisplayRect; other modes use the window params.
     */
    private Rect getLiteWndRect() {
        Rect liteWndRect;
        if (mPlayerControl.getScreenMode() == 106) {
            int[] location = new int[2];
            mVideoView.getLocationOnScreen(location);
            location[1] -= getStatusBarHeight();
            liteWndRect = new Rect(location[0], location[1], location[0] + mVideoView.getWidth(), location[1]
                    + mVideoView.getHeight());
        } else {
            int posX = mWmParams.x;
            int posY = mWmParams.y;
            int width = mWmParams.width;
            int height = mWmParams.height;
            liteWndRect = new Rect(posX, posY, posX + width, posY + height);
        }
        return liteWndRect;
    }

    private int getStatusBarHeight() {
        return VideoGestureDispatcher.getStatusBarHeight(mPlayerControl.getActivity());
    }

    /**
     * Copies the live position and size so enterLiteVideoState(false) can restore them later.
     */
    public void saveLastLiteWndParams() {
        mLastLiteWmParams.x = mWmParams.x;
        mLastLiteWmParams.y = mWmParams.y;
        mLastLiteWmParams.width = mWmParams.width;
        mLastLiteWmParams.height = mWmParams.height;
    }
    public void setVideoView(View videoView) {
        mVideoView = videoView;
    }
    public void resetLiteWndParams() {
    }
    /**
     * Seeds the cache only when nothing is cached, so geometry already adjusted by the user wins.
     */
    public void initLiteWndParams(int liteWndPosX, int liteWndPosY, int liteWndWidth, int liteWndHeight) {
        if (!isLastLiteWmParamsCached()) {
            mLastLiteWmParams.x = liteWndPosX;
            mLastLiteWmParams.y = liteWndPosY;
            mLastLiteWmParams.width = liteWndWidth;
            mLastLiteWmParams.height = liteWndHeight;
        }
    }
    /**
     * True only if the context's window service is the same instance used for the activity-window
     * mount, or the context is an Activity whose decor view is the mounted container; it is false
     * when unmounted or mounted only in the application window manager, and any exception also
     * gives false.
     */
    public boolean isVideoActivity(Context context) {
        boolean result = true;
        if (mVideoViewInAtivityWm) {
            if (context.getSystemService(Context.WINDOW_SERVICE) != mActivityWindowManager) {
                result = false;
            }
        } else if (mVideoViewInDecorView) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                try {
                    if (getMountedDecorView() != activity.getWindow().getDecorView()) {
                        result = false;
                    }
                } catch (Exception e) {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void changeLiteWndBegin() {
        if (mPlayerControl.getScreenMode() == 103) {
            removeLiteBackGround();
        }
    }
}
