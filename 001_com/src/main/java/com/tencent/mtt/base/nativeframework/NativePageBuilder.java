/*
 * Builds a native page either directly or behind a NativeLoadingPage placeholder. When the client
 * allows it, build() returns the loading page at once and runs prepare() on a background thread;
 * if needsWebCore() is true and the web core is not ready, it first waits for that. The real page
 * is then created on the main thread, or held in mPendingShow until checkStatus() if the loading
 * page is still animating. generatePage() passes the placeholder's client and pending URL to the
 * new page, notifies the listener, and activates the page if the placeholder was active. Otherwise
 * prepare() and createPage() run synchronously on the calling thread.
 */
package com.tencent.mtt.base.nativeframework;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;

import java.util.HashMap;

public abstract class NativePageBuilder implements pendingRequest {

    protected Context mContext = null;
    protected BrowserWindow2 mWebViewClient = null;
    protected String mPageName = null;
    /**
     * Set only on the asynchronous path. generatePage and checkStatus use it without a null check,
     * so they must only run after build() has taken that path.
     */
    protected NativeLoadingPage mLoadingPage = null;
    boolean mAutoActive = false;
    /**
     * Set by the main-thread task when the loading page is animating; checkStatus consumes it
     * once.
     */
    boolean mPendingShow = false;
    NativeFrameParams mListener = null;


    public NativePageBuilder(Context context, BrowserWindow2 webViewClient, String pageName, NativeFrameParams listener) {
        mContext = context;
        mWebViewClient = webViewClient;
        mPageName = pageName;
        mListener = listener;
    }

    public WebPage build() {
        WebPage finalPage = null;

        // The client decides whether a placeholder may be shown, given whether this page needs the
        // web core. With no client, the page is always built synchronously.
        if (mWebViewClient != null && mWebViewClient.getBussinessProxy().canLoadNativePage(needsWebCore())) {
            /** 创建NativeLoadingPage **/
            mLoadingPage = new NativeLoadingPage(mContext, this, mWebViewClient, mPageName);
            mLoadingPage.setDelegating(shouldPrepareAsync());
            mLoadingPage.setShowProgress(isPreloadEnabled());
            // Turns progress on now; generatePage turns it off before creating the real page.
            mLoadingPage.updateProgress(true);

            // Preparation waits for the web core only when this page needs it and it is not ready
            // yet; otherwise it starts at once.
            if (needsWebCore() && !BrowserFeatureHolder.getInstance().isWebCorePrepared()) {
                BrowserFeatureHolder.getInstance().addWebCorePreparedListener(new BrowserFeatureHolder.WebCorePreparedListener() {
                    @Override
                    public void onWebCorePrepared() {
                        prepareInBackground();
                    }
                });
            } else {
                prepareInBackground();
            }
            finalPage = mLoadingPage;
        } else {
            // Synchronous path: prepare and create on the caller's thread, timed for the log.
            LogUtils.startTiming("prepare" + mPageName);
            prepare();
            LogUtils.printCostTime("NativePageBuilder", "prepare " + mPageName, "prepare" + mPageName);
            finalPage = createPage();
        }


        return finalPage;
    }

    /**
     * The default of 0 makes shouldPrepareAsync return false.
     */
    public int getPrepareType() {
        return 0;
    }

    // prepare type: 0 = never asynchronously, 2 = asynchronously only in landscape, others = always asynchronously
    boolean shouldPrepareAsync() {
        // For example, type 2 in portrait gives false, type 2 in landscape gives true, and type 1
        // always gives true.
        int scrPrePare = this.getPrepareType();
        if(scrPrePare == 0) {
            return false;
        } else if(scrPrePare == 2) {
            return ScreenUtils.isLandscape();
        } else {
            return true;
        }
    }
    void prepareInBackground() {
    // prepare on a background thread
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                LogUtils.startTiming("prepare" + mPageName);
                prepare();
                LogUtils.printCostTime("NativePageBuilder", "prepare in thread: " + mPageName, "prepare" + mPageName);

                // create the page on the main thread
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    public void run() {
                        LogUtils.d("NativePageBuilder", "doRun2, mLoadingPage.mIsAnimPlaying: " + mLoadingPage.animating);
                        // Creating the page mid-animation is postponed; checkStatus picks it up
                        // later.
                        if (mLoadingPage.animating) {
                            mPendingShow = true;
                        } else {
                            generatePage();
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the postponed page if one is waiting, and clears the flag first so it is created
     * only once.
     */
    void checkStatus() {
        LogUtils.d("NativePageBuilder", "checkStatus...");
        if(mPendingShow) {
            mPendingShow = false;
            generatePage();
        }
    }

    /**
     * Runs on the main thread, either from the posted task or through checkStatus.
     */
    void generatePage() {
        LogUtils.startTiming("generatePage" + mPageName);
        mLoadingPage.updateProgress(false);
        WebPage newPage = createPage();
        LogUtils.printCostTime("NativePageBuilder", "generatePage " + mPageName, "generatePage" + mPageName);

        // If createPage returns null, nothing else happens and the loading page stays with its
        // progress already off.
        if (newPage != null) {
            if(mLoadingPage.destroyed) {
                // nativePage has been destroyed
                newPage.destroy();
            }  else {
                if (mLoadingPage.webViewClient != null) {
                    newPage.setWebViewClient(mLoadingPage.webViewClient);
                }
                LogUtils.d("NativePageBuilder", "onPagePrepared --- page:" + newPage + "  mLoadingPage.mPendingUrl:" + mLoadingPage.currentUrl);

                // Replays the URL the loading page was asked to load while preparation ran, if
                // there was one.
                if(!TextUtils.isEmpty(mLoadingPage.currentUrl)) {
                    newPage.loadUrl(mLoadingPage.currentUrl);
                }
                if (mListener != null)
                    mListener.onNativePagePrepared(newPage, mLoadingPage);
                // Brings the new page to the same activation state as the placeholder, calling
                // preActive before active.
                if (mLoadingPage.activated) {
                    newPage.preActive();
                    newPage.active();
                }
            }
        }
    }

    /**
     * Called on the main thread on the asynchronous path, and on the caller's thread otherwise.
     */
    protected abstract WebPage createPage();

    /**
     * May run on a background thread on the asynchronous path.
     */
    protected abstract void prepare();

    public HashMap<String, String> getExtraParams() {
        return null;
    }

    /**
     * Affects both the client's canLoadNativePage check and whether preparation waits for the web
     * core.
     */
    protected boolean needsWebCore() {
        return true;
    }

    public String resolveUrl(String url) {
        return url;
    }

    /**
     * Decides whether the loading page shows progress.
     */
    public boolean isPreloadEnabled() {
        return true;
    }
}
