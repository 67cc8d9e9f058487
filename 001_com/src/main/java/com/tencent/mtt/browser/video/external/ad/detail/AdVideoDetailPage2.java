package com.tencent.mtt.browser.video.external.ad.detail;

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

import java.util.Map;

/**
 * Native page that hosts the ad video detail UI as a light window. loadUrl turns the URL and its
 * query parameters into a bundle, builds the view through the controller, adds it and requests a
 * screen rotation. active and deactive call the superclass first, then the controller. destroy
 * cancels the rotation and destroys the controller.
 */
class AdVideoDetailPage2 extends NativePage implements LightWindowHost {
    private final AdVideoDetailController controller = new AdVideoDetailController();

    public AdVideoDetailPage2(Context context, TempLayerContainer tempLayerContainer) {
        super(context, new FrameLayout.LayoutParams(-1, -1), tempLayerContainer);
    }

    @Override
    public void closeWindow() {
        LogUtils.d("ADVideoDetailPage", "closeWindow() called");
        // Goes back one step on the browser's current page frame, not on this page directly;
        // nothing happens if no page is current.
        PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
        if (pageFrame != null) {
            pageFrame.back(false);
        }
    }

    @Override
    public Activity getContainer() {
        // The current activity from ActivityHandler becomes the context for every view the
        // controller builds.
        return ActivityHandler.getInstance().getCurrentActivity();
    }

    @Override
    public WindowPage.SelfScope getPopType() {
        return WindowPage.SelfScope.ONLY_SELF;
    }

    @Override
    public void loadUrl(String qbUrl) {
        LogUtils.d("ADVideoDetailPage", "loadUrl() called with: url = [" + qbUrl + "]");

        Bundle bundle = new Bundle();
        bundle.putString("entry_url", qbUrl);
        bundle.putInt("callFuncType", 0);

        // Each query parameter becomes a bundle string. For example, "?videoUrl=v&webUrl=w"
        // supplies the keys the content view reads, and a parameter named entry_url would
        // overwrite the entry written above.
        Map<String, String> params = UrlUtils.getUrlParam(qbUrl);
        if (params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        View view = controller.createView(this, bundle);
        addView(view);
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            // The same arguments, 3 and 1, are passed to cancelRotate in destroy().
            service.requestRotate(getContainer(), 3, 1);
        }
    }

    @Override
    public void onPageFinished(WebViewProxy view, String url) {

    }

    @Override
    public void active() {
        super.active();
        LogUtils.d("ADVideoDetailPage", "active() called");
        controller.active();
    }

    @Override
    public void deactive() {
        super.deactive();
        LogUtils.d("ADVideoDetailPage", "deactive() called");
        controller.deactive();
    }

    @Override
    public void destroy() {
        LogUtils.d("ADVideoDetailPage", "destroy() called");
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            // Cancels the rotation requested in loadUrl, passing null for the container.
            service.cancelRotate(null, 3, 1);
        }
        // This makes the content view send its play report and release the player and the web
        // view.
        controller.destroy();
    }

    @Override
    public boolean coverToolbar() {
        // Always true: this page covers the toolbar.
        return true;
    }

    @Override
    public void onOverScroll() {

    }
}
