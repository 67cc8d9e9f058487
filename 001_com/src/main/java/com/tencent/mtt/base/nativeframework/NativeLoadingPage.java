/*
 * Acts as a WebPage that shows only the page background color, takes no touches or keys, and
 * answers most page calls with no-ops, log lines or fixed values. Its URL is the raw URL given at
 * construction unless loadUrl or restoreState stored a non-empty one. The request supplies extra
 * info and the restore URL, and is told when an animation this view listens to ends or is
 * cancelled. Progress either runs on a progress bar added on demand or, while delegating, is
 * reported to the page frame as page start and finish. Activation and destruction only change
 * flags.
 */
package com.tencent.mtt.base.nativeframework;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.view.loading.progress.ProgressBarView;
import com.tencent.mtt.browser.view.loading.progress.ProgressController;
import com.tencent.mtt.browser.view.loading.progress.ProgressListener;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.ExtraInfoProvider;
import com.tencent.mtt.browser.window.LoadCompleteReporter;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;
import com.tencent.xiafan.R;

public class NativeLoadingPage extends QBFrameLayout implements Animator.AnimatorListener, ProgressListener, ExtraInfoProvider, WebPage {

    /**
     * Source of extra info, the restore URL and the animation callback; every use checks it for
     * null first.
     */
    pendingRequest request;
    String rawUrl;
    /**
     * Set by loadUrl or restoreState; getUrl prefers it over rawUrl when it is not empty.
     */
    String currentUrl;
    boolean destroyed;
    boolean activated;
    BrowserWindow2 webViewClient;
    /**
     * When true, updateProgress reports to page instead of drawing its own bar; it changes only
     * through setDelegating.
     */
    boolean delegating;
    /**
     * Read only when progress starts without delegating; false then skips the bar entirely.
     */
    boolean showProgress;
    /**
     * The bar and its controller are created by updateProgress and both cleared in
     * onProgressFinished, so the next start builds new ones.
     */
    ProgressBarView progressBar;
    ProgressController progressController;
    /**
     * Frame told about start and finish while delegating; while it is null, delegated progress
     * reaches no one.
     */
    PageFrame page;
    LoadCompleteReporter drawReporter = new LoadCompleteReporter();
    boolean animating = false;

    /**
     * Fields are reset before the arguments are stored. delegating starts false, so progress uses
     * the view's own bar until setDelegating(true) is called.
     */
    public NativeLoadingPage(Context context, pendingRequest request, BrowserWindow2 webviewclient, String rawUrl) {
        super(context);
        this.rawUrl = null;
        this.currentUrl = null;
        this.activated = false;
        this.destroyed = false;
        this.page = null;
        this.webViewClient = null;
        this.delegating = false;
        this.showProgress = true;
        this.progressBar = null;
        this.progressController = null;
        this.request = request;
        this.webViewClient = webviewclient;
        this.rawUrl = rawUrl;
        setBackgroundColor(ResourceUtils.getColor(R.color.page_background));
        if (this.delegating) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The reporter is consulted on every draw; its result is not used here.
        if (this.drawReporter.onPageDraw(this, canvas)) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means neither this view nor its children, such as
        // the progress bar, handle any touch; the event stays unconsumed for the parent.
        return false;
    }

    @Override
    public boolean isPage(WebPage.PageKind kind) {
        return false;
    }

    @Override
    public void restoreState(String rawUrl, Bundle state) {
        // Only the URL is restored; the bundle is ignored.
        this.currentUrl = rawUrl;
    }

    @Override
    public void clearBackForwardListFromCur() {
    }

    @Override
    public boolean can(int id) {
        return false;
    }

    public void setDelegating(boolean enable) {
        this.delegating = enable;
    }

    public void setShowProgress(boolean enable) {
        this.showProgress = enable;
    }

    @Override
    public void setWebViewClient(BrowserWindow2 webviewclient) {
        LogUtils.d("NativeLoadingPage", "setWebViewClient...");
        this.webViewClient = webviewclient;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void back(boolean forceToPrevFrame) {
    }

    @Override
    public void forward() {
    }

    @Override
    public void preActive() {
    }

    @Override
    public void preDeactive() {
    }

    @Override
    public boolean isActive() {
        return this.activated;
    }

    @Override
    public void active() {
        LogUtils.d("NativeLoadingPage", "active");
        if (this.delegating) {
        }
        this.activated = true;
    }

    @Override
    public IX5WebView getIX5WebView() {
        return null;
    }

    @Override
    public WindowPage.LaunchMode getInstType() {
        return WindowPage.LaunchMode.DEFAULT_MULTI;
    }

    // When delegating, progress is reported to the page frame instead of the own progress bar
    public void updateProgress(boolean start) {
        if (!this.delegating) {
            // On start with showProgress, the bar is added once as a full-width child (-1 is
            // MATCH_PARENT) with gravity 51, which is Gravity.TOP combined with Gravity.LEFT. The
            // controller is built once with full progress and this view as its listener, then set
            // to state 0. On finish, only an existing controller is moved to state 1; otherwise
            // nothing happens.
            if (start) {
                if (this.showProgress) {
                    if (this.progressBar == null) {
                        this.progressBar = new ProgressBarView(getContext());
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, this.progressBar.getBarHeight());
                        lp.gravity = 51;
                        this.progressBar.setLayoutParams(lp);
                        addView(this.progressBar);
                    }
                    if (this.progressController == null) {
                        this.progressController = new ProgressController();
                        this.progressController.setProgress(100, false);
                        this.progressController.setListener(this);
                        this.progressBar.setController(this.progressController);
                    }
                    this.progressController.attachView(this.progressBar);
                    this.progressController.setState((byte) 0);
                    return;
                }
                return;
            } else if (this.progressController != null) {
                this.progressController.setState((byte) 1);
                return;
            } else {
                return;
            }
        }
        // Delegated reports carry rawUrl rather than getUrl, so a URL stored by loadUrl is not
        // passed on.
        if (this.page != null) {
            if (start) {
                this.page.onPageStarted(this, this.rawUrl, null, true);
            } else {
                this.page.onPageFinished(this, this.rawUrl, true);
            }
        }
    }

    /**
     * Called back by the controller: removes the bar only if it is still this view's child, then
     * drops both references so the next start recreates them.
     */
    @Override
    public void onProgressFinished() {
        if (this.progressBar != null) {
            if (this.progressBar.getParent() == this) {
                removeView(this.progressBar);
            }
            this.progressBar = null;
            this.progressController = null;
        }
    }

    @Override
    public void deactive() {
        LogUtils.d("NativeLoadingPage", "deactive");
        this.activated = false;
    }

    @Override
    public void onStart() {
        LogUtils.d("NativeLoadingPage", "onActivityResume");
    }

    @Override
    public void onStop() {
        LogUtils.d("NativeLoadingPage", "onActivityPause");
    }

    @Override
    public void destroy() {
        LogUtils.d("NativeLoadingPage", "destory");
        // Only marks the page destroyed; the bar, controller and request stay referenced.
        this.destroyed = true;
    }

    @Override
    public String getUrl() {
        // Example: with rawUrl set and loadUrl(""), currentUrl is empty, so rawUrl is returned; a
        // null currentUrl behaves the same.
        if (!TextUtils.isEmpty(this.currentUrl)) {
            return this.currentUrl;
        }
        return this.rawUrl;
    }

    @Override
    public HashMap<String, String> getExtraInfo() {
        if (this.request != null) {
            return this.request.getExtraParams();
        }
        return null;
    }

    @Override
    public View getPageView() {
        return null;
    }

    @Override
    public String getPageTitle() {
        LogUtils.d("NativeLoadingPage", "getPageTitle");
        // The title is simply the current URL.
        return getUrl();
    }

    @Override
    public String getRestoreUrl() {
        // Null when either the URL or the request is missing; otherwise the request maps the URL.
        String url = getUrl();
        if (url != null && this.request != null) {
            return this.request.resolveUrl(url);
        }
        return null;
    }

    @Override
    public void loadUrl(String url) {
        LogUtils.d("NativeLoadingPage", "loadUrl: " + url);
        this.currentUrl = url;
    }

    @Override
    public boolean pageDown(boolean onlyDetect) {
        LogUtils.d("NativeLoadingPage", "pageDown");
        return false;
    }

    @Override
    public boolean pageUp(boolean onlyDetect) {
        LogUtils.d("NativeLoadingPage", "pageUp");
        return false;
    }

    @Override
    public void reload() {
        LogUtils.d("NativeLoadingPage", "reload");
    }

    @Override
    public void stopLoading() {
        LogUtils.d("NativeLoadingPage", "stopLoading");
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public void actionHome(byte grid_index) {
    }

    @Override
    public ShareBundle getShareBundle() {
        LogUtils.d("NativeLoadingPage", "getShareBundle");
        return null;
    }

    @Override
    public void onSkinChanged() {
        LogUtils.d("NativeLoadingPage", "onSkinChanged");
    }

    @Override
    public void refreshSkin() {
        LogUtils.d("NativeLoadingPage", "refreshSkin");
    }

    @Override
    public void onImageLoadConfigChanged() {
        LogUtils.d("NativeLoadingPage", "onImageLoadConfigChanged");
    }

    @Override
    public void onWebColorChanged() {
        LogUtils.d("NativeLoadingPage", "onWebColorChanged");
    }

    @Override
    public void removeSelectionView() {
        LogUtils.d("NativeLoadingPage", "removeSelectionView");
    }

    @Override
    public boolean isSelectMode() {
        LogUtils.d("NativeLoadingPage", "isSelectMode");
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void pruneMemory() {
    }

    @Override
    public Picture snapshotVisible(int width, int height, WebPage.RespectMode mode, int offsetX) {
        LogUtils.d("NativeLoadingPage", "snapshotVisible");
        return null;
    }

    @Override
    public void snapshotVisibleUsingBitmap(Bitmap bmp, WebPage.RespectMode mode, int offsetX) {
    }

    @Override
    public Bitmap snapshotVisibleUsingBitmap(int width, int height, WebPage.RespectMode mode, int offsetX) {
        LogUtils.d("NativeLoadingPage", "snapshotVisibleUsingBitmap");
        return null;
    }

    @Override
    public Picture snapshotWholePage(int width, int height, WebPage.RespectMode mode, int offsetX) {
        LogUtils.d("NativeLoadingPage", "snapshotWholePage");
        return null;
    }

    @Override
    public Bitmap snapshotWholePageUsingBitmap(int width, int height, WebPage.RespectMode mode, int offsetX) {
        LogUtils.d("NativeLoadingPage", "snapshotWholePageUsingBitmap");
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Keys are left unconsumed here and in onKeyUp, so they pass on to other handlers.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void playAudio() {
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // The color is read again after the skin switch, because the constructor set it only once.
        setBackgroundColor(ResourceUtils.getColor(R.color.page_background));
    }

    @Override
    public boolean canHandleUrl(String url) {
        return false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // End and cancel both clear the flag and notify the request, so the request hears of the
        // animation stopping either way.
        this.animating = false;
        if (this.request != null) {
            this.request.onAnimationFinished();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.animating = false;
        if (this.request != null) {
            this.request.onAnimationFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        this.animating = true;
    }
}
