/*
 * Builds the circle home page on top of the RN native page and adds circle-specific setup.
 * createExtraMap adds a custom web view creator to the extras the base page builds. loadPageConfig
 * starts from the base config, or from a fallback when there is none. It then sets the back URL
 * from the circle id in the page URL via buildCircleUrl.
 */
package com.tencent.mtt.external.circle;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.circle.page.CircleRnWebView;
import com.tencent.mtt.portal.PageConfigManager;
import com.tencent.mtt.portal.RnNativePage;

import java.util.HashMap;

/**
 * 贴吧主页，基于rn容器实现，有单独特殊的逻辑
 */
public class CircleWebPage extends RnNativePage
{
    public CircleWebPage(Context context, FrameLayout.LayoutParams params, TempLayerContainer containerFlag, int nativePageType, MessageCallback msgCb, String it) {
        super(context, params, containerFlag, nativePageType, msgCb, it);
    }

    @Override
    public HashMap<String, Object> createExtraMap() {
        HashMap<String, Object> map = super.createExtraMap();

        CircleRnWebView.CircleRnWebViewCreater creater = new CircleRnWebView.CircleRnWebViewCreater();
        // The creator is stored next to the superclass's entries under the key
        // support_custom_webview_creater.
        map.put("support_custom_webview_creater", creater);

        return map;
    }


    @Override
    public PageConfigManager.PageConfig loadPageConfig(String url) {

        PageConfigManager.PageConfig config = super.loadPageConfig(url);
        // With no configured entry, a fallback config uses the module name as its url and a fixed
        // window title.
        if (config == null) {
            config = new PageConfigManager.PageConfig();
            config.url = this.moduleName;
            config.windowTitle = "融合框架";
        }

        // The back URL is set on the object returned by copy(), not on the config object the
        // superclass returned.
        config = config.copy();

        String backUrl = this.buildCircleUrl(url);
        config.backUrl = backUrl;

        return config;
    }

    /**
     * Returns the base site when url is empty or yields no parameter map. With circleid=42 it
     * appends a circle path whose query is circleid=42. When the map lacks circleid it returns
     * that null or empty value instead, so backUrl ends up null or empty.
     */
    String buildCircleUrl(String url) {
        String circleBaseUrl = "https://quan.qq.com";
        String circleid = null;
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> params = UrlUtils.getUrlParam(url);
            if (params != null) {
                circleid = params.get("circleid");
                if (!TextUtils.isEmpty(circleid)) {
                    circleBaseUrl += "/circle?circleid=" + circleid;
                } else {
                    // 没有circleid时返回取到的原值（null或空串）
                    circleBaseUrl = circleid;
                }
            }
        }
        return circleBaseUrl;
    }
}
