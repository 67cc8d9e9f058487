/*
 * Hosts a stack of FeedsItemView pages in a native page, attaching only the top one as a full-size
 * child view. addPage pushes a page, detaching and deactivating the previous top but keeping it in
 * pageStack; removePage destroys and drops the top and reattaches whatever is now last. Lifecycle,
 * back and scene-color calls are forwarded to currentPage, and volume keys are passed to the
 * current feeds player as an event. FeedsVideoWindow uses hasMultiplePages to choose between
 * popping a page and leaving.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.homepage.facade.IHomePage;
import com.tencent.mtt.browser.homepage.facade.IHomePageExtension;
import com.tencent.mtt.browser.push.facade.IPushTokenSerivce;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoContainer;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class FeedsVideoPage extends NativePage
        implements IHomePageExtension, IHomePage {

    /**
     * The visible page and the last element of pageStack; it becomes null only when removePage
     * empties the stack.
     */
    FeedsItemView currentPage;
    /**
     * Ordered bottom to top; pages below the top stay alive but are not attached as views.
     */
    ArrayList<FeedsItemView> pageStack = new ArrayList<FeedsItemView>();

    /**
     * The first page is pushed at once so currentPage is set before lifecycle calls arrive; the
     * constructor also sets up system bar colors on the recorded activity's content view and
     * triggers a push-token call.
     */
    public FeedsVideoPage(Context context, FrameLayout.LayoutParams lp, TempLayerContainer parent,
            FeedsItemView videoDetailsView) {
        super(context, lp, parent);
        addPage(videoDetailsView);
        ViewGroup view = (ViewGroup) ActivityHandler.getInstance().getRecordActivity().getContentView();
        ActivityHandler.getInstance().getRecordActivity().initSystemBarColorManagerIfNeed(view, false);
        IPushTokenSerivce service = QBContext.getInstance().getService(IPushTokenSerivce.class);
        service.doXfTokenFeature();
    }

    /*
     * 调节视频声音大小
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only key-down events for the two volume keys are forwarded, and only while a feeds
        // player exists; the event still goes to super, so the usual volume handling also happens.
        if (FeedsVideoContainer.currentPlayer != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("keycode", keyCode);
            extraInfo.putInt("action", keyEvent.getAction());
            FeedsVideoContainer.currentPlayer.dispatchEvent("onKeyDownvolume", extraInfo);
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    
    @Override
    public String getPageTitle() {
        return ResourceUtils.getString(R.string.feeds_video_page_title);
    }

    @Override
    public boolean onBackPressed() {
        // The top page gets the first chance; a standalone controller returns false here unless it
        // closed a comment panel.
        if (currentPage.handleBack())
            return true;
        else {
            return super.onBackPressed();
        }
    }


    @Override
    public void back(boolean bImmediately) {
        super.back(bImmediately);
    }

    @Override
    public String getUrl() {
        return "qb://video/feedsvideo";
    }

    @Override
    public void active() {
        super.active();
        currentPage.activate();
    }
    
    @Override
    public void deactive() {
        super.deactive();
        currentPage.deactivate();
    }

    @Override
    public boolean pageDown(boolean bScrollTotail) {
        return false;
    }

    @Override
    public boolean pageUp(boolean bScrollTotail) {
        return false;
    }

    /**
     * Every page in pageStack is destroyed, the visible one included.
     */
    @Override
    public void destroy() {
        // Iterating a copy keeps the loop valid even if a page's destroy changes pageStack.
        for (FeedsItemView page : new ArrayList<FeedsItemView>(pageStack)) {
            page.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        currentPage.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        currentPage.stop();
    }

    @Override
    public int getSceneColor() {
        return currentPage.getSceneColor();
    }

    public void pauseCurrent() {
        currentPage.pause();
    }

    public void resumeCurrent() {
        currentPage.resume();
    }

    public void addPage(FeedsItemView page) {
        // Adding the page that is already current does nothing, so it is never pushed twice in a
        // row.
        if (currentPage != page) {
            if (currentPage != null) {
                // The old top is deactivated and detached but stays in pageStack so removePage can
                // restore it later.
                currentPage.deactivate();
                this.removeView(currentPage.getView());
            }

            currentPage = page;
            this.pageStack.add(currentPage);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);

            this.addView(currentPage.getView(), lp);
            // Activated only after its view is attached.
            currentPage.activate();
        }
    }

    /**
     * True with two or more pages, e.g. after one addPage on top of the constructor's page.
     */
    public boolean hasMultiplePages() {
        return this.pageStack.size() > 1;
    }

    public void removePage(FeedsItemView page) {
        // Pops the top page in a fixed order: deactivate, detach its view, drop it from pageStack,
        // then destroy it.
        if (currentPage != null) {
            currentPage.deactivate();
            this.removeView(currentPage.getView());
            this.pageStack.remove(currentPage);
            currentPage.destroy();

            currentPage = null;
        }

        // The new top is the last remaining entry; with an empty stack currentPage stays null and
        // nothing is attached.
        if (this.pageStack.size() > 0) {
            currentPage = pageStack.get(pageStack.size() - 1);
        }

        if (currentPage != null) {
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            this.addView(currentPage.getView(), lp);
            currentPage.activate();
        }

    }

    @Override
    public void onHomeEnter() {

    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public View getExtensionView() {
        return null;
    }

    @Override
    public void onHomeLeave() {

    }

    @Override
    public void onHomeRefresh() {

    }

    @Override
    public void onHomeReset() {

    }

    @Override
    public int[] getExtensionBounds(int i) {
        return new int[0];
    }

    @Override
    public int[] getExtensionInsets() {
        return new int[0];
    }

    @Override
    public boolean can(int feature) {
        // Feature 13 is always reported as supported; every other feature is left to NativePage.
        if (feature == 13) {
            return true;
        } else {
            return super.can(feature);
        }
    }
}
