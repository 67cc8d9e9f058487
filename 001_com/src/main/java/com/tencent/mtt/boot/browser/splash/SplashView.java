/*
 * Draws a splash bitmap across the view, runs a per-second countdown on a labelled button, and
 * routes clicks and touches on its child controls by view id. On first draw the countdown starts
 * unless the data's mode is 8. A main-looper Handler re-posts UpdateTimerRunnable, which takes
 * real elapsed time off leftShowMillis, and onPause and onResume freeze and restart that loop.
 * Clicks open URLs, save or share the image, or skip, and most branches ask the shared splash view
 * manager to remove the splash with an animation. A press away from the controls pauses that
 * manager's delayed removal, and lifting reschedules it.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.operation.OperationImageDrawer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.io.File;

public class SplashView extends BaseSplashView implements View.OnClickListener, View.OnTouchListener {
    Paint paint = new Paint();
    /**
     * Scale-and-translate matrix recomputed by configureBounds whenever the data or the layout
     * changes.
     */
    Matrix imageMatrix = new Matrix();
    SplashTextButton countdownView = null;
    SplashTextButton auxViewOne = null;
    SplashTextButton auxViewTwo = null;
    SplashTextButton auxViewThree = null;
    QBTextView textView = null;

    /**
     * Time of the last accepted click; clicks within 300 ms of it are dropped.
     */
    long lastClickTime = 0;
    /**
     * Set when a bitmap save starts and never cleared, so the bitmap branch of saveToGallery runs
     * at most once per view.
     */
    boolean imageSaving = false;

    private int screenWidth, screenHeight;
    Handler mHandler = null;
    /**
     * Time of the latest countdown update; each tick takes off the real gap since it, so late
     * Handler posts don't make the count drift.
     */
    long lastTickTime = 0;
    OperationImageDrawer.ImageParams imageParams;

    public SplashView(Context context) {
        super(context);

        // Touches on the splash body go through onTouch, where any id outside the control set
        // pauses delayed removal.
        setOnTouchListener(this);

        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
    }

    @Override
    public void onFirstDraw() {

        // The timer is started before super notifies the listener; startTimer also returns unless
        // countdownView exists and is VISIBLE.
        if (splashData != null && splashData.mode != 8) {
            startTimer();
        }
        super.onFirstDraw();
    }

    public void startTimer() {
        if (countdownView == null || countdownView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The Handler and runnable are created lazily and reused, so removeCallbacks in onPause
        // and onResume targets the same instance.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mUpdateTimerRunnable == null) {
            mUpdateTimerRunnable = new UpdateTimerRunnable();
        }
        LogUtils.d("SplashView", "SplashViewTimer mHandler.postDelayed(mUpdateTimerRunnable, 1000);");
        lastTickTime = System.currentTimeMillis();
        // The first tick comes one second after the first draw; if leftShowMillis is still 0, that
        // tick goes negative and the button shows only the subtitle with no further ticks.
        mHandler.postDelayed(mUpdateTimerRunnable, 1000);
    }

    @Override
    public void onPause() {
        // Acts only once the timer exists: it brings the count up to date as a tick would, then
        // cancels the pending tick so the remaining time is frozen.
        if (mUpdateTimerRunnable != null) {
            LogUtils.d("SplashView", "SplashViewTimer mHandler.pendingTimer(mUpdateTimerRunnable, 1000);");
            long ti = System.currentTimeMillis();
            long delta = ti - lastTickTime;
            lastTickTime = ti;
            leftShowMillis -= delta;

            // Integer division truncates: 2999 ms left shows 2, and anything under 1000 ms shows
            // only the subtitle.
            long leftShowSecond = leftShowMillis / 1000;

            LogUtils.d("SplashView", "UpdateTimerRunnable  mShowSecond leftShowSecond= " + leftShowSecond);

            if (leftShowSecond > 0) {
                countdownView.setText(leftShowSecond + " " + splashData.subtitle);
                LogUtils.d("SplashView", "UpdateTimerRunnable leftShowSecond= " + leftShowSecond);
                countdownView.postInvalidate();
            } else {
                countdownView.setText(splashData.subtitle);
                countdownView.postInvalidate();
            }

            mHandler.removeCallbacks(mUpdateTimerRunnable);
        }
    }

    @Override
    public void onResume() {
        if (mUpdateTimerRunnable != null) {
            // Resetting lastTickTime leaves the paused span out of the count; removing first
            // avoids two pending ticks, and the next tick comes after 500 ms, then every 1000 ms.
            lastTickTime = System.currentTimeMillis();
            mHandler.removeCallbacks(mUpdateTimerRunnable);
            mHandler.postDelayed(mUpdateTimerRunnable, 500);
        }
    }

    /**
     * One countdown tick. Example: with leftShowMillis at 5000 and a tick 1010 ms after the last,
     * 3990 ms is left and the label reads "3 " plus the subtitle.
     */
    class UpdateTimerRunnable implements Runnable {

        @Override
        public void run() {
            long ti = System.currentTimeMillis();
            long delta = ti - lastTickTime;
            lastTickTime = ti;
            leftShowMillis -= delta;

            long leftShowSecond = leftShowMillis / 1000;

            LogUtils.d("SplashView", "UpdateTimerRunnable  mShowSecond leftShowSecond= " + leftShowSecond);

            if (leftShowSecond > 0) {
                countdownView.setText(leftShowSecond + " " + splashData.subtitle);
                LogUtils.d("SplashView", "UpdateTimerRunnable leftShowSecond= " + leftShowSecond);
                countdownView.postInvalidate();
            } else {
                countdownView.setText(splashData.subtitle);
                countdownView.postInvalidate();
            }

            // Once whole seconds reach zero the runnable is not re-posted, so the label stays at
            // the bare subtitle.
            if (leftShowSecond > 0) {
                LogUtils.d("SplashView", "UpdateTimerRunnable postDelayed= " + leftShowSecond);
                mHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Null until startTimer runs; onPause and onResume treat null as no countdown and do nothing.
     */
    UpdateTimerRunnable mUpdateTimerRunnable = null;

    /**
     * Remaining display time in milliseconds, reduced by each tick and by onPause; it can go below
     * zero.
     */
    long leftShowMillis = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // On finger lift, a rich button with action type 1 and a non-empty URL turns the whole
        // splash into a link: it opens the URL, reports the action and removes the splash.
        // splashData is read without a null check, so setSplashData must come before a touch
        // lifts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                SplashData splashData = SplashView.this.splashData;

                if (null != splashData.richButton && splashData.richButton.action.type == 1) {
                    if (!TextUtils.isEmpty(splashData.richButton.url)) {
                        new WindowRequest(splashData.richButton.url).setOpenType(1).setFromWhere((byte) 0).setExtras((Bundle) null).load();
                        SplashReporter.reportSplashAction(splashData != null ? splashData.showType : 0, 0);
                        SplashReporter.reportScreen(splashData != null ? splashData.showType : 0, SplashReporter.ACTION_CODE_4);

                        SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();
                    }
                }
                break;
            default:
                break;

        }
        // The base class consumes every touch.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bitmap is painted first so child controls draw over it; super also runs
        // BaseSplashView's first-draw logic.
        drawImage(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawImage(Canvas canvas) {
        Bitmap lb = null;
        if (splashData != null) {
            lb = splashData.bitmap;
        }
        if (lb == null || lb.isRecycled())
            return;
        // Params are built once from the first bitmap seen and cached, so a later bitmap keeps the
        // first one's sizes.
        if (imageParams == null) {
            imageParams = new OperationImageDrawer.ImageParams();
            imageParams.originWidth = lb.getWidth();
            imageParams.originHeight = lb.getHeight();
            // Without image info the area fields are left unset.
            if (splashData.splashInfo != null && splashData.splashInfo.imageInfo != null) {
                imageParams.areaWidth = splashData.splashInfo.imageInfo.areaWidth;
                imageParams.areaX = splashData.splashInfo.imageInfo.areaX;
                imageParams.areaY = splashData.splashInfo.imageInfo.areaY;
            }

            imageParams.imageWidth = lb.getWidth();
            imageParams.imageHeight = lb.getHeight();
        }
        OperationImageDrawer.drawImage(SplashView.this, canvas, lb, imageParams);
    }

    /**
     * Picks a uniform scale that covers the view and an offset for the overflow. Example: a
     * 1000x2000 bitmap in a 1080x1920 view gives 1000*1920 < 1080*2000, so scale is 1.08 and the
     * scaled height is 2160. dy is then -120 when centred, -240 when bottom-aligned in mode 2, and
     * 0 if the skip button type is 1.
     */
    private void configureBounds() {

        Bitmap lb = null;
        if (splashData != null) {
            lb = splashData.bitmap;
        }
        if (lb == null || lb.isRecycled())
            return;


        float dx = 0, dy = 0;
        final int srcWidth = lb.getWidth();
        final int srcHeight = lb.getHeight();
        final int dstWidth = getWidth();
        final int dstHeight = getHeight();
        float scale;
        // Cross-multiplying compares aspect ratios without division; a relatively wider bitmap
        // fills the height and is cropped evenly on both sides.
        if (srcWidth * dstHeight > dstWidth * srcHeight) {
            // fit height, center horizontally
            scale = dstHeight / (float) srcHeight;
            dx = (dstWidth - srcWidth * scale) * 0.5f;
        } else {
            scale = dstWidth / (float) srcWidth;
            if (splashData.mode == 2) {
                // align to the bottom unless the skip button type is 1
                if (splashData.skipButton == null || splashData.skipButton.type != 1) {
                    // When the skip button type is 1, dy stays 0, so the top edge is kept and the
                    // overflow is cut from the bottom.
                    dy = dstHeight - srcHeight * scale;
                }
            } else {
                dy = (dstHeight - srcHeight * scale) * 0.5f;
            }
        }

        imageMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero, so -120 becomes -119.
        imageMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        LogUtils.d("SplashView", "configureBounds: [image: " + srcWidth + "x" + srcHeight + "], [area: " + dstWidth
                + "x" + dstHeight + "]");
        LogUtils.d("SplashView",
                "configureBounds: [scale: " + scale + ", dx: " + dx + ", dy: " + dy + "]");
    }

    @Override
    public void setSplashData(SplashData splashData) {
        super.setSplashData(splashData);
        // Recomputed whenever the data changes, and again in onLayout because the view's width and
        // height are 0 before the first layout.
        configureBounds();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureBounds();
    }

    @Override
    protected void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {

        long currentTime = System.currentTimeMillis();
        // Math.abs also drops clicks if the clock steps back by under 300 ms.
        if (Math.abs(currentTime - lastClickTime) < 300) {
            return;
        }
        lastClickTime = currentTime;

        // Clicks made before the browser window shows do nothing, but they still reset the
        // debounce time.
        if (!QBContext.getInstance().getService(IBootService.class).isBrowserWindowShowing()) {
            LogUtils.d("SplashView", ">>> browserwindow is not prepared!!!");
            return;
        }

        int id = v.getId();

        // Ids in [200000, 400000) are controls whose tag may hold a click listener; the splash is
        // removed whether or not one is found.
        if (id - 200000 >= 0 && id - 200000 < 100000
                || id - 300000 >= 0 && id - 300000 < 100000)
        {
            if (v.getTag() instanceof OnClickListener) {
                OnClickListener listener = (OnClickListener) v.getTag();
                listener.onClick(v);
            }
            SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();

        } else if (id == 100004) {
            // A String tag is a URL: recovery through IRecover is cancelled before the URL is
            // loaded; reporting and removal happen even without a tag.
            if (v.getTag() instanceof String) {
                QBContext.getInstance().getService(IRecover.class).cancelRecover();
                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest((String) v.getTag()).setOpenType(1).setFromWhere((byte) 0).setExtras((Bundle) null));
            }

            SplashReporter.reportSplashAction(splashData != null ? splashData.showType : 0, 0);
            SplashReporter.reportScreen(splashData != null ? splashData.showType : 0, SplashReporter.ACTION_CODE_4);
            SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();

        } else if (id == 100001) {
            // Passes templateType to updateMechantSplashSkipTimes, or 0 when there is no data.
            SplashReporter.reportScreen(splashData != null ? splashData.showType : 0, SplashReporter.ACTION_CODE_3);
            SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();
            SplashManagerImpl.updateMechantSplashSkipTimes(splashData != null ? splashData.templateType : 0);

        } else if (id == 100003) {
            // Save and share leave the splash on screen.
            saveToGallery();
        } else if (id == 100002) {
            shareImage();
        } else if (id == 100005) {
            // Reports and loads only with a String tag, but removes the splash in every case.
            if (v.getTag() instanceof String) {
                SplashReporter.reportScreen(splashData != null ? splashData.showType : 0, SplashReporter.ACTION_CODE_20);
                new WindowRequest((String) v.getTag()).setOpenType(1).setFromWhere((byte) 0).setExtras((Bundle) null).load();
            }
            SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listed ids are exempt, but 100005 is not, so pressing it pauses removal like
                // the splash body does.
                if (id - 200000 >= 0 && id - 200000 < 100000
                        || id - 300000 >= 0 && id - 300000 < 100000
                        || id == 100004
                        || id == 100001
                        || id == 100003
                        || id == 100002
                        ) {
                    LogUtils.d("SplashView", "onTouch xxx=" + id + "," + event.getAction());
                    break;
                }
                LogUtils.d("SplashView", "onTouch pendingRemoveSplash=" + id + "," + event.getAction());

                // The flag is set before calling the manager, and on lift it is cleared before
                // rescheduling, so each call sees the new state.
                SplashManager.getInstance().getSplashViewManager().removeDelayCancelled = true;
                SplashManager.getInstance().getSplashViewManager().onTouchPendingRemove();
                break;
            case MotionEvent.ACTION_UP:
                SplashManager.getInstance().getSplashViewManager().removeDelayCancelled = false;
                SplashManager.getInstance().getSplashViewManager().scheduleRemoveDelay();

                break;
            default:
                break;
        }
        // Returning false lets click handling and onTouchEvent still run.
        return false;
    }

    /**
     * Holds off the pending removal, then sends the bitmap as an image-only share whose url and
     * contentUrl are both actionUrl. Setting isVideo afterwards keeps finish from recycling the
     * bitmap now held by the share message.
     */
    private void shareImage() {
        Bitmap bitmap = splashData.bitmap;
        if (bitmap != null) {
            String url = splashData.actionUrl;

            SplashManager.getInstance().getSplashViewManager().onTouchPendingRemove();

            String cUrl = splashData.actionUrl;

            ShareMessage msg = new ShareMessage(1);
            msg.url = url;
            msg.contentUrl = cUrl;
            msg.imageOnly = true;
            msg.bitmap = bitmap;
            msg.shareContentType = 17;

            QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(57, 0, 0, msg, 0L);
            splashData.isVideo = true;

            SplashReporter.reportScreen(splashData != null ? splashData.showType : 0, SplashReporter.ACTION_CODE_6);
        }
    }

    /**
     * Mode 9 copies the file at the templateId path into media dir 3 under its own name; this
     * branch doesn't set imageSaving, so it can repeat.
     */
    private void saveToGallery() {
        if (imageSaving)
            return;

        final SplashData splashData = SplashView.this.splashData;
        if (splashData == null) {
            return;
        }
        if (splashData.mode == 9) {

            File sfile = new File(splashData.templateId);
            File file = new File(QBContext.getInstance().getService(IHostFileServer.class).getMediaDir(3), sfile.getName());
            QBContext.getInstance().getService(IHostFileServer.class).saveFile(splashData.templateId, file.getAbsolutePath(), "视频文件已保存");
        } else {
            if (splashData.bitmap != null) {
                imageSaving = true;
                String fileName = "";
                if (!TextUtils.isEmpty(splashData.title)) {
                    // The same title always gives the same MD5 file name; an empty title falls
                    // back to the current millis.
                    fileName = Md5Utils.getMD5(splashData.title);
                } else {
                    fileName = System.currentTimeMillis() + "";
                }
                // Keeps finish from recycling the bitmap handed to saveImage.
                splashData.isSkippable = true;

                File sfile = new File(QBContext.getInstance().getService(IHostFileServer.class).getMediaDir(2), fileName + ".jpg");
                QBContext.getInstance().getService(IHostFileServer.class).saveImage(sfile, splashData.bitmap, true);

                SplashReporter.reportScreen(splashData != null ? splashData.showType : 0, SplashReporter.ACTION_CODE_5);
            }
        }
    }
}
