/*
 * Plays a page's video inside a lazily built web view stacked under a poster overlay, with an
 * optional op image on top, and relays the web engine's events to a Client. A caller sets pageUrl,
 * then calls preload() or play(). loadInternal() builds the web view through
 * ensureWebViewInitialized() and loads the page. The engine then calls back through the
 * JsBridgeInvoker: "getPlayerEnv" hands out a PlayerEnv whose canPlay() reads playRequested, and
 * "onVideoStartShowing" hides the poster. A main-looper handler runs three timeouts: the poster is
 * dropped anyway after autoHideDelay, the client is told after 5 s if reset()'s blank page has not
 * finished, and the op image is hidden after its lifetime. isReady() stays false until that blank
 * page finishes.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.imagecache.imagepipeline.core.ImagePipelineFactory;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.imagepipeline.request.ImageRequest;
import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.datasource.DataSource;
import com.tencent.common.imagecache.support.datasource.DataSubscriber;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.image.UrlImageView;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.webview.WebViewClientProxy;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.video.engine.PrimaryPlayerEnv;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.webviewextension.JsBridgeInvoker;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.image.gif.GifDrawable;

/**
 * Hosts one web view that plays a page's video, covered by a poster until the page reports the
 * video is showing, plus an optional clickable op image placed over the web view. The web view is
 * created lazily on first load or activation, and reset() lets one instance be reused for another
 * page.
 */
public class WebViewVideoView extends QBFrameLayout {

    public static int sCounter = 0;
    /**
     * Counts instances: the constructor adds one, and destroy() subtracts one only when it gets
     * past its early return, which needs a created web view and a first destroy call.
     */
    private static int sInstanceCount = 0;
    /**
     * 160 dp converted to pixels; setOpInfo adds opHeight to it to get the op image's top margin,
     * so opHeight is an offset below this base.
     */
    private static final int OP_MARGIN_BASE = MttResources.dp2pxRaw(160.0F);
    /**
     * 3500 ms. scheduleHideTimeout() posts posterTimeoutRunnable after this delay, so the poster
     * goes away at most this long after play() even if the page never reports that the video is
     * showing.
     */
    private final int autoHideDelay = 2500 + 1000;
    /**
     * Handed back to the engine as the result of the "interceptURL" bridge call; null means no
     * override, and reset() sets it back to null.
     */
    private String overrideWebUrl;
    /**
     * The URL that loadInternal() loads; while it is null or empty, preload() and play() load
     * nothing.
     */
    private String pageUrl;

    /**
     * Set at the start of ensureWebViewInitialized() and never cleared, so at most one web view is
     * built per instance; destroy() nulls webView but leaves this flag true.
     */
    private boolean webViewInitialized = false;
    /**
     * Read live by canPlay() of both PlayerEnv variants built in ensurePlayerEnv(); play() sets
     * it, while pause() and reset() clear it.
     */
    private boolean playRequested = false;
    /**
     * Set by the op image view's load callbacks. showOpImageView() requires it, together with
     * videoStartShowing, before the image is shown.
     */
    private boolean opImageLoaded = false;
    /**
     * Keeps showOpImageView() from showing the same op info twice, so its stat report and lifetime
     * timer happen once per op info; clearOpInfo() clears it.
     */
    private boolean opImageShown = false;

    /**
     * Built on the first "getPlayerEnv" request and then reused; neither reset() nor destroy()
     * clears it.
     */
    private PlayerEnv playerEnv;

    private Client client;

    /**
     * Null until ensureWebViewInitialized() runs, and null again after destroy(); every method
     * that touches it outside the engine callbacks checks for null first.
     */
    private WebViewProxy webView = null;
    private PosterView posterView;
    /**
     * All timeouts run on the main thread through this handler; reset() and destroy() drop every
     * pending callback with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The op info most recently passed to setOpInfo (null input leaves it unchanged);
     * clearOpInfo() sets it to null, and the op image's click listener reads it at click time.
     */
    private WebViewListVideoView.LiveOpInfo opInfo;
    private UrlImageView opImageView;
    /**
     * Set only by destroy(); the engine bridge, the fetch callback and the three runnables all
     * check it so that no work is done after teardown.
     */
    private boolean destroyed = false;
    /**
     * True from the "onVideoStartShowing" event until onVideoStopped() or reset(); playInternal()
     * uses it to hide the poster at once on resume, and showOpImageView() needs it to show the op
     * image.
     */
    private boolean videoStartShowing = false;
    /**
     * Set when reset() loads its blank data page and cleared by onPageFinished for a
     * "data:text/html" URL; isReady() returns its negation.
     */
    private boolean waitingForBlankPage = false;

    /**
     * init() adds the poster at once, so a new view starts out covered; the web view is not
     * created until the first load or active() call.
     */
    public WebViewVideoView(Client inClient) {
        super(inClient.getContext());
        client = inClient;
        Log.d("WebViewVideoView", "WebViewVideoView() called with: client = [" + client + "]" + " this = " + this);
        init();
        sInstanceCount += 1;
    }

    /**
     * The poster already exists here, because the constructor creates it through init(); both URLs
     * are passed on to the PosterView.
     */
    public void setPosterUrl(String posterUrl, String fallBackPosterUrl) {
        Log.d("WebViewVideoView", "setPosterUrl() called with: posterUrl = [" + fallBackPosterUrl + "], this = " + this);
        posterView.setImages(posterUrl, fallBackPosterUrl);
    }


    /**
     * A null opInfo is ignored and the previous one is kept. Otherwise the field is replaced even
     * when opText is empty, and in that case the image is hidden. For a non-empty opText, the
     * encoded bytes are fetched so the image can be classed as GIF or still. The URL is then
     * passed to setGifUrl or setUrl, and the UrlImageView's own callbacks mark it loaded and try
     * to show it.
     */
    public void setOpInfo(WebViewListVideoView.LiveOpInfo opInfo) {
        Log.d("WebViewVideoView", "setOpInfo called with: info = " + opInfo);
        if(opInfo == null){
            return;
        }

        this.opInfo = opInfo;

        Log.d("WebViewVideoView", "setOpInfo called with: iconUrl = " + opInfo.opText + ", ttlSeconds = " + opInfo.opWidth + ", marginTop = " + opInfo.opHeight + ", marginRight = " + opInfo.opType);

        if(!TextUtils.isEmpty(opInfo.opText))
        {
            // Created once per instance and reused for every later op info; the anonymous
            // subclass's load callbacks feed opImageLoaded.
            if(opImageView == null)
            {
                opImageView = new UrlImageView(getContext()) {
                    @Override
                    public void onGetImageSuccess(String url, Bitmap bitmap, long timeToDecode, int durationHint) {
                        super.onGetImageSuccess(url, bitmap, timeToDecode, durationHint);
                        LogUtils.d("WebViewVideoView", "onGetImageSuccess this = " + WebViewVideoView.this);
                        // Once the image has loaded, it is still shown only if the video is
                        // already showing; otherwise it waits for a later showOpImageView() call,
                        // for example from hidePoster().
                        opImageLoaded = true;
                        showOpImageView();
                    }

                    @Override
                    public void onGetImageFailed(String url, Throwable error) {
                        super.onGetImageFailed(url, error);
                        LogUtils.d("WebViewVideoView", "onGetImageFailed");
                        // A failed load leaves opImageLoaded false, so showOpImageView() keeps the
                        // image hidden for this op info.
                        opImageLoaded = false;
                    }

                    @Override
                    public void onGetGifImage(String url, GifDrawable gif) {
                        super.onGetGifImage(url, gif);
                        LogUtils.d("WebViewVideoView", "onGetGifImage gif = " + gif);
                        opImageLoaded = true;
                        showOpImageView();
                    }
                };
                opImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                opImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(client != null) {
                            // reads the current op info, not the one this listener was created with
                            if(!TextUtils.isEmpty(WebViewVideoView.this.opInfo.opImageUrl)) {
                                client.onOpenUrl(WebViewVideoView.this, WebViewVideoView.this.opInfo.opImageUrl, true);
                            }
                            // The click statistic is reported even when opImageUrl is empty and
                            // nothing is opened.
                            StatManager.getInstance().reportUserAction("AWSP024");
                            LogUtils.d("WebViewVideoView", "StatPoint = AWSP024");
                        }
                    }
                });
            }
            // The tag records which opText this view currently belongs to; the fetch callback
            // compares against it to drop results for an older opText.
            opImageView.setTag(opInfo.opText);
            LogUtils.d("WebViewVideoView", "setOpInfo ImageRequest start");

            ImageRequest imageRequest = ImageRequest.fromUri(opInfo.opText);
            DataSource<CloseableReference<PooledByteBuffer>> dataSource = ImagePipelineFactory.getInstance().getImagePipeline().fetchEncodedImage(imageRequest, null);
            // Results are delivered through BrowserExecutorSupplier.forMainThreadTasks(), so the
            // view calls inside the subscriber run on the main thread.
            dataSource.subscribe(new DataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    LogUtils.d("WebViewVideoView", "setOpInfo ImageRequest.onNewResultImpl: dataSource.isFinished = " + dataSource.isFinished() + ", thread = " + Thread.currentThread().getName());
                    // Unfinished notifications are ignored; only a finished source is read, and
                    // the outer finally closes it once that has been done.
                    if (dataSource.isFinished()) {
                        boolean isGif = false;
                        try {
                            CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                            LogUtils.d("WebViewVideoView", "setOpInfo ImageRequest: imageReference = " + imageReference);

                            if (imageReference != null) {
                                try {
                                    PooledByteBuffer pooledByteBuffer = imageReference.get();
                                    byte[] bytes = new byte[pooledByteBuffer.size()];
                                    LogUtils.d("WebViewVideoView", "setOpInfo TimeCost...1");
                                    // only the leading header bytes are needed to detect a GIF
                                    pooledByteBuffer.read(0, bytes, 0, 3);
                                    LogUtils.d("WebViewVideoView", "setOpInfo TimeCost...2");
                                    // GifDrawable.isGif decides the path: true goes to setGifUrl,
                                    // false to setUrl.
                                    isGif = GifDrawable.isGif(bytes);
                                    LogUtils.d("WebViewVideoView", "setOpInfo isGif = " + isGif);

                                    // The fetch can finish after destroy(), in which case the
                                    // image is left untouched.
                                    if(destroyed || opImageView == null){
                                        return;
                                    }
                                    Object tag = opImageView.getTag();
                                    // ignore results for an icon that has since been replaced
                                    if(opInfo.opText.equals(tag)) {
                                        if (isGif) {
                                            opImageView.setGifUrl(opInfo.opText);
                                        } else {
                                            opImageView.setUrl(opInfo.opText);
                                        }
                                    }
                                }
                                finally {
                                    // Releases the pooled buffer reference whether or not the URL
                                    // was applied.
                                    CloseableReference.closeSafely(imageReference);
                                }
                            }
                        }
                        finally {
                            dataSource.close();
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                }

            }, BrowserExecutorSupplier.forMainThreadTasks());
            LogUtils.d("WebViewVideoView", "setOpInfo UIThread...");

            // Added only once, just above the web view. If the web view does not exist yet,
            // indexOfChild returns -1 and the image goes to index 0. ensureWebViewInitialized()
            // later inserts the web view at index 0, so the image still ends up above it.
            if (opImageView.getParent() == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.END;
                addView(opImageView, indexOfChild(webView) + 1, lp);
            }
            // Hidden until showOpImageView() finds both the loaded image and the showing video;
            // INVISIBLE keeps its place in the layout.
            opImageView.setVisibility(INVISIBLE);
            FrameLayout.LayoutParams lp = (LayoutParams) opImageView.getLayoutParams();
            // The image is anchored to the end edge by Gravity.END; for example, opType 24 and
            // opHeight 10 give rightMargin 24 and topMargin 10 plus OP_MARGIN_BASE, in pixels.
            lp.rightMargin = opInfo.opType;
            lp.topMargin = opInfo.opHeight + OP_MARGIN_BASE;
        }else{
            hideOpImageView();
        }
    }

    /**
     * Stops any GIF animation before removing the image from layout. opImageShown stays set, so
     * the image does not come back until clearOpInfo() runs and a new op info arrives.
     */
    private void hideOpImageView() {
        if (opImageView != null) {
            opImageView.stopPlay();
            opImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Called both from the image load callbacks and from hidePoster(), so whichever of "image
     * loaded" and "video showing" happens last shows the image. The opImageShown guard limits this
     * to one stat report and one lifetime timer per op info.
     */
    private void showOpImageView() {
        LogUtils.d("WebViewVideoView", "showOpImageView this = " + this);
        LogUtils.d("WebViewVideoView", "showOpImageView mDestoryed = " + destroyed + ", mIsFetchOpImageSuccess = " + opImageLoaded + ", mVideoStartShowing = "
                + videoStartShowing + ", mOpImageHasShown = " + opImageShown);
        if (destroyed || opImageView == null) {
            return;
        }
        if (opImageLoaded && videoStartShowing) {
            if(opImageShown){
                return;
            }
            opImageView.setVisibility(VISIBLE);

            ViewGroup.LayoutParams lp = opImageView.getLayoutParams();
            // Only the size is reset to WRAP_CONTENT; the margins set in setOpInfo are kept
            // because the same params object is reused.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            opImageView.setLayoutParams(lp);
            opImageShown = true;
            StatManager.getInstance().reportUserAction("AWSP023");
            LogUtils.d("WebViewVideoView", "StatPoint = AWSP023");

            // opWidth is read as seconds: with opWidth 5, opTimeoutRunnable hides the image after
            // 5000 ms, and 0 or less keeps it up with no timeout.
            if(opInfo != null && opInfo.opWidth > 0) {
                handler.postDelayed(opTimeoutRunnable, opInfo.opWidth * 1000);
            }
        }
    }

    /**
     * Brings the poster back and marks the video as not showing, so a later play() waits for a new
     * "onVideoStartShowing" or for the poster timeout; playRequested is left unchanged.
     */
    public void onVideoStopped(){
        videoStartShowing = false;
        showPoster();
    }

    /**
     * Resets both op flags so the next op info can load, show and report again, and cancels any
     * pending lifetime timeout; the view is made INVISIBLE but stays attached.
     */
    public void clearOpInfo() {
        opImageShown = false;
        opImageLoaded = false;

        handler.removeCallbacks(opTimeoutRunnable);

        opInfo = null;

        if (opImageView != null) {
            opImageView.setVisibility(INVISIBLE);
        }
    }

    public void setPageUrl(String pageUrl) {
        Log.d("WebViewVideoView", "setPageUrl() called with: pageUrl = [" + pageUrl + "], this = " + this);
        this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * The flag is set before playInternal() because the engine may query canPlay() while the page
     * loads.
     */
    public void play(){
        Log.d("WebViewVideoView", "play() called with: , this = " + this);

        playRequested = true;
        playInternal();
    }

    /**
     * Pauses through the active video proxy first, then clears the flag so later canPlay() queries
     * refuse playback.
     */
    public void pause(){
        Log.d("WebViewVideoView", "pause() called with: , this = " + this);
        pauseVideo();
        playRequested = false;
    }

    /**
     * Loads the page URL without setting playRequested, so the player environment refuses playback
     * until play() is called.
     */
    public void preload(){
        Log.d("WebViewVideoView", "preload() called with: , this = " + this);
        loadInternal();
    }

    /**
     * Only shows the poster with its loading indicator; nothing is loaded here.
     */
    public void startLoading(){
        Log.d("WebViewVideoView", "startLoading() called with: , this = " + this);
        showPoster();
        posterView.showLoading();
    }

    public void setOverrideWebUrl(String webUrl){
        Log.d("WebViewVideoView", "setOverrideWebUrl() called with: webUrl = [" + webUrl + "], this = " + this);
        overrideWebUrl = webUrl;
    }

    public String getOverrideWebUrl() {
        return overrideWebUrl;
    }

    /**
     * Returns false unless an active video proxy exists and is playing. The engine's reply counts
     * only when it is a Boolean true. A successful switch to mode 103 reports a stat and records
     * the time, which onVideoScreenModeChanged uses to spot a quick exit.
     */
    public boolean switchScreen(int to){
        LogUtils.d("WebViewVideoView", "switchScreen() called with: to = [" + to + "], this = " + this);
        boolean result = false;

        VideoProxyDefault videoProxy = getActiveVideoProxy();
        if(videoProxy != null){
            if(videoProxy.isVideoPlaying()){
                Bundle args = new Bundle();
                args.putInt("screenMode", to);
                Object invokeResult = videoProxy.invokeWebViewClientMiscCallBackMethod("switchScreen", args);
                result = invokeResult instanceof Boolean ? (boolean) invokeResult : false;
                if(result && to == 103){
                    StatManager.getInstance().reportUserAction("AWSP008");
                    screenSwitchTime = System.currentTimeMillis();
                }
            }
        }

        return result;
    }

    /**
     * Does nothing when already destroyed or when no web view was ever built; in the latter case
     * destroyed stays false. Clearing the handler afterwards stops the poster, reset and op
     * timeouts from firing.
     */
    public void destroy() {
        LogUtils.d("WebViewVideoView", "WebViewvideoView.destroy mWebViewIntialized = " + webViewInitialized + ", gWebViewVideoViewCount = " + sInstanceCount + ", this = " + this);
        if (destroyed || (!webViewInitialized)) {
            return;
        }
        destroyed = true;

        removeView(webView);
        if(webViewInitialized) {
            webView.destroy();
        }
        webView = null;

        handler.removeCallbacksAndMessages(null);
        sInstanceCount -= 1;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Builds the web view if needed without loading a page, so active() may be the call that
     * creates it; the web view is created deactivated.
     */
    public void active(){
        ensureWebViewInitialized();
        webView.active();
    }

    /**
     * Before the web view exists there is nothing to deactivate.
     */
    public void deactive(){
        if(webViewInitialized) {
            webView.deactive();
        }
    }

    /**
     * Lets one instance be reused for another page. The current load is stopped and a blank data
     * page is loaded, which onPageFinished recognises by its "data:text/html" prefix to clear
     * waitingForBlankPage. All per-page state, op info and pending timeouts are then cleared, and
     * the poster is shown again.
     */
    public void reset(){
        Log.d("WebViewVideoView", "reset() called with: , this = " + this);
        if (webView != null) {
            webView.stopLoading();
            webView.loadData("<!DOCTYPE html><html lang=\"en\"><head></head><body> </body></html>", "text/html", "UTF-8" );

            waitingForBlankPage = true;
            handler.removeCallbacks(resetTimeoutRunnable);
            // If the blank page has not finished within 5000 ms, resetTimeoutRunnable calls
            // client.onWebViewReady anyway; isReady() still reports false until the page finishes.
            handler.postDelayed(resetTimeoutRunnable, 5000);
        }

        setFastVideoPlay(false);

        deactive();

        // Clearing these lets the next page load fresh and report the fullscreen statistics again,
        // since inFullScreen and inFakeFullscreen are only ever cleared here.
        overrideWebUrl = null;
        pageUrl = null;
        playRequested = false;
        videoStartShowing = false;
        inFullScreen = false;
        inFakeFullscreen = false;
        screenSwitchTime = 0;
        screenModeChanged = false;

        clearOpInfo();

        if(webView != null) {
            webView.mCanScroll = webView.mCanHorizontalScroll = webView.mCanVerticalScroll = false;
        }
        // This also drops the resetTimeoutRunnable posted above, so it is posted again below
        // while the blank page is pending. waitingForBlankPage is then cleared only by onPageFinished.
        handler.removeCallbacksAndMessages(null);
        if (waitingForBlankPage) {
            handler.postDelayed(resetTimeoutRunnable, 5000);
        }
        showPoster();
    }

    // false while the blank page loaded by reset() has not finished yet
    public boolean isReady(){
        return !waitingForBlankPage;
    }

    /**
     * A no-op when there is no web view or no active video proxy.
     */
    public void pauseVideo() {
        VideoProxyDefault videoProxy = getActiveVideoProxy();
        if(videoProxy != null){
            videoProxy.dispatchPause(3);
        }
    }

    /**
     * Lets handleMiscMethod return "handled" and a value separately, so a handled call can still
     * yield null, for example "openUrl" with an empty url.
     */
    private static class ResultHolder{
        public Object value;
    }

    /**
     * Returns null while the poster is visible or before the web view exists. Otherwise the
     * visible web content is drawn into an RGB_565 bitmap the size of this view. Any Throwable,
     * such as createBitmap rejecting a zero width or height, also gives null.
     */
    public Bitmap snapshot(){
        Bitmap bitmap = null;
        if(webView != null && posterView != null && posterView.getVisibility() != View.VISIBLE) {
            try {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                webView.snapshotVisible(canvas, false, false, false, false);
            } catch(Throwable e){
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * False when there is no active video proxy or when the engine's reply is not a Boolean.
     */
    public boolean isSoftKeyboardShowing(){
        VideoProxyDefault videoProxy = getActiveVideoProxy();
        Object value = videoProxy != null ? videoProxy.invokeWebViewClientMiscCallBackMethod("isSoftKeyBoardShowing", null) : null;

        return value instanceof Boolean ? (Boolean)value : false;
    }

    /**
     * Kept so that ensureWebViewInitialized() can apply the last requested value to a web view
     * built later.
     */
    private boolean fastVideoPlay;
    /**
     * With a web view, the value is sent to the X5 engine through invokeMiscMethod; without one,
     * or without an X5 core, it is only stored.
     */
    public void setFastVideoPlay(boolean enable) {
        fastVideoPlay = enable;
        if(webView != null){
            Bundle args = new Bundle();
            args.putBoolean("enable", enable);
            IX5WebView x5WebView = webView.getX5WebView();
            if(x5WebView != null){
                x5WebView.invokeMiscMethod("setFastVideoPlay", args);
            }
        }
    }

    /**
     * The flag is set before the build, so a repeat call returns at once. The web view is
     * configured with scrolling off, features disabled and transparent surface rendering, and fed
     * the stored fast-play setting. It is then wired to the scroll listener, web client and engine
     * bridge, and inserted at index 0 so the poster and op image stay on top. It starts out
     * deactivated.
     */
    private void ensureWebViewInitialized() {
        LogUtils.d("WebViewVideoView", "WebViewVideoView.ensureWebViewIntialize, this = " + this);
        if (webViewInitialized) {
            return;
        }

        webViewInitialized = true;
        LogUtils.d("WebViewVideoView", "WebViewVideoView.ensureWebViewIntialize begin create and initial webview, this = " + this);

        // The browser feature holder is loaded before the first WebViewProxy is created.
        if (!BrowserFeatureHolder.getInstance().isLoaded()) {
            BrowserFeatureHolder.getInstance().load();
        }

        webView = new WebViewProxy(getContext()) {
            @Override
            protected void refreshSettingsWhenUrlChanged(String url) {
                super.refreshSettingsWhenUrlChanged(url);
                if(WebViewVideoView.this.webView != null && WebViewVideoView.this.webView.getSettings() != null) {
                    WebViewVideoView.this.webView.getSettings().setFeatureEnabled(false);
                }
            }
        };
        // Scrolling stays off until the "onVideoStartShowing" event turns it on.
        webView.mCanScroll = webView.mCanHorizontalScroll = webView.mCanVerticalScroll = false;
        webView.init();
        webView.addDefaultJavaScriptInterface();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Web-core night mode is enabled only when the X5 core is in use.
        webView.setWebCoreNightModeEnabled(webView.isX5Core());
        webView.getSettings().setFeatureEnabled(false);

        Bundle args = new Bundle();
        args.putInt("color", Color.TRANSPARENT);

        IX5WebView x5WebView = webView.getX5WebView();
        if(x5WebView != null){
            // Sent only when an X5 web view is present; the Bundle carries a transparent colour.
            x5WebView.invokeMiscMethod("useSurfaceView", args);
        }

        setFastVideoPlay(fastVideoPlay);

        // Kept inactive until active() is called.
        webView.deactive();

        LogUtils.d("WebViewVideoView", "WebViewVideoView.initWebView mWebView.isX5Core()= " + webView.isX5Core());

        webView.setX5WebViewOnScrollListener(new IX5ScrollListener() {
            @Override
            public boolean onOverScroll(int scrollX, int scrollY, int maxX, int maxY,
                                        int deltaX, int deltaY, int mostOverScrolledX,
                                        int mostOverScrolledY, boolean isRubberBandOverScroll) {
                // Over-scroll is passed to the client, and the client's return value is the
                // listener's result.
                return client.onOverScroll(WebViewVideoView.this, scrollX, scrollY, maxX, maxY, deltaX, deltaY, mostOverScrolledX, mostOverScrolledY, isRubberBandOverScroll);
            }
        });

        webView.setWebViewClient(new WebViewClientProxy(){

            @Override
            public void onPageStarted(WebViewProxy view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d("WebViewVideoView", String.format("onPageStarted url = %s, this = " + WebViewVideoView.this, url));
            }

            @Override
            public void onPageFinished(WebViewProxy view, String url) {
                super.onPageFinished(view, url);
                // the blank page loaded by reset() has finished
                if(url.startsWith("data:text/html")) {
                    waitingForBlankPage = false;
                    handler.removeCallbacks(resetTimeoutRunnable);
                }

                LogUtils.d("WebViewVideoView", String.format("onPageFinished url = %s, this = " + WebViewVideoView.this, url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewProxy view, String url) {
                LogUtils.d("WebViewVideoView", "shouldOverrideUrlLoading() called with: view = [" + view + "], url = [" + url + "]" + ", this = " + WebViewVideoView.this);
                boolean result = false;
                if(url != null) {
                    String newUrl = QBContext.getInstance().getService(IInternalDispatchServer.class).processUrl(url);
                    if(!TextUtils.isEmpty(newUrl)){
                        if(!QBUrlUtils.isKnownScheme(url)) {
                            QBContext.getInstance().getService(IExternalDispatchServer.class).doUnknownScheme(view.getUrl(), url, 2);
                            result = true;
                        } else {
                            if (screenModeChanged && !url.equals(view.getUrl())) {
                                result = client.onInterceptUrl(WebViewVideoView.this, url);
                            }
                        }
                    }else{
                        result = true;
                    }
                }else{
                    result = true;
                }
                return result;
            }
        });

        // The engine calls this bridge by method name; unknown names return null, and every call
        // returns null after destroy().
        IX5WebViewClientExtension clientExtension = QBContext.getInstance().getService(IHostService.class).createWebViewClientExtension(webView, null, new JsBridgeInvoker() {
            @Override
            public Object invoke(String methodName, Bundle args) {
                Object result = null;

                if (destroyed) {
                    return result;
                }

                if ("onVideoScreenModeChangeBefore".equals(methodName)) {

                    // Missing keys read as -1.
                    int from = args.getInt("from", -1);
                    int to = args.getInt("to", -1);

                    result = client.onScreenModeChangeBefore(WebViewVideoView.this, from, to);

                } else if ("onVideoScreenModeChanged".equals(methodName)) {

                    int from = args.getInt("from", -1);
                    int to = args.getInt("to", -1);

                    client.onScreenModeChanged(WebViewVideoView.this, from, to);

                    // Each fullscreen statistic is reported at most once between resets, because
                    // the flags only turn on here and are cleared only in reset().
                    boolean enterStandFullscreen = 103 == to;
                    if (enterStandFullscreen && !inFullScreen) {
                        StatManager.getInstance().reportUserAction("AWSP006");
                    }
                    inFullScreen |= enterStandFullscreen;

                    boolean enterCardFullscreen = 107 == to;
                    if (enterCardFullscreen && !inFakeFullscreen) {
                        StatManager.getInstance().reportUserAction("AWSP010");
                    }
                    inFakeFullscreen |= enterCardFullscreen;

                    // leaving fullscreen shortly after switchScreen() entered it
                    if(screenSwitchTime != 0 && from == 103 && to == 101) {
                        // For example, if switchScreen(103) succeeds at time T and the engine
                        // reports 103 to 101 at T+2000 ms, AWSP009 is reported; at T+3500 ms it is
                        // not.
                        if(System.currentTimeMillis() - screenSwitchTime <= 3 * 1000) {
                            StatManager.getInstance().reportUserAction("AWSP009");
                        }
                    }
                    // Cleared on every mode change, so only the first change after switchScreen()
                    // can count as a quick exit.
                    screenSwitchTime = 0;
                    // Lets shouldOverrideUrlLoading ask the client about known-scheme navigations
                    // from now on; reset() clears it.
                    screenModeChanged = true;

                } else if ("onVideoEvent".equals(methodName)) {
                    // An event without arguments returns null.
                    if (args == null) {
                        return result;
                    }

                    String eventName = args.getString("eventName");


                    if ("onVideoStartShowing".equals(eventName)) {
                        // Scrolling is enabled only while the video is showing. showPoster() and
                        // reset() turn it off again.
                        webView.mCanScroll = webView.mCanHorizontalScroll = webView.mCanVerticalScroll = true;
                        hidePoster();
                        videoStartShowing = true;
                        // The client is told after the poster has been hidden and the flag set.
                        client.onVideoStartShowing(WebViewVideoView.this);
                    } else if ("getPlayerEnv".equals(eventName)) {
                        // The same cached PlayerEnv is returned on every request.
                        result = ensurePlayerEnv();
                    } else if ("getFeatureSupport".equals(eventName)) {
                        result = client.getFeatureSupport();
                    } else if ("preventPageScrollBy".equals(eventName) || "preventPageScrollTo".equals(eventName)) {
                        // The engine's request to block page scrolling is turned into a
                        // rubber-band over-scroll report with scrollY -1, and false is returned.
                        client.onOverScroll(WebViewVideoView.this, 0, -1, 0, 0, 0, 0, 0, 0, true);
                        result = false;
                    }

                } else if ("getActivity".equals(methodName)) {
                    // Returns the client's Context as the answer to "getActivity".
                    result = client.getContext();
                }else if ("interceptURL".equals(methodName)) {
                    // Null when no override URL is set.
                    result = overrideWebUrl;
                } else if ("isForceFullscreenWhenFakeFullscreen".equals(methodName)) {
                    result = true;
                } else if ("shouldIgnoreMetadataBeforePlay".equals(methodName)) {
                    result = true;
                }
                return result;
            }

            @Override
            public Object invokeWithArgs(String methodName, Bundle args, Object param1, Object param2, Object param3, Object param4) {
                Log.d("WebViewVideoView", "onMiscCallBack() called with: methodName = [" + methodName + "], bundle = [" + args + "], param1 = [" + param1 + "], parma2 = [" + param2 + "], param3 = [" + param3 + "], parma4 = [" + param4 + "]");
                Object result = null;
                // Answers the engine's video-view attachment questions: the method names are
                // matched exactly as spelled, and a View in param1 is required before attaching or
                // detaching.
                if ("shouldAttachToWebView".equals(methodName)) {
                    result = true;
                } else if ("onShowVieoView".equals(methodName) && param1 instanceof View) {
                    attachVideoView((View) param1);
                    result = true;
                } else if ("onHideVieoView".equals(methodName) && param1 instanceof View) {
                    detachVideoView((View) param1);
                    result = true;
                } else if ("forceHardware".equals(methodName)) {
                    result = true;
                }
                return result;
            }

        });
        webView.setWebViewClientExtension(clientExtension);

        addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LogUtils.d("WebViewVideoView", "WebViewVideoView.ensureWebViewIntialize end create and initial webview, this = " + this);

    }

    /**
     * Finds the web view's index and inserts the video view right after it. For example, children
     * [webView, opImage, poster] become [webView, video, opImage, poster], so the op image and
     * poster stay above the video. If the web view is not found, the video view goes just below
     * the last child.
     */
    private void attachVideoView(View customView){
        Log.d("WebViewVideoView", "onHideVideoView() called with: view = [" + customView + "], this = " + this);

        // place the video view directly above the web view
        int addIndex = getChildCount() - 1;
        for(int index = 0; index < getChildCount(); index++){
            View child = getChildAt(index);
            if(child == webView){
                addIndex = index + 1;
            }
        }

        addView(customView, addIndex, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void detachVideoView(View customView){
        Log.d("WebViewVideoView", "onHideVideoView() called with: view = [" + customView + "], this = " + this);

        // Removes only the given view; the web view, poster and op image are untouched.
        removeView(customView);
    }

    /**
     * Null when there is no web view, no X5 web view behind it, or no active video in it.
     */
    private VideoProxyDefault getActiveVideoProxy() {
        return webView != null && webView.getX5WebView() != null ? webView.getX5WebView().getActiveVideoProxy() : null;
    }

    /**
     * Puts the poster in place from construction on.
     */
    private void init() {
        showPoster();
    }

    /**
     * Turns scrolling off again and creates the poster lazily with alpha 0.98, appending it as the
     * top child if it is not attached. Any pending poster timeout is cancelled so it cannot hide
     * the poster that was just shown.
     */
    private void showPoster() {
        if(webView != null) {
            webView.mCanScroll = webView.mCanHorizontalScroll = webView.mCanVerticalScroll = false;
        }
        if(posterView == null){
            posterView = new PosterView(getContext());
            posterView.setAlpha(0.98f);
        }
        posterView.setVisibility(VISIBLE);
        if(posterView.getParent() == null){
            addView(posterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        handler.removeCallbacks(posterTimeoutRunnable);
    }

    private void hidePoster(){
        if(posterView != null) {
            // The poster is removed from the hierarchy, not just hidden, and showPoster() adds it
            // back on top.
            removeView(posterView);
            posterView.setVisibility(GONE);
        }
        // Hiding the poster is one of the two triggers for showing the op image.
        showOpImageView();
    }

    /**
     * Returns without doing anything when destroyed or when pageUrl is null or empty; otherwise it
     * creates the web view if needed before loading.
     */
    private void loadInternal() {
        Log.d("WebViewVideoView", "loadInternal() called with: mPageUrl = " + pageUrl + ", this = " + this + ", this = " + this);
        if(destroyed){
            return;
        }
        if (TextUtils.isEmpty(pageUrl)){
            LogUtils.e("WebViewVideoView", "WebViewVideoView.playInternal with emtpy url , this = " + this);
            return;
        }

        ensureWebViewInitialized();
        webView.loadUrl(pageUrl);
    }

    /**
     * Reloads when there is no video proxy yet or the blank reset page is still loaded. Otherwise
     * playback resumes in place. Both paths arm the poster timeout unless the video is already
     * showing. If the web view does not exist yet, the page is loaded, which creates it.
     */
    private void playInternal() {
        Log.d("WebViewVideoView", "playInternal() called with: getCurrentVideoProxy() = " + getActiveVideoProxy() + ", url = " + (webView != null ? webView.getUrl() : null) + ", this = " + this);
        // Reaching webView.getUrl() means getActiveVideoProxy() returned non-null, which needs a
        // non-null webView. The page is reloaded when there is no URL or when the blank page from
        // reset() is still loaded.
        if(getActiveVideoProxy() == null || TextUtils.isEmpty(webView.getUrl()) || webView.getUrl().startsWith("data:text/html")){
            loadInternal();
            scheduleHideTimeout();
        } else {
            getActiveVideoProxy().dispatchPlay(3);
            // If the video is already showing, resuming hides the poster at once; otherwise the
            // poster waits for the event or the timeout.
            if(videoStartShowing){
                hidePoster();
            }else{
                scheduleHideTimeout();
            }
        }
    }

    /**
     * Removing before posting keeps a single pending timeout, so each play restarts the full 3500
     * ms wait.
     */
    private void scheduleHideTimeout() {
        handler.removeCallbacks(posterTimeoutRunnable);
        handler.postDelayed(posterTimeoutRunnable, autoHideDelay);
    }

    /**
     * Returns whether the name was handled, putting any answer in result.value. "openUrl" with
     * null args falls through every branch and is unhandled. "openUrl" with an empty url is
     * handled but leaves the value null.
     */
    private boolean handleMiscMethod(String methodName, Bundle args, ResultHolder result){
        boolean handled = true;
        if("openUrl".equals(methodName) && args != null){
            String url = args.getString("url");
            // Bundle.getBoolean returns false when the key is missing, so the URL then opens
            // without a new window.
            Boolean openNewWindow = args.getBoolean("openWithNewWindow");
            if(!TextUtils.isEmpty(url)){
                client.onOpenUrl(this, url, openNewWindow);
                result.value = true;
            }
        }else if("supportFlv".equals(methodName)){
            result.value = true;
        }else if("shouldRelaceSameLayerFullScreenBackIconWithCloseIcon".equals(methodName)){
            result.value = true;
        }else{
            handled = false;
        }
        return handled;
    }

    /**
     * Built once. When the client supplies no environment, a PrimaryPlayerEnv with local canPlay,
     * back-press and misc-method handling is used. Otherwise a wrapper forwards everything to the
     * client's environment except those three. The client's environment is captured here, so later
     * changes on the client side are not seen.
     */
    private PlayerEnv ensurePlayerEnv() {
        if (playerEnv != null) {
            return playerEnv;
        }

        final PlayerEnv clientEnv = client.getPlayerEnv();
        if(clientEnv == null){
            playerEnv = new PrimaryPlayerEnv(client.getContext()){
                @Override
                public boolean canPlay() {
                    // Playback is allowed only after play() and until pause() or reset().
                    return playRequested;
                }

                @Override
                public boolean handleBackPress() {
                    return client.handleBackPress(WebViewVideoView.this);
                }

                @Override
                public Object invokeMiscMethod(String methodName, Bundle args) {
                    ResultHolder result = new ResultHolder();
                    // Names that handleMiscMethod does not handle return null in this variant.
                    return handleMiscMethod(methodName, args, result) ? result.value : null;
                }
            };
        }else{
            // delegates to the client's environment, with local playback and misc-method handling
            playerEnv = new PlayerEnv(client.getContext()) {
                @Override
                public int getPlayerEnvType() {
                    return clientEnv.getPlayerEnvType();
                }

                @Override
                public void setPlayerEnvLisenter(IPlayerEnvListener envListener) {
                    clientEnv.setPlayerEnvLisenter(envListener);
                }

                @Override
                public Context getContext() {
                    return clientEnv.getContext();
                }

                @Override
                public boolean reqMoveTaskForeground() {
                    return clientEnv.reqMoveTaskForeground();
                }

                @Override
                public void onActivity(Activity arg0, int arg1) {
                    clientEnv.onActivity(arg0, arg1);
                }

                @Override
                public Activity getVideoMountedActivity() {
                    return clientEnv.getVideoMountedActivity();
                }

                @Override
                public boolean isStandardFullScreen() {
                    return clientEnv.isStandardFullScreen();
                }

                @Override
                public void reqMoveTaskBackground() {
                    clientEnv.reqMoveTaskBackground();
                }

                @Override
                public void reqStatusBar(Activity arg0, int arg1) {
                    clientEnv.reqStatusBar(arg0, arg1);
                }

                @Override
                public int requestScreen(Activity arg0, int arg1, int arg2) {
                    return clientEnv.requestScreen(arg0, arg1, arg2);
                }

                @Override
                public boolean handleEnterLiteWnd() {
                    return clientEnv.handleEnterLiteWnd();
                }

                @Override
                public boolean handleBackPress() {
                    // The client's handleBackPress gets the back press first. The client
                    // environment is asked only if that returns false.
                    if(client.handleBackPress(WebViewVideoView.this)){
                        return true;
                    }

                    return clientEnv.handleBackPress();
                }

                @Override
                public void resumePlayerRotateStatus() {
                    clientEnv.resumePlayerRotateStatus();
                }

                @Override
                public boolean isAppBackground() {
                    return clientEnv.isAppBackground();
                }

                @Override
                public boolean canPlay() {
                    return playRequested;
                }

                @Override
                public void onPlayScreenModeChanged(int newMode, int oldMode) {
                    clientEnv.onPlayScreenModeChanged(newMode, oldMode);
                }

                @Override
                public void onPlayScreenModeChangeBefore(int newMode, int oldMode) {
                    clientEnv.onPlayScreenModeChangeBefore(newMode, oldMode);
                }

                @Override
                public Object invokeMiscMethod(String methodName, Bundle args) {
                    ResultHolder result = new ResultHolder();
                    // Names that handleMiscMethod does not handle fall through to the client's own
                    // environment.
                    return handleMiscMethod(methodName, args, result) ? result.value : clientEnv.invokeMiscMethod(methodName, args);
                }
            };
        }

        return playerEnv;
    }

    /**
     * Receives this view's events. In this class, onWebViewReady is called only by
     * resetTimeoutRunnable and onPosterTimeout only by posterTimeoutRunnable.
     */
    public interface Client {
        Context getContext();
        void onVideoStartShowing(WebViewVideoView videoView);
        void onWebViewReady(WebViewVideoView videoView);
        void onPosterTimeout(WebViewVideoView videoView);
        void onOpenUrl(WebViewVideoView videoView, String url, boolean openWithNewWindow);
        boolean onScreenModeChangeBefore(WebViewVideoView videoView, int oldScreenMode, int newScreenMode);
        void onScreenModeChanged(WebViewVideoView videoView, int oldScreenMode, int newScreenMode);
        boolean onOverScroll(WebViewVideoView videoView, int scrollX, int scrollY, int maxX, int maxY, int deltaX, int deltaY, int mostOverScrolledX, int mostOverScrolledY, boolean isRubberBandOverScroll);
        PlayerEnv getPlayerEnv();
        FeatureSupport getFeatureSupport();
        boolean handleBackPress(WebViewVideoView videoView);
        boolean onInterceptUrl(WebViewVideoView videoView, String newUrl);
    }

    /**
     * Hides the poster and tells the client even though the page never reported the video as
     * showing; showPoster() and reset() cancel it.
     */
    private Runnable posterTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                hidePoster();
                client.onPosterTimeout(WebViewVideoView.this);
            }
        }
    };

    /**
     * Tells the client the view is ready only if the blank page is still pending; it does not
     * clear waitingForBlankPage, so isReady() waits for onPageFinished.
     */
    private Runnable resetTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("WebViewVideoView", "WebViewVideoView.mResetTimeout fired : mDestoryed = " + destroyed + ", mWaitingForBlankPageFinished = " + waitingForBlankPage + ", this = " + WebViewVideoView.this);
            if (!destroyed && waitingForBlankPage && client != null) {
                client.onWebViewReady(WebViewVideoView.this);
            }
        }
    };

    /**
     * Ends the op image's lifetime set from opWidth; clearOpInfo() cancels it before a new op
     * info.
     */
    private Runnable opTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("WebViewVideoView", "WebViewVideoView.mOpAdvTimeOut fired : mDestoryed = " + destroyed);
            if (!destroyed) {
                hideOpImageView();
            }
        }
    };
    /**
     * Set once mode 103 is entered, so AWSP006 is reported at most once per page; reset() clears
     * it.
     */
    private boolean inFullScreen;
    /**
     * The same once-per-page rule as inFullScreen, for mode 107 and AWSP010.
     */
    private boolean inFakeFullscreen;
    /**
     * Milliseconds from System.currentTimeMillis() at a successful switch to 103, with 0 meaning
     * no switch is pending; every reported mode change resets it to 0.
     */
    private long screenSwitchTime;
    /**
     * Becomes true on the first reported mode change and stays true until reset().
     */
    private boolean screenModeChanged;
}
