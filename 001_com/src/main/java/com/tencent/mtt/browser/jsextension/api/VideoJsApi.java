/*
 * Exposes video features to page JavaScript as an Android WebView bridge object. Nearly every
 * method follows the same path. It records a call statistic, then asks the inherited
 * checkJsAPICanVisist whether the page may use that method name. If allowed, it looks up
 * IVideoService through QBContext and hands the work to its video JS extension. If refused, it
 * records a domain-fail statistic and returns false or null. The constructor maps each gated
 * method name to a permission item, so a new gated method needs an entry there;
 * sniffVideoNotifyBrowser is the one method that skips the check.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.qbcontext.core.QBContext;

public class VideoJsApi extends JsApiBase {

    /**
     * The same helper passed to super, kept here for UI-thread posting, page URL and title, the
     * auto-play flag and encryption in the methods below.
     */
    protected JsHelper host;
    private String sourceTag;
    /**
     * Receives results of asynchronous video sniffing; sniffVideoUrl and sniffVideoNotifyBrowser
     * pass it on to the video extension.
     */
    private JsApiWebCallback listener;

    public VideoJsApi(JsHelper host, String jsSourceTag, JsApiWebCallback listener) {
        super(host);
        this.listener = listener;

        this.host = host;
        this.sourceTag = jsSourceTag;
        host.loadKey();

        // 在apiDomains中配置各接口对应的权限项
        apiDomains.put("checkIsFollowsUpdate", "qb.video.checkIsFollowsUpdate");
        // Keys are the exact method names passed to checkJsAPICanVisist. playEpisode has no entry
        // of its own because it is gated through playEpisodeWithCallback, and
        // sniffVideoNotifyBrowser is not checked at all.
        apiDomains.put("doFollowShows", "qb.video.doFollowShows");
        apiDomains.put("deleteFollowShows", "qb.video.deleteFollowShows");
        apiDomains.put("getFollowShows", "qb.video.getFollowShows");
        apiDomains.put("getLastHistory", "qb.video.getLastHistory");
        apiDomains.put("getSpecificHistory", "qb.video.getSpecificHistory");
        apiDomains.put("playLastHistory", "qb.video.playLastHistory");
        apiDomains.put("autoPlayNextVideo", "qb.video.autoPlayNextVideo");
        apiDomains.put("sniffVideoUrl", "qb.video.sniffVideoUrl");
        apiDomains.put("playEpisodeWithCallback", "qb.video.playEpisodeWithCallback");

        apiDomains.put("doMultiCache", "qb.video.doMultiCache");
        apiDomains.put("canDownload", "qb.video.canDownload");
        apiDomains.put("canSniff", "qb.video.canSniff");
        apiDomains.put("getHistory", "qb.video.getHistory");

        apiDomains.put("getBrowserSignature", "qb.video.getBrowserSignature");
    }

    @JavascriptInterface
    public void doFollowShows(String showMsg) {
        JsHelper.statJsApiCall("jsVideo");

        LogUtils.d("jsdev", "doFollowShows");
        // A denied call or a missing service does nothing, and the page gets no signal either way.
        if (checkJsAPICanVisist("doFollowShows")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                // The literal "jsVideo" goes to the extension as the caller tag, the same string
                // used for the statistics.
                videoExt.getVideoJsExtension().doFollowShows(showMsg, "jsVideo");
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
    }

    @JavascriptInterface
    public void deleteFollowShows(String cid) {
        JsHelper.statJsApiCall("jsVideo");

        LogUtils.d("jsdev", "deleteFollowShows");
        if (checkJsAPICanVisist("deleteFollowShows")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                videoExt.getVideoJsExtension().deleteFollowShows(cid, "jsVideo");
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
    }

    @JavascriptInterface
    public boolean getFollowShows(String cid) {
        JsHelper.statJsApiCall("jsVideo");

        // Stays false when access is denied or the video service is absent, so the page cannot
        // tell those cases from "not followed".
        boolean followed = false;
        LogUtils.d("jsdev", "getFollowShows");
        if (checkJsAPICanVisist("getFollowShows")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                followed = videoExt.getVideoJsExtension().getFollowShows(cid, "jsVideo");
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return followed;
    }

    @JavascriptInterface
    public boolean checkIsFollowsUpdate() {
        JsHelper.statJsApiCall("jsVideo");

        // False also covers denied access and an absent service, not only a failed check.
        boolean checkSucc = false;
        LogUtils.d("jsdev", "checkIsFollowsUpdate");
        if (checkJsAPICanVisist("checkIsFollowsUpdate")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                checkSucc = videoExt.getVideoJsExtension().checkIsFollowsUpdate();
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return checkSucc;
    }

    @JavascriptInterface
    public String getLastHistory() {
        JsHelper.statJsApiCall("jsVideo");

        LogUtils.d("jsdev", "getLastHistory");
        if (checkJsAPICanVisist("getLastHistory")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                return videoExt.getVideoJsExtension().getLastHistory();
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        // Null covers both denial and a missing service.
        return null;
    }

    @JavascriptInterface
    public String getSpecificHistory(String cid) {
        JsHelper.statJsApiCall("jsVideo");

        if (checkJsAPICanVisist("getSpecificHistory")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                return videoExt.getVideoJsExtension().getSpecificHistory(cid);
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return null;
    }

    @JavascriptInterface
    public void playLastHistory() {
        JsHelper.statJsApiCall("jsVideo");

        if (checkJsAPICanVisist("playLastHistory")) {
            // Bridge methods run on a WebView background thread, so playback is posted to the UI
            // thread. The service is looked up inside the runnable, when it actually runs.
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
                    if (videoExt != null) {
                        videoExt.getVideoJsExtension().playLastHistory();
                    }
                }
            });
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
    }

    @JavascriptInterface
    public void autoPlayNextVideo(String videoSourceKey) {
        JsHelper.statJsApiCall("jsVideo");

        if (checkJsAPICanVisist("autoPlayNextVideo")) {
            // Handled by the host rather than the video service. The flag passed is always true,
            // so this bridge gives the page no way to turn it off.
            host.setAutoPlayNextVideo(videoSourceKey, true);
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
    }

    @JavascriptInterface
    public void sniffVideoUrl(String pageUrl, int quality, final String openTag) {
        JsHelper.statJsApiCall("jsVideo");
        if (checkJsAPICanVisist("sniffVideoUrl")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                // Results arrive later through listener, not through a return value.
                videoExt.getVideoJsExtension().sniffVideoUrl(listener, pageUrl, quality, openTag);
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
    }

    @JavascriptInterface
    public void playEpisodeWithCallback(String jsonString, String introText) {
        JsHelper.statJsApiCall("jsVideo");
        if (checkJsAPICanVisist("playEpisodeWithCallback")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                videoExt.getVideoJsExtension().playEpisodeWithCallback(jsonString, introText);
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
    }

    @JavascriptInterface
    public void playEpisode(String jsonString) {
        JsHelper.statJsApiCall("jsVideo");
        // Delegates with no intro text, so permission is checked under the playEpisodeWithCallback
        // entry. One call records the call statistic twice, once here and once in the delegate.
        playEpisodeWithCallback(jsonString, null);

    }

    //批量缓存
    @JavascriptInterface
    public boolean doMultiCache(String jsonString) {
        JsHelper.statJsApiCall("jsVideo");
        boolean ret = false;
        if (checkJsAPICanVisist("doMultiCache")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                ret = videoExt.getVideoJsExtension().doMultiCache(jsonString);
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return ret;
    }

    //查询下载
    @JavascriptInterface
    public String canDownload(String jsonString) {
        JsHelper.statJsApiCall("jsVideo");
        // Stays null when access is denied or the service is absent.
        String ret = null;
        if (checkJsAPICanVisist("canDownload")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                ret = videoExt.getVideoJsExtension().canDownload(jsonString);
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return ret;
    }

    //查询嗅探情况
    @JavascriptInterface
    public String canSniff(String jsonString) {
        JsHelper.statJsApiCall("jsVideo");
        String ret = null;
        if (checkJsAPICanVisist("canSniff")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                ret = videoExt.getVideoJsExtension().canSniff(jsonString);
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return ret;
    }

    //查询播放历史
    @JavascriptInterface
    public String getHistory(String jsonString) {
        JsHelper.statJsApiCall("jsVideo");
        String ret = null;
        if (checkJsAPICanVisist("getHistory")) {
            IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
            if (videoExt != null) {
                // Like the follow methods, passes the "jsVideo" caller tag along with the page's
                // JSON.
                ret = videoExt.getVideoJsExtension().getHistory(jsonString, "jsVideo");
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return ret;
    }

    //通知浏览器嗅探
    @JavascriptInterface
    public boolean sniffVideoNotifyBrowser(String openTag) {
        // Unlike the other methods, this records no statistic and does not consult
        // checkJsAPICanVisist. The page URL and title are read from host at call time.
        IVideoService videoExt = QBContext.getInstance().getService(IVideoService.class);
        if (videoExt != null) {
            return videoExt.getVideoJsExtension().sniffVideoNotifyBrowser(listener, openTag, "jsVideo", host.getUrl(), host.getTitle());
        } else {
            // Returns true when the video service is absent, unlike the false and null defaults
            // elsewhere.
            return true;
        }
    }

    //浏览器签名
    @JavascriptInterface
    public String getBrowserSignature(String secretKey) {
        JsHelper.statJsApiCall("jsVideo");

        if (checkJsAPICanVisist("getBrowserSignature")) {
            // Colons are stripped, so AA:BB:CC:DD:EE:FF becomes mac:AABBCCDDEEFF; (17 characters).
            // It stays null if no address is available and is then skipped below.
            String macInfo = ScreenUtils.getMacAddress();
            if (macInfo != null) {
                macInfo = "mac:" + macInfo.replace(":", "") + ";";
            }
            // Unlike the other fields, this one has no trailing semicolon; it is appended last.
            String guidInfo = "guid:" + GuidManager.getInstance().getGuidHex();
            final String BVER_CONSTANT = "1.2";
            String bverInfo = "bver:"+BVER_CONSTANT+";";
            // A null secretKey becomes the text "null" here through string concatenation.
            String andInfo = secretKey + ";";

            // The plaintext is capped at 117 characters. The key part alone must fit, or null is
            // returned. Then mac, bver and guid are appended in that order, each only if it still
            // fits, and a skipped field does not stop later ones. For example, a 100-character key
            // gives 101; mac (17) would make 118 and is skipped; bver:1.2; (9) makes 110; guid is
            // added only if its prefix plus hex adds at most 7 more.
            if (andInfo == null || andInfo.length() > 117) return null;
            if (macInfo != null && andInfo.length() + macInfo.length() <= 117) andInfo += macInfo;
            if (bverInfo != null && andInfo.length() + bverInfo.length() <= 117) andInfo += bverInfo;
            if(guidInfo != null && andInfo.length() + guidInfo.length() <= 117) andInfo += guidInfo;
            
            // The assembled text goes to host for encryption, and the page receives that result.
            // It gets null instead on denial or an over-long key.
            return host.getCryptText(andInfo);
        } else {
            JsHelper.statJsApiCheckDomainFail("jsVideo");
        }
        return null;
    }
}
