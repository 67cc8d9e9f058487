package com.tencent.mtt.browser.window.templayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.base.webview.WebViewClientBase;
import com.tencent.mtt.base.webview.WebViewLoadState;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.data.PageInfo;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.sdk.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * A web page of a NewPageFrame: a WebViewProxy whose page, chrome and extension events go to the
 * page's client (the frame) and its business proxy. Engine features that only the X5 core has
 * reach it through getIX5WebView() and do nothing without it.
 */
public class TempLayerWebPage extends QBWebViewWindow implements TempLayerPage, WebPage {
    public WebViewProxy mWebView;
    private final NewPageFrame mPageFrame;
    private BrowserWindow2 mWindowClient;
    private final WebViewLoadState mLoadState = new WebViewLoadState();
    private TempLayerStateListener mStateListener;
    private String mPendingUrl;
    private String mOriginalUrl;
    private Bundle mExtra;
    private HashMap<String, String> mMetaData;
    private boolean mActive = false;
    private boolean mCustomViewDisplaying = false;
    private boolean mSavePassword = true;
    private boolean mEnablePrefetch = false;

    public TempLayerWebPage(Context context, NewPageFrame pageFrame) {
        mWebView = new QBWebView(context);
        mPageFrame = pageFrame;
        mWindowClient = pageFrame;
        mWebView.setWebViewClient(new WebViewClientBase() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewProxy webView, String url) {
                return mWindowClient != null && mWindowClient.shouldOverrideUrlLoading(TempLayerWebPage.this, url, false);
            }

            @Override
            public void onPageStarted(WebViewProxy webView, String url, Bitmap favicon) {
                if (mWindowClient != null) {
                    mWindowClient.onPageStarted(TempLayerWebPage.this, url, favicon, false);
                }
            }

            @Override
            public void onPageFinished(WebViewProxy webView, String url) {
                if (mWindowClient != null) {
                    mWindowClient.onPageFinished(TempLayerWebPage.this, url, false);
                }
            }

            @Override
            public void onReceivedError(WebViewProxy webView, int errorCode, String description, String failingUrl) {
                if (mWindowClient != null) {
                    mWindowClient.onReceivedError(TempLayerWebPage.this, errorCode, description, failingUrl);
                }
            }
        });
        mWebView.setQQBrowserClient(new TempLayerWebClient(this, mWebView, mWindowClient, mLoadState));
        mWebView.setWebChromeClient(new PageChromeClient(this));
        mWebView.setWebChromeClientExtension(new PageExtension(this));
        // A download the page starts goes to its client's business proxy.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                if (mWindowClient != null) {
                    mWindowClient.getBussinessProxy().onDownloadStart(TempLayerWebPage.this, url, userAgent,
                            contentDisposition, mimeType, contentLength);
                }
            }
        });
        mWebView.addDefaultJavaScriptInterface();
        if (pageFrame != null && pageFrame.getBussinessProxy() != null) {
            mStateListener = pageFrame.getBussinessProxy().createStateListener(this, mWebView, mWindowClient);
        }
    }

    public WebViewProxy getWebViewProxy() {
        return mWebView;
    }

    @Override
    public QBWebView getQBWebView() {
        return (QBWebView) mWebView;
    }

    @Override
    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public BrowserWindow2 getWebViewClient() {
        return mWindowClient;
    }

    @Override
    public void setWebViewClient(BrowserWindow2 client) {
        mWindowClient = client;
    }

    /** The view the pager shows. */
    @Override
    public View getContentView() {
        return mWebView;
    }

    /** The view that draws the page. */
    public View getRealView() {
        return mWebView;
    }

    /** The URL the page reports until a load starts. */
    public void setPendingUrl(String url) {
        mPendingUrl = url;
    }

    public void setExtra(Bundle extra) {
        mExtra = extra;
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    public void setMetaData(HashMap<String, String> data) {
        mMetaData = data;
    }

    public HashMap<String, String> getMetaData() {
        return mMetaData;
    }

    public boolean isReady() {
        return mWebView != null && mWebView.getView() != null;
    }

    public boolean isBlankPage() {
        String url = getUrl();
        return TextUtils.isEmpty(url) || "about:blank".equals(url);
    }

    public float[] getScrollXY() {
        View view = mWebView.getView();
        return new float[]{view.getScrollX(), view.getScrollY()};
    }

    public VideoProxyDefault getVideoProxy() {
        IX5WebView x5 = getIX5WebView();
        return x5 != null ? x5.getActiveVideoProxy() : null;
    }

    public boolean isPluginFullScreen() {
        IX5WebView x5 = getIX5WebView();
        return x5 != null && x5.isPluginFullScreen();
    }

    public void doTranslateAction(int actionId) {
        IX5WebView x5 = getIX5WebView();
        if (x5 != null) {
            x5.doTranslateAction(actionId);
        }
    }

    public void updateFullScreenInfo(boolean isInFullScreen, int w, int h, int screenH) {
        mWebView.requestLayout();
    }

    public void dumpDisplayTree() {
    }

    public void setRenderMode(boolean renderOnly) {
    }

    public void setEnableUnderLine(boolean enable) {
    }

    public void reloadX5PageFeature() {
        if (getIX5WebView() != null) {
            reload();
        }
    }

    public void setSharedVideoTime(int time) {
    }

    public void onAppExit() {
        stopLoading();
    }

    public void setWebNightMode() {
        mWebView.switchSkin();
    }

    public void changeWebColor(int webColor) {
        mWebView.setBackgroundColor(webColor);
    }

    public void doSkinChange(String skin) {
        mWebView.switchSkin();
    }

    public void showCopySelect() {
        mWebView.showSelection();
    }

    public void quitCopySelect() {
        mWebView.exitSelectionMode();
    }

    public void enterSelectionMode() {
        mWebView.enterSelectionMode(false, 0);
    }

    public void onLowMemory(boolean critical) {
        pruneMemory();
    }

    public boolean isCustomViewDisplaying() {
        return mCustomViewDisplaying;
    }

    /** Kept by the chrome client as the page shows and hides a full-screen custom view. */
    void setCustomViewDisplaying(boolean displaying) {
        mCustomViewDisplaying = displaying;
    }

    /** Takes the user agent the config service now gives (the setting changed). */
    public void updateUserAgent() {
        IConfigService config = QBContext.getInstance().getService(IConfigService.class);
        if (config != null) {
            mWebView.getSettings().setUserAgentString(config.getUAString());
        }
    }

    public void setSavePassword(boolean save) {
        mSavePassword = save;
    }

    public void setEnablePrefetch(boolean enable) {
        mEnablePrefetch = enable;
    }

    public boolean canPrefetchForward() {
        return mEnablePrefetch && canGoForward();
    }

    public void setQProxyEnabled(boolean enable) {
    }

    public void setImageQuality(int quality) {
        mWebView.getSettings().setImageQuality(quality);
    }

    public void setAutoRemoveAdsEnabled(boolean enable) {
    }

    public void loadData(String data, String mimeType, String encoding) {
        mPendingUrl = null;
        mWebView.loadData(data, mimeType, encoding);
    }

    /** The frame passes on the progress it got from this page; the page shows none of its own. */
    public void onProgressChanged(int progress) {
    }

    /** Hands this page's view to the engine's new-window request. */
    public void handleOpenNewWindow(Message resultMsg) {
        if (resultMsg != null && resultMsg.obj instanceof WebView.WebViewTransport) {
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(mWebView.getSysWebView());
            resultMsg.sendToTarget();
        }
    }

    public void onFontSizeChanged(boolean byUser, int size, int defaultSize) {
        mWebView.setFontSize(byUser, size, defaultSize);
    }

    public void pauseActiveDomObject() {
        mWebView.getSysWebView().pauseTimers();
    }

    public void resumeActiveDomObject() {
        mWebView.getSysWebView().resumeTimers();
    }

    public boolean capturePageToFile(Bitmap.Config config, String path, boolean full, int width, int height) {
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(path)) {
            return false;
        }
        Bitmap bitmap = full ? snapshotWholePageUsingBitmap(width, height, RespectMode.RESPECT_WIDTH, 0)
                : Bitmap.createBitmap(width, height, config);
        if (!full) {
            snapshotVisibleUsingBitmap(bitmap, RespectMode.RESPECT_WIDTH, 0);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            bitmap.recycle();
        }
    }

    public void onMobilePublishingSettingChanged() {
        reload();
    }

    public boolean removeHistoryItemByUrl(String url) {
        return false;
    }

    @Override
    public void actionHome(byte b) {
    }

    @Override
    public boolean can(int i) {
        return false;
    }

    @Override
    public boolean canHandleUrl(String url) {
        return QBUrlUtils.isWebUrl(url);
    }

    @Override
    public void clearBackForwardListFromCur() {
        mWebView.getSysWebView().clearHistory();
    }

    @Override
    public IX5WebView getIX5WebView() {
        return mWebView.getX5WebView();
    }

    @Override
    public LaunchMode getInstType() {
        return LaunchMode.DEFAULT_MULTI;
    }

    /** The frame that shows the page (its business proxy identifies the page). */
    @Override
    public NewPageFrame getPageView() {
        return mPageFrame;
    }

    @Override
    public void setFindListener(final WebViewProxy.FindListener listener) {
        mWebView.getSysWebView().setFindListener(listener == null ? null : new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatch, int matchCount, boolean isDoneCounting) {
                listener.onFindResultReceived(activeMatch, matchCount, isDoneCounting);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public int findAll(String text) {
        return mWebView.getSysWebView().findAll(text);
    }

    @Override
    public void findNext(boolean forward) {
        mWebView.getSysWebView().findNext(forward);
    }

    @Override
    public void clearMatches() {
        mWebView.getSysWebView().clearMatches();
    }

    @Override
    public String getRestoreUrl() {
        return getUrl();
    }

    @Override
    public PageInfo getShareBundle() {
        return new PageInfo().setUrl(getUrl()).setTitle(getPageTitle());
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public boolean isPage(PageKind pageKind) {
        return pageKind == PageKind.HTML;
    }

    @Override
    public boolean isSelectMode() {
        return mWebView.isSelectionMode();
    }

    @Override
    public void onImageLoadConfigChanged() {
        IImgLoadService service = QBContext.getInstance().getService(IImgLoadService.class);
        if (service != null) {
            mWebView.getSettings().setImageLoadOption(service.getImageLoadOption());
            mWebView.getSettings().setImageDisplayOption(service.getImageDisplayOption());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return mWebView.getSysWebView().onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return mWebView.getSysWebView().onKeyUp(keyCode, keyEvent);
    }

    @Override
    public void onSkinChanged() {
        mWebView.switchSkin();
    }

    @Override
    public void onTrimMemory(int level) {
        pruneMemory();
    }

    @Override
    public void onWebColorChanged() {
        mWebView.invalidate();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return mWebView.getSysWebView().pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return mWebView.getSysWebView().pageUp(top);
    }

    @Override
    public void pauseAudio() {
        mWebView.getSysWebView().onPause();
    }

    @Override
    public void playAudio() {
        mWebView.getSysWebView().onResume();
    }

    @Override
    public void pruneMemory() {
        mWebView.getSysWebView().clearCache(false);
    }

    @Override
    public void refreshSkin() {
        mWebView.switchSkin();
    }

    @Override
    public void removeSelectionView() {
        mWebView.exitSelectionMode();
    }

    @Override
    public void restoreState(String url, Bundle extra) {
        mExtra = extra;
        // A page saved without a URL (as a window's stack stores it) is the engine's own state.
        if (url == null && extra != null) {
            mWebView.getSysWebView().restoreState(extra);
        } else {
            loadUrl(url);
        }
    }

    @Override
    public Picture snapshotVisible(int width, int height, RespectMode mode, int flags) {
        Picture picture = new Picture();
        drawScaled(picture.beginRecording(width, height), width, height, mode);
        picture.endRecording();
        return picture;
    }

    @Override
    public Bitmap snapshotVisibleUsingBitmap(int width, int height, RespectMode mode, int flags) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        snapshotVisibleUsingBitmap(bitmap, mode, flags);
        return bitmap;
    }

    @Override
    public void snapshotVisibleUsingBitmap(Bitmap bitmap, RespectMode mode, int flags) {
        drawScaled(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight(), mode);
    }

    /** Captures the visible page, then runs done (if any) on the page's thread. */
    public void snapshotVisibleUsingBitmap(Bitmap bitmap, RespectMode mode, int flags, Runnable done) {
        snapshotVisibleUsingBitmap(bitmap, mode, flags);
        if (done != null) {
            mWebView.post(done);
        }
    }

    @Override
    public Picture snapshotWholePage(int width, int height, RespectMode mode, int flags) {
        return snapshotVisible(width, height, mode, flags);
    }

    @Override
    public Bitmap snapshotWholePageUsingBitmap(int width, int height, RespectMode mode, int flags) {
        return snapshotVisibleUsingBitmap(width, height, mode, flags);
    }

    /** Draws the visible page into a width x height canvas, scaled as mode says. */
    private void drawScaled(Canvas canvas, int width, int height, RespectMode mode) {
        int w = mWebView.getWidth();
        int h = mWebView.getHeight();
        if (w > 0 && h > 0) {
            float sx = (float) width / w;
            float sy = (float) height / h;
            if (mode == RespectMode.RESPECT_WIDTH) {
                sy = sx;
            } else if (mode == RespectMode.RESPECT_HEIGHT) {
                sx = sy;
            }
            canvas.scale(sx, sy);
        }
        mWebView.snapshotVisible(canvas, false, true, false, false);
    }

    @Override
    public void active() {
        mActive = true;
        mWebView.active();
        if (mStateListener != null) {
            mStateListener.setActive(true);
        }
    }

    @Override
    public void deactive() {
        mActive = false;
        mWebView.deactive();
        if (mStateListener != null) {
            mStateListener.setActive(false);
        }
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void preActive() {
    }

    @Override
    public void preDeactive() {
    }

    @Override
    public void onStart() {
        if (mStateListener != null) {
            mStateListener.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mStateListener != null) {
            mStateListener.onStop();
        }
    }

    @Override
    public void back(boolean useAnim) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    public void forward() {
        if (mWebView.canGoForward()) {
            mWebView.getSysWebView().goForward();
        }
    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    @Override
    public void destroy() {
        mWindowClient = null;
        mWebView.destroy();
    }

    @Override
    public String getPageTitle() {
        return mWebView.getTitle();
    }

    @Override
    public String getUrl() {
        return mPendingUrl != null ? mPendingUrl : mWebView.getUrl();
    }

    @Override
    public void loadUrl(String url) {
        mPendingUrl = null;
        if (mOriginalUrl == null) {
            mOriginalUrl = url;
        }
        mWebView.loadUrl(url);
        if (mWindowClient != null) {
            mWindowClient.getBussinessProxy().onPageLoadUrl(this, url, true);
        }
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }
}
