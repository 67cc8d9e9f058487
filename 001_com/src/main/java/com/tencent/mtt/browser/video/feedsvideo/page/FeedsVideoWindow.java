/*
 * Runs the feeds video flow as a temporary window layer and acts as FeedsVideoHost for its pages.
 * buildEntryPage records whether a third party opened it and stores the url and request extras in
 * the shared arguments bundle. It then asks FeedsVideoPageFactory for the first page and wraps it
 * in a FeedsVideoPage. Page pushes and back requests go to that FeedsVideoPage while it is the
 * current page. Rotation is requested on start and group activation and cancelled on group
 * deactivation and destroy.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.data.VideoPraiseManager;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;

public class FeedsVideoWindow extends TempLayerContainer implements FeedsVideoHost {

    /**
     * Set from the "isThirdCall" extra or setThirdCall; decides whether a back on the last page
     * finishes the activity.
     */
    private boolean thirdCall;
    /**
     * Shared with pages through getArguments; buildEntryPage writes the url and extras into it
     * before the factory runs.
     */
    Bundle arguments = new Bundle();
    /**
     * Created with only context set; constructing it may show a mobile-network toast.
     */
    private final VideoPageParams pageData;
    /**
     * When set, a back on the last page calls onExit instead of the default exit handling.
     */
    FeedsVideoCallback callback = null;
    private Context context;
    private String url;

    public FeedsVideoWindow(
            BrowserWindow2 parent, Context context,
            String url) {
        super(context, parent);
        this.context = context;
        pageData = new VideoPageParams();
        this.pageData.context = context;
        this.url = url;
    }

    public void setCallback(FeedsVideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public WebPage buildEntryPage(WindowRequest wr) {
        FeedsItemView feedsVideoPage = null;
        // A null request, or one without extras, leaves thirdCall at its previous value.
        Bundle extra = (wr != null) ? wr.getExtras() : null;

        if (extra != null) {
            thirdCall = extra.getBoolean("isThirdCall");
        }

        FeedsVideoUtils.putFeedsVideoUrl(arguments, url);

        FeedsVideoUtils.putFeedsVideoExtra(arguments, extra);

        feedsVideoPage = FeedsVideoPageFactory.createPage(pageData, this);
        // A null page from the factory yields no entry page.
        return feedsVideoPage != null ? createEntryPage(feedsVideoPage) : null;
    }

    @Override
    public void destroy() {
        // super.destroy runs first, then pending praise requests are sent and the rotation request
        // is cancelled.
        super.destroy();

        VideoPraiseManager.getInstance().sendPraiseRequest();

        releaseRotationLock();
    }

    private void releaseRotationLock() {
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            service.cancelRotate(null, 3, 1);
        }
    }

    /**
     * FeedsVideoController reads its "feedsVideoExtra" bundle from this when this window is its
     * host.
     */
    @Override
    public Bundle getArguments() {
        return arguments;
    }

    @Override
    public void addPage(FeedsItemView page) {
        // Does nothing unless the current page is a FeedsVideoPage.
        FeedsVideoPage videoPage = currentVideoPage();

        if (videoPage != null) {
            videoPage.addPage(page);
        }
    }

    private NativePage createEntryPage(FeedsItemView feedsVideoPage) {
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        return new FeedsVideoPage(getContext(), lp, this, feedsVideoPage);
    }

    @Override
    public void onBackRequested(FeedsItemView view) {
        FeedsVideoPage videoPage = currentVideoPage();

        // With a callback, back either pops a page or hands exit to the callback; thirdCall and
        // back() are not consulted.
        if (this.callback != null) {
            if (videoPage != null && videoPage.hasMultiplePages()) {
                popPage(view);
            } else {
                this.callback.onExit();
            }
            return;
        }

        if (videoPage != null && videoPage.hasMultiplePages()) {
            popPage(view);
        } else if (thirdCall) {// 第三方调起，到主界面逻辑
            QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();

            if (activity != null) {
                StatManager.getInstance().setAppExiting(true);
                activity.finish();
            }
        } else {
            // Otherwise the whole layer goes back.
            back();
            return;
        }
    }

    private void popPage(FeedsItemView view) {
        FeedsVideoPage videoPage = currentVideoPage();
        if (videoPage != null) {
            videoPage.removePage(view);
        }
    }

    /**
     * Null when the current page is not a FeedsVideoPage, e.g. when buildEntryPage returned null.
     */
    private FeedsVideoPage currentVideoPage() {
        WebPage page = getCurrentPage();

        if (page instanceof FeedsVideoPage) {
            return (FeedsVideoPage) page;
        }

        return null;
    }

    private boolean activeState;

    @Override
    public void groupActive() {
        // activeState is raised and rotation requested before super, then the top page resumes.
        activeState = true;

        acquireRotationLock();

        super.groupActive();

        WebPage page = getCurrentPage();
        if (page instanceof FeedsVideoPage) {
            ((FeedsVideoPage) page).resumeCurrent();
        }
    }

    @Override
    public void groupDeActive() {
        // Mirrors groupActive in reverse: super first, then rotation is released and the top page
        // paused.
        super.groupDeActive();

        releaseRotationLock();

        activeState = false;

        WebPage page = getCurrentPage();
        if (page instanceof FeedsVideoPage) {
            ((FeedsVideoPage) page).pauseCurrent();
        }
    }

    private void acquireRotationLock() {
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            service.requestRotate(null, 3, 1);
        }
    }

    @Override
    public void onStart() {
        acquireRotationLock();
        super.onStart();
    }

    @Override
    public boolean isThirdCall() {
        return thirdCall;
    }

    public void setThirdCall(boolean thirdCall) {
        this.thirdCall = thirdCall;
    }

    public boolean handleBackPressed() {
        FeedsVideoPage videoPage = currentVideoPage();
        // False when there is no FeedsVideoPage, so the caller handles back itself.
        return videoPage != null ? videoPage.onBackPressed() : false;
    }

    @Override
    public VideoPageParams getPageData() {
        return pageData;
    }

    @Override
    public boolean onOverScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        FeedsVideoPage videoPage = currentVideoPage();
        // Without a FeedsVideoPage the over-scroll is reported as handled.
        return videoPage != null ? videoPage.onOverScroll(scrollX, scrollY, oldScrollX, oldScrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent): true;
    }

}
