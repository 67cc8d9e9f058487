/*
 * Handles the push JS API: exec counts the call and runs the domain check when the action has a
 * mapped domain. For setPushTipsViewSize it reads the position, multi, duration, dismiss and
 * anitype fields from the argument. Every path returns null, and a failed check is only recorded
 * as a statistic.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.jsextension.JsHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class PushJsApi extends JsApiBase {
    JsHelper apiHost;
    private HashMap<String, String> domainMap = null;

    public PushJsApi(JsHelper host) {
        this.apiHost = host;
        domainMap = new HashMap<>();
    }

    @Override
    @JavascriptInterface
    public String exec(String action, String callback, JSONObject arg) {
        String tarDomain = domainMap.get(action);
        JsHelper.statJsApiCall("PushJsApi", action);
        // TextUtils.isEmpty treats a null lookup result as empty, so unmapped actions pass without
        // a domain check.
        if (TextUtils.isEmpty(tarDomain) || apiHost.checkCanJsApiVisit_QQDomain(tarDomain)) {
            if ("setPushTipsViewSize".equals(action)) {
                LogUtils.d("PushJsApi", "setPushTipsViewSize arg:" + arg);
                int position = arg.optInt("position");
                float max = (float) arg.optDouble("multi");
                float duration = (float) arg.optDouble("duration");
                int dismiss = arg.optInt("dismiss");
                int anitype = arg.optInt("anitype");
                // clamp the duration to [0, 1] before converting to milliseconds
                if (duration > 1.0f) {
                    duration = 1.0f;
                }
                if (duration < 0.0f) {
                    duration = 0.0f;
                }
                // Seconds become milliseconds: a duration of 0.25 gives 250, and 3.0 is clamped to
                // 1.0 first, giving 1000. A missing duration comes back from optDouble as NaN,
                // which fails both clamp comparisons and casts to 0.
                int tipsDuration = (int) (1000.0f * duration);
            }
            return null;
        }
        JsHelper.statJsApiCheckDomainFail("PushJsApi", action);
        return null;
    }

}
