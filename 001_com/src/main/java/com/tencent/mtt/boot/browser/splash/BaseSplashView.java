/*
 * Provides the base full-screen splash overlay, which swallows every touch and fires a one-time
 * "shown" callback on its first draw. Whichever of draw or dispatchDraw runs first sets started
 * and drawn and calls onFirstDraw. onFirstDraw records startTime and notifies the listener. The
 * dispatchDraw path also checks the view size against a fixed reference region and reports a
 * statistics event when that check comes back negative. finish drops the splash bitmap and logs
 * how long the splash was up, and fadeOutAndRemove fades out and detaches overlayImage.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.operation.OperationImageDrawer;

import java.util.HashMap;

public abstract class BaseSplashView extends FrameLayout {
    SplashData splashData = null;

    /**
     * Set by the first draw pass so onFirstDraw runs once per view; nothing here resets it.
     */
    boolean started = false;
    ImageView overlayImage = null;
    /**
     * Blocks a second fade while one is running; it is cleared only after the overlay has been
     * removed.
     */
    boolean fadingOut = false;
    boolean drawn = false;
    SplashViewListener listener = null;
    /**
     * Millisecond timestamp of the first draw; finish subtracts it to log the display time.
     */
    long startTime = 0L;

    public BaseSplashView(Context context) {
        super(context);
    }

    public void setSplashData(SplashData data) {
        splashData = data;
    }

    public void setListener(SplashViewListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps events from reaching views behind the splash.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any throwable from child drawing is swallowed, so the first-draw logic below still runs.
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable e) {
        }

        if (started) {
            return;
        }

        started = true;
        drawn = true;
        onFirstDraw();
        final float w = getWidth();
        final float h = getHeight();
        // For a 1080x1920 view, wM57 is 1080 and hM57 is 1920.
        final float wM57 = Math.min(w, h);
        final float hM57 = Math.max(wM57, h);

        OperationImageDrawer.ImageParams imageParams = new OperationImageDrawer.ImageParams();
        imageParams.areaX = 344.0F;
        imageParams.areaY = 116.0F;
        imageParams.areaWidth = 110.0F;
        imageParams.originHeight = 2208.0F;
        imageParams.originWidth = 1242.0F;

        // A negative result sends both dimensions and the result as a statistics event; zero or
        // positive sends nothing.
        final int cmpVal = OperationImageDrawer.compareRegion((int) wM57, (int) hM57, imageParams);
        if (cmpVal < 0) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "splash_view_80");
            params.put("k1", String.valueOf(wM57));
            params.put("k2", String.valueOf(hM57));
            params.put("k3", String.valueOf(cmpVal));
            StatManager.getInstance().reportEvent("MTT_EVENT_FULL_DATA", params);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (started) {
            return;
        }
        started = true;
        drawn = true;
        onFirstDraw();
    }

    public boolean isDisplayed() {
        // True only after a draw pass has run and the view and its ancestors are visible.
        return drawn && isShown();
    }

    public void onFirstDraw() {
        Log.e("M57Test","M57Test SplashView start:"+System.currentTimeMillis());
        startTime = System.currentTimeMillis();

        // A null listener just skips the notification.
        if (listener != null) {
            listener.onSplashShown(this);
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDetach() {
    }

    public int getSplashType() {
        return splashData != null ? splashData.showType : 0;
    }

    protected void finish() {
        if (splashData != null) {

            // SplashView sets isVideo after sharing and isSkippable after saving the bitmap, so
            // either flag keeps it from being recycled here; the field is cleared either way.
            if (splashData.bitmap != null && !splashData.bitmap.isRecycled() && !splashData.isVideo && !splashData.isSkippable) {
                try {
                    splashData.bitmap.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            splashData.bitmap = null;
        }

        Log.e("M57Test","M57Test SplashView end:"+System.currentTimeMillis());
        Log.e("M57Test","M57Test SplashView finish cost:"+ (System.currentTimeMillis() - startTime));
    }

    public boolean isSpecialMode() {
        // Only mode 6 counts as special.
        return splashData != null && splashData.mode == 6;
    }

    public void fadeOutAndRemove() {
        if (overlayImage == null || fadingOut) {
            return;
        }

        fadingOut = true;

        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setInterpolator(new LinearInterpolator());

        // Fill-after holds the overlay at alpha 0 in the gap between the animation ending and the
        // posted removal.
        alpha.setFillAfter(true);
        alpha.setDuration(300);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The Handler binds to the looper of the thread running onAnimationEnd, so removal
                // runs on a later pass of that loop.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(overlayImage);
                        overlayImage.setImageBitmap(null);

                        if (splashData.backgroundBitmap != null) {
                            // The background bitmap is recycled only when it is a different object
                            // from the main bitmap, which finish handles.
                            if (splashData.backgroundBitmap != splashData.bitmap && !splashData.backgroundBitmap.isRecycled()) {
                                splashData.backgroundBitmap.recycle();

                                splashData.backgroundBitmap = null;
                            }
                        }

                        // With overlayImage null, later calls return early until a new overlay is
                        // set.
                        overlayImage = null;
                        fadingOut = false;
                    }
                });
            }
        });
        overlayImage.startAnimation(alpha);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * onSplashShown is sent from onFirstDraw with this view.
     */
    public interface SplashViewListener {
        void onSplashShown(View view);

        void onSplashHidden(View view);
    }
}
