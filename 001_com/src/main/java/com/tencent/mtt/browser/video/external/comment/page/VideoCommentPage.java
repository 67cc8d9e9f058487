/*
 * Native page that turns a url into the video comment view: loadUrl copies the url and every query
 * parameter into a Bundle, adds the content view built from it and requests a screen rotation.
 * Activation, deactivation, destruction and back navigation are forwarded to that content view,
 * and a back press first closes an open reply panel. contentView is set only in loadUrl, so that
 * call must come before the others. closeWindow cancels the rotation request and steps the current
 * page back.
 */
package com.tencent.mtt.browser.video.external.comment.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.Iterator;
import java.util.Map;

class VideoCommentPage extends NativePage implements LightWindowHost
{
    /**
     * Null until loadUrl builds it through createContentView.
     */
    private VideoCommentContentView contentView;

    public VideoCommentPage(Context context, TempLayerContainer babyWindow)
    {
        super(context, new FrameLayout.LayoutParams(-1, -1), babyWindow);
    }

    @Override
    public void loadUrl(String urlString)
    {
        LogUtils.d("VideoCommentPage", "loadUrl() called with: url = [" + urlString + "]");

        // The full url is stored under "entry_url" before the parameters are copied, so a url
        // parameter with the same key overwrites it.
        Bundle qbUrl = new Bundle();
        qbUrl.putString("entry_url", urlString);
        qbUrl.putInt("callFuncType", 0);

        // every url parameter is passed on to the content view
        Map params = UrlUtils.getUrlParam(urlString);
        if (params.size() > 0) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                // For example, "?videoId=abc&title=x" adds the keys videoId and title, which the
                // content view reads in its constructor.
                qbUrl.putString((String) entry.getKey(), (String) entry.getValue());
            }
        }

        addView(createContentView(qbUrl));

        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if(service != null)
        {
            // Uses the recorded activity as the container; cancelRotate in closeWindow passes the
            // same two arguments.
            service.requestRotate(getContainer(), 3, 1);
        }
    }

    @Override
    public void destroy()
    {
        LogUtils.d("VideoCommentPage", "destroy() called");
        contentView.destroyContent();
    }

    @Override
    public void closeWindow()
    {
        LogUtils.d("VideoCommentPage", "closeWindow() called");

        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if(service != null)
        {
            service.cancelRotate(null, 3, 1);
        }

        PageFrame page = BrowserWindowManager.getInstance().getCurrentPage();
        if (page != null) {
            page.back(false);
        }
    }

    @Override
    public Activity getContainer()
    {
        return ActivityHandler.getInstance().getRecordActivity();
    }

    @Override
    public void active()
    {
        super.active();
        LogUtils.d("VideoCommentPage", "active() called");
        contentView.activate();
    }

    @Override
    public void deactive()
    {
        super.deactive();
        LogUtils.d("VideoCommentPage", "deactive() called");
        contentView.deactivate();
    }

    @Override
    public void onPageFinished(WebViewProxy webView, String url)
    {

    }

    @Override
    public void onOverScroll() { }

    @Override
    public boolean onBackPressed()
    {
        // An open reply panel takes the back press; otherwise the default handling applies.
        if (contentView.dismissReplyIfShowing()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean canGoBack()
    {
        // True only while the content view holds a player.
        return contentView.isEnabled();
    }

    @Override
    public void back(boolean animation)
    {
        // The animation flag is ignored; the content view destroys its media and steps the current
        // page back itself.
        contentView.onBackClicked();
    }

    public View createContentView(Bundle paramBundle)
    {
        // The content view is built with the recorded activity as its context, not with this
        // page's context.
        contentView = new VideoCommentContentView(getContainer(), paramBundle);
        return contentView;
    }

    @Override
    public boolean coverToolbar()
    {
        return true;
    }


    @Override
    public WindowPage.SelfScope getPopType()
    {
        return WindowPage.SelfScope.ONLY_SELF;
    }
}
