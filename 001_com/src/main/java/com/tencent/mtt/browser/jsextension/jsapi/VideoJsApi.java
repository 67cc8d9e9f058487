/*
 * Adapts video JS API calls to a VideoJsApi implementation from another package, built once in the
 * constructor with the host, the name x5mtt.video() and the web callback. exec counts the call and
 * checks the method's mapped domain when there is one. It then runs three separate condition
 * chains: one for autoPlayNextVideo, one for follow, history, playback, sniffing and caching
 * actions, and one for download, sniff, history and signature queries. Only methods that assign
 * finalResult return text; the rest return null, as does a failed domain check, which is only
 * recorded.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsApi extends JsApiBase {

    protected JsHelper apiHost;
    private JsApiWebCallback callback;
    private com.tencent.mtt.browser.jsextension.api.VideoJsApi videoImpl;
    /**
     * Every name dispatched in exec except getBrowserSignature has an entry here, so that one is
     * dispatched without a domain check.
     */
    private HashMap<String, String> domainMap = null;

    public VideoJsApi(JsHelper host, JsApiWebCallback callback) {
        this.apiHost = host;
        this.callback = callback;
        this.videoImpl = new com.tencent.mtt.browser.jsextension.api.VideoJsApi(host, "x5mtt.video()", this.callback);
        domainMap = new HashMap();
        domainMap.put("autoPlayNextVideo", "x5mtt.autoPlayNextVideo");
        domainMap.put("canDownload", "x5mtt.canDownload");
        domainMap.put("canSniff", "x5mtt.canSniff");
        domainMap.put("checkIsFollowsUpdate", "x5mtt.checkIsFollowsUpdate");
        domainMap.put("deleteFollowShows", "x5mtt.deleteFollowShows");
        domainMap.put("doFollowShows", "x5mtt.doFollowShows");
        domainMap.put("doMultiCache", "x5mtt.doMultiCache");
        domainMap.put("getFollowShows", "x5mtt.getFollowShows");
        domainMap.put("getHistory", "x5mtt.getHistory");
        domainMap.put("getLastHistory", "x5mtt.getLastHistory");
        domainMap.put("getSpecificHistory", "x5mtt.getSpecificHistory");
        domainMap.put("playEpisode", "x5mtt.playEpisode");
        domainMap.put("playEpisodeWithCallback", "x5mtt.playEpisodeWithCallback");
        domainMap.put("playLastHistory", "x5mtt.playLastHistory");
        domainMap.put("sniffVideoUrl", "x5mtt.sniffVideoUrl");
    }

    @Override
    public String exec(String method, final String callback, final JSONObject arg) {
        // Stays null for methods that only perform an action and for a failed domain check.
        String finalResult = null;
        JsHelper.statJsApiCall("OpenJsapiVideo", method);

        String tarDomain = domainMap.get(method);
        if ((tarDomain == null || TextUtils.isEmpty(tarDomain)) || this.apiHost.checkCanJsApiVisit_QQDomain(tarDomain)) {
            // A null argument is passed on as an empty string here and in every other call that
            // takes the argument text.
            if (method.equals("autoPlayNextVideo")) {
                this.videoImpl.autoPlayNextVideo(arg == null ? "" : arg.toString());
            }

            if (method.equals("checkIsFollowsUpdate")) {
                // Boolean results are returned to the page as the text true or false.
                finalResult = Boolean.toString(this.videoImpl.checkIsFollowsUpdate());
            } else if (method.equals("doFollowShows")) {
                this.videoImpl.doFollowShows(arg == null ? "" : arg.toString());
            } else if (method.equals("deleteFollowShows")) {
                this.videoImpl.deleteFollowShows(arg == null ? "" : arg.toString());
            } else if (method.equals("getFollowShows")) {
                finalResult = Boolean.toString(this.videoImpl.getFollowShows(arg == null ? "" : arg.toString()));
            } else if (method.equals("getLastHistory")) {
                finalResult = this.videoImpl.getLastHistory();
            } else if (method.equals("getSpecificHistory")) {
                finalResult = this.videoImpl.getSpecificHistory(arg == null ? "" : arg.toString());
            } else if (method.equals("playLastHistory")) {
                this.videoImpl.playLastHistory();
            } else if (method.equals("sniffVideoUrl")) {
                // Each of the three fields is read in its own try block, so a missing weburl, cla
                // or callback leaves only that value at its default (null, 0, null) while the
                // others are still read.
                String weburl = null;
                if (arg != null) {
                    try {
                        weburl = arg.getString("weburl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                int cla = 0;
                if (arg != null) {
                    try {
                        cla = arg.getInt("cla");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String finalCallback = null;
                if (arg != null) {
                    try {
                        finalCallback = arg.getString("callback");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // sniffVideoUrl is still called when arg is null, with weburl null, cla 0 and no
                // callback.
                this.videoImpl.sniffVideoUrl(weburl, cla, finalCallback);
            } else if (method.equals("playEpisodeWithCallback")) {
                String finalCallback = null;
                if (arg != null) {
                    try {
                        finalCallback = arg.getString("callback");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The whole argument text goes to the implementation together with the callback
                // name read from it.
                this.videoImpl.playEpisodeWithCallback(arg == null ? "" : arg.toString(), finalCallback);
            } else if (method.equals("playEpisode")) {
                this.videoImpl.playEpisode(arg == null ? "" : arg.toString());
            } else if (method.equals("doMultiCache")) {
                this.videoImpl.doMultiCache(arg == null ? "" : arg.toString());
            }

            // This chain is tested after the one above; since the names differ, at most one branch
            // sets finalResult for a given method.
            if (method.equals("canDownload")) {
                finalResult = this.videoImpl.canDownload(arg == null ? "" : arg.toString());
            } else if (method.equals("canSniff")) {
                finalResult = this.videoImpl.canSniff(arg == null ? "" : arg.toString());
            } else if (method.equals("getHistory")) {
                finalResult = this.videoImpl.getHistory(arg == null ? "" : arg.toString());
            } else if (method.equals("getBrowserSignature")) {
                finalResult = this.videoImpl.getBrowserSignature(arg == null ? "" : arg.toString());
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiVideo", method);
        }

        return finalResult;
    }
}
