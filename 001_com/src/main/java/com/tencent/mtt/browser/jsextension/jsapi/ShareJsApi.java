/*
 * Exposes sharing and favorites to web pages: exec looks up a per-method domain, checks it with
 * the host, then dispatches to canShareTo, share, favor, hasFavored or delFavor. Each of those
 * checks again, against a domain built from a stack-trace method name, before touching the share
 * or favorites service. Share requests go through a JsImplements helper created on first use.
 * Favorite requests reply asynchronously by sending success or failure callbacks through the host
 * with the page's callback id. Only canShareTo yields a value from exec; the other branches return
 * null.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.bridge.JsImplements;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJsApi extends JsApiBase {

    protected JsHelper apiHost;
    JsImplements shareHelper;
    /**
     * Maps each exec method name to the domain the host must allow; names with no entry skip the
     * check in exec.
     */
    private HashMap<String, String> domainMap = null;

    public ShareJsApi(JsHelper host) {
        this.apiHost = host;
        domainMap = new HashMap<>();
        domainMap.put("canShareTo", "x5mtt.canShareTo");
        domainMap.put("share", "app.share");
        domainMap.put("favor", "share.favor");
        domainMap.put("hasFavored", "share.hasFavored");
        domainMap.put("delFavor", "share.delFavor");
    }

    @Override
    public String exec(String method, final String callback, final JSONObject arg) {
        String tarDomain = domainMap.get(method);
        if ((tarDomain == null || TextUtils.isEmpty(tarDomain)) || this.apiHost.checkCanJsApiVisit_QQDomain(tarDomain)) {
            JsHelper.statJsApiCall("OpenJsapiShare", method);
            if("canShareTo".equals(method)) {
                // The -1, 0 or 1 result of canShareTo is returned to the page as its decimal text.
                return String.valueOf(canShareTo(arg.toString()));
            } else if("share".equals(method)) {
                try {
                    // getString throws when cb is missing, so no share happens without a cb field;
                    // the exception is only printed.
                    String finalCallback = arg.getString("cb");
                    share(arg.toString(), finalCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if("favor".equals(method)) {
                favor(callback, arg);
            } else if("hasFavored".equals(method)) {
                hasFavored(callback, arg);
            } else if("delFavor".equals(method)) {
                delFavor(callback, arg);
            }
        } else {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiShare", method);
        }
        return null;
    }

    @JavascriptInterface
    public int canShareTo(String appInfo) {
        JsHelper.statJsApiCall("OpenJsapiShare");
        // The domain is built from the method name at index 2 of the current thread's stack trace,
        // so it depends on how this method was reached rather than on a constant.
        String domain = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        int canShare = -1;
        if (!apiHost.checkCanJsApiVisit_QQDomain(domain)) {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiShare");
        } else {
            if (QBContext.getInstance().getService(IShare.class) != null) {
                canShare = QBContext.getInstance().getService(IShare.class).canShareToJs(appInfo) ? 1 : 0;
            }
        }
        return canShare;
    }

    @JavascriptInterface
    public void share(String appInfo, String callback) {
        JsHelper.statJsApiCall("OpenJsapiShare");
        String domain = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!apiHost.checkCanJsApiVisit_QQDomain(domain)) {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiShare");
        } else {
            // With an empty callback the helper's one-argument jsCallShare is used; otherwise the
            // callback name is passed along with the app info.
            if (TextUtils.isEmpty(callback)) {
                getShareHelper().jsCallShare(appInfo);
            } else {
                getShareHelper().jsCallShare(appInfo, callback);
            }
        }
    }

    @JavascriptInterface
    public void favor(final String callback, final JSONObject arg) {
        final String callbackId = callback;
        LogUtils.d("OpenJsapiShare", "favor. callbackId:" + callback + ", argsJson:" + arg);
        JsHelper.statJsApiCall("OpenJsapiShare");
        String domain = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!apiHost.checkCanJsApiVisit_QQDomain(domain)) {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiShare");
        } else {
            JsHelper.statJsApiCall("OpenJsapiShare");
            // optString gives an empty string for a missing url, title, icon or contentfrom, and
            // optInt gives 0 for a missing favortype.
            String url = arg.optString("url");
            String title = arg.optString("title");
            String icon = arg.optString("icon");
            String contentfrom = arg.optString("contentfrom");
            int favortype = arg.optInt("favortype");
            // 201 is the type for favortype 0, for a missing field, or for any value outside 1 to
            // 4. For example, favortype 2 maps to 300 and favortype 4 maps to 400.
            int finalFavorType = 201;
            if (favortype == 1) {
                finalFavorType = 301;
            } else if (favortype == 2) {
                finalFavorType = 300;
            } else if (favortype == 3) {
                finalFavorType = 500;
            } else if (favortype == 4) {
                finalFavorType = 400;
            }
            // The service reports back through the listener, and its JSON result is forwarded
            // unchanged to the page as the success or failure payload for this callback id.
            QBContext.getInstance().getService(IFavService.class).addFavorite(url, title, finalFavorType, icon, contentfrom, new IFavService.AddFavListener() {
                @Override
                public void onAddSuccess(JSONObject finalResult) {
                    apiHost.sendSuccJsCallback(callbackId, finalResult);
                }

                @Override
                public void onAddFailed(JSONObject finalResult) {
                    apiHost.sendFailJsCallback(callbackId, finalResult);
                }
            },null);
        }
    }

    @JavascriptInterface
    public void delFavor(final String callback, JSONObject arg) {
        final String callbackId = callback;
        LogUtils.d("OpenJsapiShare", "delFavor. callbackId:" + callback + ", argsJson:" + arg);
        JsHelper.statJsApiCall("OpenJsapiShare");
        String domain = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!apiHost.checkCanJsApiVisit_QQDomain(domain)) {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiShare");
        } else {
            JsHelper.statJsApiCall("OpenJsapiShare");
            String url = arg.optString("url");
            // Deletion carries no result data, so both callbacks send a null payload.
            QBContext.getInstance().getService(IFavService.class).deleteFavorite(url, new IFavService.DelFavListener() {
                @Override
                public void onDelSuccess() {
                    apiHost.sendSuccJsCallback(callbackId, null);
                }

                @Override
                public void onDelFailed() {
                    apiHost.sendFailJsCallback(callbackId, null);
                }
            });
        }
    }

    @JavascriptInterface
    public void hasFavored(final String callback, JSONObject arg) {
        final String callbackId = callback;
        JsHelper.statJsApiCall("OpenJsapiShare");
        String domain = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!apiHost.checkCanJsApiVisit_QQDomain(domain)) {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiShare");
        } else {
            JsHelper.statJsApiCall("OpenJsapiShare");
            String url = arg.optString("url");
            QBContext.getInstance()
                    .getService(IFavService.class)
                    .checkFavorite(url, -1, new ValueCallback<Integer>() {
                        @Override
                        public void onReceiveValue(Integer value) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put("hasFavored", value);
                                apiHost.sendSuccJsCallback(callbackId, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Creates the JsImplements helper on first use and reuses the same instance for later shares.
     */
    private JsImplements getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new JsImplements(apiHost);
        }
        return shareHelper;
    }
}
