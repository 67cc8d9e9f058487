/*
 * Chooses the first page of the SIM section from the action part of a request URL, building either
 * a native page or a SimWebPage loaded with a fixed address. resolveUrl applies the same action
 * rules but returns only the address for web-backed cases, and null where a native page would be
 * shown. With no matching action, the saved order status decides between the native status page
 * and the home web page.
 */
package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.tencentsim.TencentSimUtils;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;

import app.resources.alias.ResourceAliasesC;
import com.tencent.xiafan.R;

public class SimContainer extends TempLayerContainer {

    /**
     * The page most recently built by buildEntryPage.
     */
    private NativePage currentPage;

    public SimContainer(Context context, BrowserWindow2 window) {
        super(context, window);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        String url;

        // A null request or an empty URL yields no page.
        if ((request != null) && !TextUtils.isEmpty(request.url)) {
            url = request.url;
        } else {
            return null;
        }

        String action = UrlUtils.getAction(url);
        LogUtils.d("SimContainer", "SimContainer|url:" + url + "|action:" + action);

        // The status and verify actions give native full-size pages; home, apply and qa give web
        // pages, and qa gets its own title string.
        if ("status".equals(action)) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            currentPage = new TrafficSavingPage(getContext(), lp, this);
        } else if ("home".equals(action)) {
            // The home address is the same one the default branch falls back to.
            currentPage = new SimWebPage(getContext(), new WindowRequest("http://res.browser.example/activity/card/html/video-flow.html"), this);
        } else if ("apply".equals(action)) {
            currentPage = new SimWebPage(getContext(), new WindowRequest("https://m.carrier.example/card/head-card.html?channel=91"), this);
        } else if("verify".equals(action)){
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            currentPage = new SimVerifyPage(getContext(), lp, this);
        } else if("qa".equals(action)){
            currentPage = new SimWebPage(getContext(), new WindowRequest("http://res.browser.example/activity/card/html/video-problem.html"), this, ResourceUtils.getString(R.string.simQaTitle));
        } else {
            // Any other action, including none, falls back on the saved order status, whose
            // default -1 is checked by TencentSimUtils.isValidOrderStatus; each branch records its
            // own statistics event.
            boolean isValidStatus = false;
            int orderStatus = PublicSettingManager2.getInstance().getPreferenceInt("key_sim_order_status", -1);
            if (TencentSimUtils.isValidOrderStatus(orderStatus)) {
                isValidStatus = true;
            }

            if (isValidStatus) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                currentPage = new TrafficSavingPage(getContext(), lp, this);
                StatManager.getInstance().recordEvent("CANK11_1");
            } else {
                currentPage = new SimWebPage(getContext(), new WindowRequest("http://res.browser.example/activity/card/html/video-flow.html"), this);
                StatManager.getInstance().recordEvent("CANK11_2");
            }
        }

        // Every built page gets the same background before it is returned.
        if(null != currentPage){
            currentPage.setBackgroundNormalIds(ImageResIds.NONE, ResourceAliasesC.resAliasC66);
            return currentPage;
        }
        return null;
    }

    /**
     * For example, action apply returns the apply address and verify returns null. An unknown
     * action returns null when the order status is valid, and the home address when it is not.
     */
    String resolveUrl(String url) {
        String action = UrlUtils.getAction(url);
        LogUtils.d("SimContainer", "loadUrl|url:" + url + "|action:" + action);
        // Empty branches fall through to the final null return.
        if("status".equals(action)){

        }else if ("home".equals(action)) {
            return "http://res.browser.example/activity/card/html/video-flow.html";
        } else if ("apply".equals(action)) {
            return "https://m.carrier.example/card/head-card.html?channel=91";
        } else if("verify".equals(action)){

        } else if("qa".equals(action)){
            return "http://res.browser.example/activity/card/html/video-problem.html";
        } else {
            boolean isValidStatus = false;
            int orderStatus = PublicSettingManager2.getInstance().getPreferenceInt("key_sim_order_status", -1);
            LogUtils.d("SimContainer", "loadUrl|orderStatus:" + orderStatus);
            if (TencentSimUtils.isValidOrderStatus(orderStatus)) {
                isValidStatus = true;
            }

            // A valid order status means the native status page, so no address is returned.
            if (isValidStatus) {

            } else {
                return "http://res.browser.example/activity/card/html/video-flow.html";
            }
        }
        return null;
    }

}
