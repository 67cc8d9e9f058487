/*
 * Declares the services a temporary layer's host provides to its pages, web views and window: page
 * creation and bookkeeping, loading and history events, security and permission prompts, media and
 * full-screen requests, layout metrics, and window identity. TempLayerWebClient calls methods with
 * matching names and signatures through a window client's getBussinessProxy(). Through them it
 * reports security levels, title-height changes and direct-mode main resources, and reads the
 * visible and title-bar heights. Permission grants and file choices are handed back through the
 * ValueCallback objects passed in. The interface itself fixes no call order.
 */
package com.tencent.mtt.browser.window.templayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.nativeframework.GroupList;
import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.HomePageOpener;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

import java.util.List;

public interface TempLayerHost
{
	/**
	 * Builds the TempLayerPageInfo, a GroupList pageSource plus an int loadType, for a frame, URL
	 * and extras; historyList is a raw List, so its element type goes unchecked.
	 */
	public TempLayerPageInfo createPageInfo(Context context, PageFrame frame,
			String url, Bundle extras, List historyList);

	public int getPageCount();

	public void stopLoading();

	public void reloadAll();

	public void clearAll();

	public void saveState();

	public void onDestroyHost();

	public void setTitle(String t);

	public void reset();
	
	public String getName();
	public String getTag();
	
	public void onStatusChanged(int mode,String src, String dst);
	
	public void restoreAll();	
	/**
	 * Takes the same Bundle, GroupList and index arguments as storeState.
	 */
	public void restoreState(Bundle onBundle, GroupList onPageGroups, int postition);

	public HomePageOpener getHomePageOpener();	
		
	/**
	 * setMode, setLayoutMode and setPageMode take byte codes, and getModeName turns such a byte
	 * into a name.
	 */
	public void setMode(byte mode);	
	public void setLayoutMode(byte layoutMode);
	public void onRecycle();
	
	
	public boolean shouldOverrideUrl(WebPage page, String url, boolean isRedirect);
	
	public void onDismiss();
	public void pauseMedia();
	public void resumeMedia();
	public void enter();
	public void exit();
	public boolean isActive();
	public String getModeName(byte mode);
	public void refreshSkin();

	public void setFullscreen(boolean isFullScreen);
	public void setNightMode(boolean isNight, boolean animated);
	public void setViewport(int targetPageWidth, int availableHeight);
	public void setOrientation(int newOrientation);
	
	public boolean onTouchBlock(boolean arg2);
	/**
	 * TempLayerWebClient returns this from getTitleHeight, or 0 when it has no window client.
	 */
	public int getTitleBarHeight();
	public int getToolbarHeight();
	void onPageLoadUrl(WebPage webPage, String url, boolean isSecurity);
	void onPageRestored(WebPage page);	
	public void onLocationChanged(String url);
	public void onPageShown(WebPage page);		
	
    void onGeolocationPermissionsShowPrompt(WebViewProxy webView, String origin, GeolocationPermissionsCallback callback);
    /**
     * TempLayerWebClient's checkSecurityLevel passes its web view and its three arguments straight
     * through to a method of this shape.
     */
    void onSecurityCheck(WebViewProxy webView, String checkUrl, String callerUrl, int type);
    void setWebViewVisible(WebViewProxy webView, boolean visible);
    
    void onSecurityAlert(String url, String type, String title, int arg2);

    boolean canRemovePage(WebPage page);
	public void onPageRemoved(WebPage page);
	
	public void onLayoutChanged();

	void onPageCreated(WebPage mWebView);
	void onPageUrlChanged(WebPage mWebView, String url);
	void onPageHistoryChanged(WebPage mWebView);
	void onPageChanged(WebPage page);

	void onFaviconUrl(String iconURL);

	/**
	 * Receives raw response bytes together with their MIME type, charset and a URL hash.
	 */
	void onBytesReceived(String mMime, byte[] datas, String charset, String urlHash);

	void onStatusText(String text);

	void setPageIndex(String couldBeNullUrl, int idx);

	boolean postRunnable(Runnable runnable);

	void onOpenRequest(WindowRequest request, String url, boolean isSecurity);

    void onPageRefreshed(WebPage page);
	public void onPageDestroyed(WebPage page);

	/**
	 * TempLayerWebClient returns this value from getVisbleTitleHeight.
	 */
	public int getVisibleHeight();

	public void onPageLoadFailed(WebPage webPage, int webviewError,
			int couldbeNullError, String description);

	public int[] getSizeOf(Object page);

	void onWebViewCreated(IX5WebView outWV);

	void onWebViewDestroyed(IX5WebView v);

	/**
	 * TempLayerWebClient calls a method with this signature only for non-null levels, and always
	 * with isCached false.
	 */
	void onSecurityLevelChanged(SecurityLevelBase secLevel, boolean isCached);	
	
	/**
	 * Records one added page: its URL, index, titles, cache key, extra fields, web-view index,
	 * restore URL and encoding.
	 */
	void onPageAdded(String pageUrl, int currentPageNum, String couldBeNullTitle,
            String couldBeNullCachePageKey, String ext1, String ext2, String ext3,
            String ext4, int webViewCurrentIndex, int nJsMBTop, String couldBeNullRestoreUrl,
            String encoding, long couldBeNullExt6);

	/**
	 * putPage and putString both take a page URL first, then a WebPage or an encoding string.
	 */
	void putPage(String pageUrl, WebPage newPage);
	void putString(String pageUrl, String encoding);
	
	void addView(View v, ViewGroup.LayoutParams lp);
	boolean onJsAlert(String message, String string, JsResult result);
	
	String getCurrentUrl();
	String getCurrentTitle();

	/**
	 * TempLayerWebClient passes its URL through here unchanged.
	 */
	void onReportMainresourceInDirectMode(String url);

	void onMessage(int id, String url);

	void onDownloadRecord(String mForm, boolean success, long totalSize, String mCommitVersion,int downloadTask);

	String resolveUrl(WindowRequest request, WebPage page);

	void onReady();

	/**
	 * Chosen file URIs go back through filePathCallback rather than a return value.
	 */
	void onShowFileChooser(Object webView, ValueCallback<Uri[]> filePathCallback,
			String acceptType, String capture, boolean hash5shown);
	
	
	boolean handleCommand(int cmd, String url);
	
	boolean handleBack(boolean needAnim);


	boolean shouldInterceptView(View c);

	/**
	 * Creates the TempLayerStateListener that gets setActive, start, stop, resume and pause calls
	 * for the given web page.
	 */
	TempLayerStateListener createStateListener(TempLayerWebPage webView, WebViewProxy wvp, BrowserWindow2 mWindowClient);

	void setIndex(int pageIndex);

	/**
	 * Gets two Message objects, one for not resending the form and one for resending it.
	 */
	void onFormResubmit(Message dontResend, Message resend);

	void copyPageState(WebPage subpage, WebPage page);

    /**
     * TempLayerWebClient forwards title-height changes here with its own page, after running the
     * base class handler.
     */
    public void onVisbleTitleHeightChanged(WebPage page, int h);	
	public void setTopOffset(int topoffset);
	
	public void setPageMode(byte mode);
	public void setPageProgress(WebPage page, int progress);
	public void setPageHeight(WebPage webPage, int realHeight);
	/**
	 * The grant answer goes through callback; the boolean return value and the call flag are
	 * separate from it.
	 */
	public boolean onPermissionRequest(String origin, String [] resources,final ValueCallback<Boolean> callback, boolean call);

	public void setChromeClient(QBWebChromeClient client);
	/**
	 * Opening takes the parent and child pages, the URL and three flags for foreground,
	 * synchronous and keep-previous behaviour.
	 */
	public void openPage(WebPage parent, WebPage child, String url,boolean foreground,boolean sync, boolean disableClosePrevious);
	public void onPageLoadError(WebPage webPage, int which, String description, String failingUrl);
	public void reportPageLoad(WebPage webPage, String url, long time, int type);
	public void replacePage(WebPage webvew, WebPage bizPage);
	public void onPageReplaced(WebPage oldPage, WebPage newPage);
	public void onShowCustomView(View view, com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback callback);
	public void showCustomViewOriented(View view, int requestedOrientation, com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback callback);
    void attachPageTo(WebPage l, WebPage bizPage1);
    void onPageLoadStateChanged(WebPage parent, String url, boolean loadSuccess);
    void onDownloadStart(WebPage webPage, String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength);
    void onCloseRequested();
	public void onReceivedError(int errorCode, int statusCode, String description, boolean stopErrorPage);


	/**
	 * TempLayerPageTransformer calls this, passing a page's scale factor for both pivot values. It
	 * does so for each page at position 0 or more while a mask region is set and a current page
	 * exists.
	 */
	public void setPivot(View mContainer, float pivotX, float pivotY);
	/**
	 * Takes the caught OutOfMemoryError as its argument.
	 */
	public void onOutOfMemory(OutOfMemoryError e);

	// ---- window identity and state, as the window manager and pages use them

	public int getWindowId();
	public int getParentWindowId();
	public void setParentWindowId(int parentId);
	public int getId();
	public String getAppId();
	public void setAppId(String appId);
	public String getPackageName();
	public void setPackageName(String packageName);
	public String getThirdCallPid();
	public void setOpenWhere(byte where);
	public void setHomeOption(byte homeOption);
	public void setSuspended(boolean suspended);
	public void setCurrentUrl(String url);
	public android.app.Dialog getPendingDialog();
	public boolean isVolumeKeyControlEnabled();
	public boolean canLoadNativePage(boolean needsWebCore);
	public void stopTts();
	public void resetWebView(WebPage page);
	public void saveOffLineWebPage();

	// ---- page frame events

	public void onStart();
	public void onPageFrameVisible();
	public void onPageFrameInvisible();
	public void onPageFrameDeactive();
	public void updateState(boolean force);
	public void onHome(byte cmd);
	public void back(boolean needAnimation, boolean needChild);
	public void onForward();
	public boolean canGoBack(boolean needAnimation);
	public String getBackUrl(byte homeOption);
	/**
	 * Takes a Bundle, a GroupList and the current index, the same arguments restoreState receives.
	 */
	public void storeState(Bundle data, GroupList pages, int currentIndex);
	/**
	 * requestForcePortrait and cancelForcePortrait take the same kind of int reason.
	 */
	public void requestForcePortrait(int reason);
	public void cancelForcePortrait(int reason);
	public boolean canEdgeDrag(WebPage page);
	public void onDragStarted(WebPage current, WebPage target);
	public int[] getAnimationRect(WebPage page);
	public void onPagesPopped(WebPage previous, WebPage current);
	public void onPageDeactive(WebPage page);
	public void statPageStart(WebPage page);
	public void statPageEnd(WebPage page);
	public void openExternalUrl(String fromUrl, String url);
	public void onReceivedTitle(WebPage page, String title);
	public void onBackOrForwardChanged(WebPage previous, WebPage current);
	public void onHistroyItemChanged(int pos, String originUrl, String newTitle);
	public void onPageStarted(WebPage page, String url, boolean explicitlyOpen);
	public void onPageFinished(WebPage page, String url, boolean explicitlyOpen);
	public void onPrefetchPageBackOrForwardChanged(WebViewProxy webView, boolean prefetchPageAdded);
	public void onTransitionToCommitted(WebPage page);
	/**
	 * Carries the previous and current pages, the last title, the direction and whether back and
	 * forward remain possible.
	 */
	public void onBackForwardAnimationStarted(WebPage previous, WebPage current, String lastTitle,
			boolean isGotoForward, boolean canBack, boolean canForward);
	public void onBackForwardAnimationFinished(WebPage previous, WebPage current);

	public void updateCurrentUrl(String url);
	/**
	 * As in onShowFileChooser, the files go back through filePathCallback; the last flag here is
	 * isMultiple.
	 */
	public void openFileChooser(Object view, ValueCallback<Uri[]> filePathCallback, String acceptType, String capture, boolean isMultiple);
	public void onHideCustomView();
	public boolean onAddFavorite(String url, String title, JsResult result);
	public void onPromptNotScalable();
	public void onPromptScaleSaved();
	public void addFlashView(View view, ViewGroup.LayoutParams params);
	public void requestFullScreenFlash();
	public void exitFullScreenFlash();
	public void jsRequestFullScreen();
	public void jsExitFullScreen();
	/**
	 * Takes a Runnable named cancelCallback along with the page-not-responding event.
	 */
	public boolean onPageNotResponding(Runnable cancelCallback);
}
