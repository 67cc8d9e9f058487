/*
 * Exposes JavaScript-callable accessors for video, novel, reader mode, log, splash and test API
 * objects, together with flat shortcut methods that delegate to them. Each accessor builds its API
 * object on first call from host and a name string, then caches it in a protected field for later
 * calls. Most shortcuts record a call statistic and forward to the object returned by video(),
 * readMode() or splash(). Which constructor is used decides whether facade is set; it is only
 * assigned by the JsHelper constructor and is passed to VideoJsApi when that object is first
 * created.
 */
package com.tencent.mtt.browser.jsextension;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.api.LogJsApi;
import com.tencent.mtt.browser.jsextension.api.NovelJsApi;
import com.tencent.mtt.browser.jsextension.api.ReaderModeJsApi;
import com.tencent.mtt.browser.jsextension.api.SplashJsApi;
import com.tencent.mtt.browser.jsextension.api.VideoJsApi;
import com.tencent.mtt.browser.jsextension.api.WhitelistJsApi;
import com.tencent.mtt.browser.jsextension.bridge.JsExtensionBridge;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class X5JsExtensions extends JsExtensionBridge {
    private final String logTag = "X5JsExtensions";
    protected JsApiWebCallback facade;

    /**
     * facade is captured when the object is first created. If the first call happens before facade
     * is set, the cached VideoJsApi keeps the earlier value. Creation is not synchronized.
     */
    @JavascriptInterface
    public VideoJsApi video() {
        if (videoApi == null) {
            videoApi = new VideoJsApi(host, "x5mtt.video()", facade);
        }
        return videoApi;
    }

    @JavascriptInterface
    public NovelJsApi novel() {
        if (novelApi == null) {
            novelApi = new NovelJsApi(host, "x5mtt.novel()");
        }
        return novelApi;
    }

    @JavascriptInterface
    public String getNovelHistory(String url) {
        return novel().getHistory(url);
    }

    @JavascriptInterface
    public WhitelistJsApi test() {
        if (testApi == null) {
            // Registered under the plain name "test", while the other accessors use
            // "x5mtt.<name>()" strings.
            testApi = new WhitelistJsApi(host, "test");
        }
        return testApi;
    }

    @JavascriptInterface
    public ReaderModeJsApi readMode() {
        if (readModeApi == null) {
            readModeApi = new ReaderModeJsApi(host, "x5mtt.readMode()");
        }
        return readModeApi;
    }

    @JavascriptInterface
    public LogJsApi logReporter() {
        if (logReporterApi == null) {
            logReporterApi = new LogJsApi(host, "x5mtt.logReporter()");
        }
        return logReporterApi;
    }

    @JavascriptInterface
    public String getLastHistory() {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().getLastHistory();
    }

    @JavascriptInterface
    public String getSpecificHistory(String id) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().getSpecificHistory(id);
    }

    @JavascriptInterface
    public void playLastHistory() {
        JsHelper.statJsApiCall("X5JsExtensions");
        video().playLastHistory();
    }

    @JavascriptInterface
    public void playEpisode(String jsonObject) {
        JsHelper.statJsApiCall("X5JsExtensions");
        video().playEpisode(jsonObject);
    }

    @JavascriptInterface
    public void playEpisodeWithCallback(String jsonObject, String js) {
        JsHelper.statJsApiCall("X5JsExtensions");
        video().playEpisodeWithCallback(jsonObject, js);
    }

    @JavascriptInterface
    public void sniffVideoUrl(String jsCallback, int position, String jsonObject) {
        JsHelper.statJsApiCall("X5JsExtensions");
        video().sniffVideoUrl(jsCallback, position, jsonObject);
    }

    @JavascriptInterface
    public void doFollowShows(String showid) {
        JsHelper.statJsApiCall("X5JsExtensions");
        video().doFollowShows(showid);
    }

    @JavascriptInterface
    public void deleteFollowShows(String showid) {
        JsHelper.statJsApiCall("X5JsExtensions");
        video().deleteFollowShows(showid);
    }

    @JavascriptInterface
    public boolean getFollowShows(String showid) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().getFollowShows(showid);
    }

    @JavascriptInterface
    public boolean doMultiCache(String callback) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().doMultiCache(callback);
    }

    @JavascriptInterface
    public boolean checkIsFollowsUpdate() {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().checkIsFollowsUpdate();
    }

    @JavascriptInterface
    public String canDownload(String callback) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().canDownload(callback);
    }

    @JavascriptInterface
    public String canSniff(String callback) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().canSniff(callback);
    }

    @JavascriptInterface
    public String getHistory(String callback) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().getHistory(callback);
    }

    @JavascriptInterface
    public void autoPlayNextVideo() {
        JsHelper.statJsApiCall("X5JsExtensions");
        // Forwards with a null argument, since the JavaScript signature takes none.
        video().autoPlayNextVideo(null);
    }

    @JavascriptInterface
    public String getBrowserSignature(String callback) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().getBrowserSignature(callback);
    }

    @JavascriptInterface
    public boolean sniffVideoNotifyBrowser(String callback) {
        JsHelper.statJsApiCall("X5JsExtensions");
        return video().sniffVideoNotifyBrowser(callback);
    }

    @JavascriptInterface
    public void loadUrlWithoutReaderMode(String url) {
        JsHelper.statJsApiCall("X5JsExtensions");
        readMode().loadUrlWithoutReaderMode(url);
    }

    @JavascriptInterface
    public String getThrdCallPid() {
        JsHelper.statJsApiCall("X5JsExtensions");
        // The current page's business proxy supplies the value. Each step of the chain is
        // dereferenced without a null check, so a missing current page throws back to the
        // JavaScript caller.
        return BrowserWindowManager.getInstance().getCurrentPage().getBussinessProxy().getThirdCallPid();
    }

    protected VideoJsApi videoApi;
    protected NovelJsApi novelApi;
    protected WhitelistJsApi testApi;
    protected ReaderModeJsApi readModeApi;
    protected LogJsApi logReporterApi;

    public X5JsExtensions(X5WebViewWrapper host) {
        super(host);
    }

    /**
     * This is the only constructor that sets facade. The other two leave it null.
     */
    public X5JsExtensions(JsHelper jsHelper, JsApiWebCallback callback) {
        super(jsHelper);
        facade = callback;
    }

    public X5JsExtensions(IX5WebView x5WebView) {
        // Wraps the raw IX5WebView in an X5WebViewWrapper and continues through the host-based
        // constructor.
        this(new X5WebViewWrapper(x5WebView));
    }

    protected SplashJsApi splashApi;

    @JavascriptInterface
    public SplashJsApi splash() {
        if (splashApi == null) {
            splashApi = new SplashJsApi(host, "x5mtt.splash()");
        }
        return splashApi;
    }

    @JavascriptInterface
    public void setSplashOpaque(String needToCheck){
        JsHelper.statJsApiCall("X5JsExtensions");
        // The string argument is passed to SplashJsApi as received, without parsing here.
        splash().setSplashOpaque(needToCheck);
    }

}
