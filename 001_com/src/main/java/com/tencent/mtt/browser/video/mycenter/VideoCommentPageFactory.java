package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoOptions;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

import java.util.HashMap;

/**
 * @页面跳转入口
 * 跳转规则：xf://xiafancomment?vid=0&recommFst=true
 */
public class VideoCommentPageFactory extends TempLayerContainer {

    public VideoCommentPageFactory(Context context, BrowserWindow2 window) {
        super(context, window);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest request) {
        if (request != null && !TextUtils.isEmpty(request.url)) {
            HashMap<String, String> params = UrlUtils.getUrlParam(request.url);
            if (params != null) {
                FeedsVideoOptions options = new FeedsVideoOptions();
                // The vid value goes into options.title as it stands.
                if (params.containsKey("vid")) {
                    options.title = params.get("vid");
                }
                // Only the exact strings "true" and "false" change enabled; any other value, or a
                // missing recommFst key, leaves the FeedsVideoOptions default, so recommFst=TRUE
                // changes nothing.
                if (params.containsKey("recommFst")) {
                    String str = params.get("recommFst");
                    if ("false".equals(str)) {
                        options.enabled = false;
                    } else if ("true".equals(str)) {
                        options.enabled = true;
                    }
                }
                request.setExtra(options);
            }
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return new VideoCommentPage(getContext(), request, lp, this);
    }
}
