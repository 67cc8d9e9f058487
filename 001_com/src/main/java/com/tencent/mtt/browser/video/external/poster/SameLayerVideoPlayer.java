/*
 * Shows a swipeable live-video list full screen over the current activity and manages its
 * lifetime. play builds a WebViewListVideoView, attaches this layout to the activity's decor view
 * with the fullscreen flag set and portrait orientation forced, registers for activity and
 * browser-window events, and hands the view a LiveVideoDataProvider for the page URL. Screen-mode
 * events, back presses, page switches and opened URLs move the player toward lite mode through
 * switchToLite, while a fade-out or a completed edge swipe ends in destroy, which detaches
 * everything and restores the window. The destroyed flag is shared with runnables posted to
 * mainHandler so queued work does nothing after teardown.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowEventListener;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.PlayerEnv;

public class SameLayerVideoPlayer extends QBFrameLayout implements
        ActivityHandler.ActivityStateListener,
        WebViewListVideoView.PlayerCallback,
        WindowEventListener {

    /**
     * Created in play and set to null by destroy, so it is null before play and after teardown;
     * most users check for that.
     */
    protected WebViewListVideoView liveView;

    /**
     * Runnables posted here run on the main thread after the current message finishes, so a switch
     * requested inside a callback happens after that callback returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * destroyed is set once, in destroy, and never cleared. Posted runnables check it so they do
     * not touch a torn-down player.
     */
    protected boolean destroyed, animatingOut;

    /**
     * Drag thresholds depend on screen density and are fixed at construction.
     */
    public SameLayerVideoPlayer(Context context) {
        super(context);
        initThresholds(context);
    }

    /**
     * A null info does nothing. The view is added to this layout before showCustomView attaches
     * the layout, and listeners are registered before the data source is set.
     */
    public void play(H5VideoInfo info) {
        LogUtils.d("LiveVideoListPlayer", "playVideo() called with: info = [" + info + "]");

        if (info == null) {
            return;
        }

        final String url = info.mWebUrl;

        // The view is built on the activity recorded by ActivityHandler rather than on this
        // layout's context.
        liveView = new WebViewListVideoView(ActivityHandler.getInstance().getRecordActivity());
        liveView.setPlayerCallback(this);
        addView(liveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        showCustomView(this);
        registerListeners();

        // The provider's single starting entry comes from info.mWebUrl.
        LiveVideoDataProvider dataSource = new LiveVideoDataProvider(url);
        liveView.setDataSource(dataSource);
    }

    /**
     * Same as destroy, so a second call does nothing.
     */
    public void release() {
        Log.d("LiveVideoListPlayer", "destroy() called with: ");
        destroy();
    }

    /**
     * Returns true only when first entering mode 103. Example: from 102 to 103 with inLiteMode
     * false sets inLiteMode, hides this layout with alpha 0, posts switchToLite and returns true.
     * Another event to 103 while inLiteMode is still set instead posts a restore of alpha and a
     * detach from the decor, and returns false. Leaving 103 for 101 unregisters the listeners;
     * leaving it for 107 reattaches the layout.
     */
    @Override
    public boolean handleVideoEvent(int from, int to) {
        boolean consumed = false;
        Log.d("LiveVideoListPlayer", "onScreenModeChanged() called with: from = [" + from + "], to = [" + to + "]");
        if (from == 103 && to == 101) {
            unregisterListeners();
        }

        if (from == 103 && to == 107) {
            showCustomView(this);
        } else if (to == 103) {
            if (!inLiteMode) {
                inLiteMode = true;
                // Alpha 0 hides the layout at once, while the switch itself waits for the posted
                // runnable.
                setAlpha(0.0f);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            switchToLite();
                        }
                    }
                });
                consumed = true;
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            setAlpha(1.0f);
                            hideCustomView(SameLayerVideoPlayer.this);
                        }
                    }
                });
            }
        }

        return consumed;
    }

    /**
     * Orientation the activity requested before showCustomView forced portrait; hideCustomView
     * puts it back.
     */
    private int savedOrientation;
    /**
     * Set by handleVideoEvent on the first switch to mode 103 and cleared by notifyVideoEvent for
     * any other target mode; switchToLite releases the player only while it is false.
     */
    protected boolean inLiteMode;

    @Override
    public void notifyVideoEvent(int from, int to) {
        Log.d("LiveVideoListPlayer", "onScreenModeChanged() called with: from = [" + from + "], to = [" + to + "]");
        // Only the target mode matters: any event whose destination is not 103 leaves lite mode.
        if (to != 103) {
            inLiteMode = false;
        }
    }

    /**
     * Moves view into the decor only when it is elsewhere, so repeat calls neither set the
     * fullscreen flag again nor overwrite savedOrientation with the portrait value set here.
     */
    private void showCustomView(View view) {
        LogUtils.d("LiveVideoListPlayer", "onShowCustomView() called with: view = [" + view + "]");
        Activity activity = ActivityHandler.getInstance().getRecordActivity();
        ViewGroup decor = null;
        if (activity != null) {
            decor = (ViewGroup)activity.getWindow().getDecorView();
        }

        if (view.getParent() != decor) {
            ViewGroup vGroup = (ViewGroup)view.getParent();
            if (vGroup != null) {
                vGroup.removeView(view);
            }
            decor.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (activity != null) {
                Window wind = activity.getWindow();
                WindowManager.LayoutParams attrs = wind.getAttributes();
                wind.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            Activity recordActivity = getActivity();
            if (recordActivity != null) {
                // Saved before forcing portrait so hideCustomView can restore the earlier
                // orientation.
                savedOrientation = recordActivity.getRequestedOrientation();
                recordActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Acts only while view has a parent; once detached, a second call changes neither the window
     * flags nor the orientation.
     */
    private void hideCustomView(View view) {
        LogUtils.d("LiveVideoListPlayer", "onHideView() called with: view = [" + view + "]");

        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
            parent.removeView(view);
            Activity activity = ActivityHandler.getInstance().getRecordActivity();
            if (activity != null) {
                Window wind = activity.getWindow();
                wind.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(savedOrientation);
            }
        }
    }

    /**
     * Asks liveView to switch to mode 103; if it answers false and lite mode is not already
     * marked, the player is released. On the handleVideoEvent path inLiteMode is already true, so
     * that path never releases here. Does nothing once destroy has nulled liveView.
     */
    protected void switchToLite() {
        LogUtils.d("LiveVideoListPlayer", "switchToLiteMode() called with: ");
        if (liveView != null) {
            final boolean require = liveView.switchScreen(103);
            if (!require && !inLiteMode) {
                release();
            }
        }
    }

    /**
     * Paired with unregisterListeners, which destroy calls and handleVideoEvent calls on a 103 to
     * 101 change.
     */
    private void registerListeners() {
        LogUtils.d("LiveVideoListPlayer", "registerListeners() called with: ");
        ActivityHandler.getInstance().addActivityStateListener(this);
        BrowserWindowManager.getInstance().addListener(this);
    }

    private void unregisterListeners() {
        LogUtils.d("LiveVideoListPlayer", "unregisterListeners() called with: ");
        ActivityHandler.getInstance().removeActivityStateListener(this);
        BrowserWindowManager.getInstance().removeListener(this);
    }

    /**
     * Opens url in a browser window through the framework delegate with open type 1, then moves
     * the player toward lite mode; the URL is always reported as handled.
     */
    @Override
    public boolean interceptUrl(String url) {
        final WindowRequest request = new WindowRequest(url).setOpenType(1).setFromWhere((byte) 0).setExtras((Bundle)null);
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
        switchToLite();
        return true;
    }

    /**
     * No player environment or feature support is supplied; both callbacks return null.
     */
    @Override
    public PlayerEnv getPlayerEnv() {
        return null;
    }

    @Override
    public FeatureSupport getFeatureSupport() {
        return null;
    }

    /**
     * Prefers this layout's own context when it is an Activity, otherwise the activity recorded by
     * ActivityHandler.
     */
    @Override
    public Activity getActivity() {
        return getContext() instanceof Activity ? (Activity)getContext() : ActivityHandler.getInstance().getRecordActivity();
    }

    /**
     * Each call starts the fade-out teardown as a side effect and always answers true.
     */
    @Override
    public boolean isFullScreen() {
        hideWithAnimation();
        return true;
    }

    /**
     * System UI is restored at once; the lite switch is posted so it runs after the back event,
     * and it is skipped if destroy has run in between.
     */
    @Override
    public void onBackPressed() {
        if (liveView != null) {
            liveView.showSystemUi();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    switchToLite();
                }
            }
        });
    }

    /**
     * Opens the URL in a browser window the same way as interceptUrl, then moves toward lite mode.
     */
    @Override
    public void openUrl(String url, boolean isPullUp) {
        final WindowRequest request = new WindowRequest(url).setOpenType(1).setFromWhere((byte) 0).setExtras((Bundle)null);
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
        switchToLite();
    }

    @Override
    public void onPageAdded(PageFrame pageFrame, boolean b) {
        LogUtils.d("LiveVideoListPlayer", "onPageFrameAdded() called with: pageFrame = [" + pageFrame + "], b = [" + b + "]");
    }

    @Override
    public void onPageRemoved(PageFrame pageFrame) {
    }

    /**
     * A change of the active page moves the player toward lite mode.
     */
    @Override
    public void onPageActivated(PageFrame pageFrame) {
        LogUtils.d("LiveVideoListPlayer", "onCurrentPageFrameChanged() called with: pageFrame = [" + pageFrame + "]");
        switchToLite();
    }

    @Override
    public void onActivityState(QbActivityBase qbActivityBase, ActivityHandler.ActivityEvent activityEvent) {
    }

    /**
     * If the view is already detached it is torn down immediately. Otherwise the current frame is
     * overlaid as a still image, liveView fades out over 150 ms, and destroy runs on end or on
     * cancel; destroy ignores repeat calls.
     */
    private void hideWithAnimation() {
        if (getParent() == null) {
            destroy();
            return;
        }
        // The snapshot is added as a child of liveView, so it fades together with it and the last
        // frame stays visible during the fade.
        Bitmap bitmap = liveView.getCurrentBitmap();
        if (bitmap != null) {
            QBImageView imgView = new QBImageView(getContext());
            imgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            liveView.addView(imgView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(liveView, "alpha", 1f, 0f);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                destroy();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                destroy();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
        // Cleared again by destroy when the fade ends or is cancelled.
        animatingOut = true;
    }

    /**
     * Teardown order: listeners are removed first so no window or activity callback reaches a
     * half-destroyed player, liveView leaves this layout, this layout leaves the decor (clearing
     * fullscreen and restoring orientation), and only then is liveView destroyed. The destroyed
     * flag makes every later call return at once.
     */
    public void destroy() {
        Log.d("LiveVideoListPlayer", "destroy() called with: ");
        if (destroyed) {
            return;
        }
        unregisterListeners();
        if (liveView != null) {
            removeView(liveView);
        }
        hideCustomView(this);
        if (liveView != null) {
            liveView.destroy();
        }
        liveView = null;
        destroyed = true;
        animatingOut = false;
    }


    // swipe related
    private void initThresholds(Context context){
        // Converts dp to pixels by density; with density 2.0, maxDragWidth is 800, swipeThreshold
        // 50 and edgeWidth 30 pixels. maxDragWidth is later compared with a velocity in pixels per
        // second, swipeThreshold with the drag distance and edgeWidth with the touch-down x.
        ViewConfiguration vc = ViewConfiguration.get(context);

        float density = context.getResources().getDisplayMetrics().density;
        maxDragWidth = (int) (400 * density);
        swipeThreshold = (int) (25 * density);
        edgeWidth = (int)(15 * density);
    }

    /**
     * Only down, up, move and cancel go through handleTouchEvent, and when it claims an event,
     * children such as liveView never see it. Other action values, including pointer events from
     * extra fingers, always take the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handledEvent;
        int eventAction = ev.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (handleTouchEvent(ev)) {
                    handledEvent = true;
                } else {
                    handledEvent = super.dispatchTouchEvent(ev);
                }
                break;
            default:
                handledEvent = super.dispatchTouchEvent(ev);
                break;
        }

        return handledEvent;
    }

    /**
     * True from an edge touch-down until up, cancel or the end of the settle animation; while
     * true, every routed touch moves liveView.
     */
    private boolean dragging = false;
    /**
     * Non-null while the settle animation runs; during that time handleTouchEvent consumes every
     * touch without acting on it.
     */
    private CancellableAnimator swipeAnimator = null;

    /**
     * Touch-down x of the current drag, truncated to int; isSwipeAllowed measures the drag
     * distance from it.
     */
    private int dragStartX = 0;
    private float lastTouchX = 0;
    /**
     * x change of the last move event; its sign tells isSwipeAllowed which way the finger last
     * moved.
     */
    private float dragDeltaX = 0;
    private int maxDragWidth = 0, swipeThreshold = 0;
    private int edgeWidth = 0;

    /**
     * Obtained at an edge touch-down and recycled on up or cancel, so it is null between drags.
     */
    protected VelocityTracker velocityTracker = null;

    // true: the view slides back into place; false: it slides out and the player is released
    private boolean isSwipeAllowed(float x, float dragDeltaX, float vX) {
        // A last movement to the left always snaps back; otherwise a drag longer than
        // swipeThreshold with speed above maxDragWidth, or a lift-off past half the width, slides
        // out. Example with density 2 and width 1080: a slow release at x 600 is past 540 and
        // slides out, while one at x 300 snaps back unless it was moving faster than 800 pixels
        // per second more than 50 pixels from the start.
        boolean allowSwipe = true;
        if(dragDeltaX < 0){
            allowSwipe = true;
        }else{
            if(Math.abs( x - (float)dragStartX) > (float)swipeThreshold &&
                    Math.abs(vX) > (float)maxDragWidth){
                allowSwipe = false;
            }else{
                int halfW = getWidth()/2;
                int screenX = (int)x;
                if( screenX > halfW ){
                    allowSwipe = false;
                }
            }
        }

        return allowSwipe;
    }

    /**
     * Returns true when the event is consumed: always while swipeAnimator runs, and for every
     * event of an edge drag; otherwise false, so the event is dispatched normally.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        boolean handledEvent = true;
        if (swipeAnimator == null) {
            float x = ev.getX();
            int eventAction = ev.getAction();
            if (eventAction == MotionEvent.ACTION_DOWN) {
                // Only a touch-down within edgeWidth of the left edge starts a drag; other downs
                // leave dragging false and the event passes through.
                if (x < edgeWidth) {
                    int startX = (int)x;
                    dragStartX = startX;
                    lastTouchX = x;
                    dragging = true;
                    // A leftover tracker is reused and cleared so earlier samples do not affect
                    // this drag's velocity.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                }

                if (swipeAnimator != null) {
                    swipeAnimator.cancel();
                    swipeAnimator = null;
                    dragging = true;
                }
            }

            if (dragging) {
                if (liveView != null) {
                    // Translation follows the finger's absolute x rather than the distance moved;
                    // since a drag starts within edgeWidth of the left edge, the two differ by at
                    // most that width.
                    liveView.setTranslationX(x);
                }

                if (eventAction == MotionEvent.ACTION_MOVE) {
                    dragDeltaX = x - lastTouchX;
                    lastTouchX = x;
                    if (velocityTracker != null)
                        velocityTracker.addMovement(ev);
                }

                if (eventAction == MotionEvent.ACTION_UP ||
                        eventAction == MotionEvent.ACTION_CANCEL) {
                    dragging = false;
                    float vX = 0;
                    if (velocityTracker != null) {
                        // Velocity in pixels per second, the unit isSwipeAllowed compares against
                        // maxDragWidth.
                        velocityTracker.computeCurrentVelocity(1000);
                        vX = velocityTracker.getXVelocity();
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    // A cancelled gesture snaps back without animation and starts no
                    // swipeAnimator.
                    if (eventAction == MotionEvent.ACTION_CANCEL) {
                        if (liveView != null) {
                            liveView.setTranslationX(0);
                        }

                    } else {
                        boolean allowSwipe = isSwipeAllowed(x, dragDeltaX, vX);
                        // Duration in ms scales with the distance left, 400 ms for a full width.
                        // With width 1000, snapping back from x 250 gives 100 ms, and sliding out
                        // from x 700 gives (1 - 0.7) * 400 = 120 ms. A lift-off outside 0..width
                        // makes the value negative, and it is clamped to 0.
                        float targetValue = allowSwipe?x/getWidth()*400.0f:(1.0f-x/getWidth())*400.0f;
                        long duration = (long) targetValue;
                        if(duration < 0 ){
                            duration = 0;
                        }

                        // targetValue is reused as the end translation: 0 to settle back, the full
                        // width to slide off screen.
                        targetValue = allowSwipe ? 0 : getWidth();
                        swipeAnimator = CancellableAnimator.createTracked(x, targetValue);
                        swipeAnimator.setDuration(duration);
                        // Tags the outcome, 1 for settle back and 2 for slide out, which
                        // onAnimationEnd reads back with getValue.
                        swipeAnimator.setValue(allowSwipe ? 1 : 2);
                        swipeAnimator.setInterpolator(new DecelerateInterpolator());
                        swipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float value = (Float) valueAnimator.getAnimatedValue();
                                if (liveView != null) {
                                    liveView.setTranslationX(value);
                                }
                            }
                        });
                        swipeAnimator.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Android calls onAnimationEnd after onAnimationCancel on cancel;
                                // when isCancelled reports true, onAnimationCancel has already
                                // reset the view and state.
                                boolean wasCancelled = ((CancellableAnimator) animator).isCancelled();
                                if (!wasCancelled) {
                                    int value = ((CancellableAnimator) animator).getValue();
                                    if (value == 1) {
                                        if (liveView != null) {
                                            liveView.setTranslationX(0);
                                        }
                                    } else {
                                        // Releasing runs destroy, which nulls liveView; the
                                        // update listener checks for that.
                                        release();
                                    }
                                    // Clearing swipeAnimator lets the next touch-down be processed
                                    // again.
                                    swipeAnimator = null;
                                    dragging = false;
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                // A cancelled settle returns the view to its resting position.
                                if (liveView != null) {
                                    liveView.setTranslationX(0);
                                }
                                swipeAnimator = null;
                                dragging = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });

                        swipeAnimator.start();
                    }
                }
            } else {
                handledEvent = false;
            }
        }
        return handledEvent;
    }
}
