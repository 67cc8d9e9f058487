/*
 * Wraps an ActivityPage in a frame layout so it can act as a WebPage, forwarding lifecycle, skin,
 * navigation and snapshot calls to the page while it is set. Once finishPage, detach or destroy
 * clears the page reference, each forwarding method falls back to a default such as null, false, 0
 * or SelfScope.NONE. The title and the last bitmap survive in lastTitle and snapshot. The nested
 * ActivityPageManager singleton lists the live holders: the constructor adds to the list, destroy
 * and detach remove from it, and its main-thread event handler finishes the page of every listed
 * holder.
 */
package com.tencent.mtt.base.nativeframework;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.View;

import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityPageHolder extends QBFrameLayout implements WebPage {
    /**
     * Class of the wrapped page, captured at construction and kept after page is cleared.
     */
    Class<?> pageClass;
    /**
     * Last bitmap of the page. It is set by snapshotVisibleUsingBitmap while the page exists, or
     * by finishPage just before the page goes, and is drawn in the page's place afterwards;
     * destroy drops it.
     */
    Bitmap snapshot;
    /**
     * Wrapped page; it becomes null after finishPage, detach or destroy, which switches every
     * forwarding method to its fallback.
     */
    ActivityPage page = null;
    /**
     * Title stored by getPageTitle on each call while the page exists, so a title can still be
     * read after the page is gone.
     */
    String lastTitle = null;
    boolean detached = false;
    boolean pending = false;
    Intent intent = null;

    public static class ActivityPageManager {
        /**
         * Created eagerly, so getInstance never returns null and every holder shares one list.
         */
        private static ActivityPageManager instance = new ActivityPageManager();
        public ArrayList<ActivityPageHolder> holders = new ArrayList<>();

        public static ActivityPageManager getInstance() {
            return instance;
        }

        /**
         * A Boolean true arg finishes each page with direct false; any other arg, including null
         * or a non-Boolean, finishes with direct true.
         */
        @EventReceiver(createMethod = CreateMethod.GET, eventName = "browser.activity.close.funcwindow", threadMode = "MAINTHREAD")
        public void onOpenUrlInMain(EventMessage msg) {
            // Iterates over a copy, since a page finishing may destroy its holder and remove it
            // from this list.
            Iterator<ActivityPageHolder> it = new ArrayList<>(this.holders).iterator();
            while (it.hasNext()) {
                ActivityPageHolder holder = it.next();
                if ((msg.arg instanceof Boolean) && ((Boolean) msg.arg).booleanValue()) {
                    // finishPage leaves the holder in the list, so a later event reaches it again
                    // and does nothing, because its page is already null.
                    holder.finishPage(false);
                } else {
                    holder.finishPage(true);
                }
            }
        }
    }

    /**
     * Every new holder joins the manager list, and it stays there until detach or destroy removes it.
     */
    public ActivityPageHolder(ActivityPage page) {
        super(page);
        this.page = page;
        this.pageClass = page.getClass();
        ActivityPageManager.getInstance().holders.add(this);
    }

    @Override
    public void destroy() {
        // Unlike detach, this destroys the page itself before dropping it, then leaves the manager
        // list and lets go of the snapshot bitmap.
        if (this.page != null) {
            this.page.destroy();
        }
        this.page = null;
        ActivityPageManager.getInstance().holders.remove(this);
        this.snapshot = null;
    }

    /**
     * Drops the page without finishing or destroying it, so its lifetime stays with whoever else
     * holds it; the snapshot and cached title are kept.
     */
    public void detach() {
        this.detached = true;
        this.page = null;
        ActivityPageManager.getInstance().holders.remove(this);
    }

    public final WindowPage.SelfScope getPopType() {
        return this.page != null ? this.page.getPopType() : WindowPage.SelfScope.NONE;
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.page != null) {
            this.page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void pruneMemory() {
    }

    @Override
    public boolean isPage(WebPage.PageKind kind) {
        return false;
    }

    @Override
    public void preDeactive() {
        if (this.page != null) {
            this.page.preDeactive();
        }
    }

    @Override
    public void deactive() {
        if (this.page != null) {
            this.page.deactive();
        }
    }

    @Override
    public void preActive() {
        if (this.page != null) {
            this.page.preActive();
        }
    }

    @Override
    public void active() {
        if (this.page != null) {
            this.page.active();
        }
    }

    @Override
    public boolean isActive() {
        if (this.page != null) {
            return this.page.isActive();
        }
        return false;
    }

    @Override
    public void onSkinChanged() {
        if (this.page != null) {
            this.page.onSkinChanged();
        }
    }

    @Override
    public void refreshSkin() {
        if (this.page != null) {
            this.page.refreshSkin();
        }
    }

    @Override
    public void restoreState(String rawUrl, Bundle state) {
    }

    @Override
    public Picture snapshotVisible(int width, int height, WebPage.RespectMode respectMode, int leftOffset) {
        return this.page != null ? this.page.snapshotVisible(width, height, respectMode, leftOffset) : null;
    }

    @Override
    public void snapshotVisibleUsingBitmap(Bitmap bitmap, WebPage.RespectMode respectMode, int leftOffset) {
        // With a live page, the caller's bitmap is filled and then kept by reference as the
        // snapshot, so anything later drawn on that bitmap by the caller also shows up in the
        // fallback drawing.
        if (this.page != null) {
            this.page.snapshotVisibleUsingBitmap(bitmap, respectMode, leftOffset);
            this.snapshot = bitmap;
        } else if (bitmap != null && this.snapshot != null && !this.snapshot.isRecycled()) {
            // The page is gone: draw the last snapshot, scaled to the target bitmap's width
            int width = this.snapshot.getWidth();
            // The width check avoids an infinite scale. Example: a 540-pixel-wide snapshot drawn
            // into a 1080-wide bitmap gives a scale of 2.0 on both axes, so a 540x960 snapshot
            // covers 1080x1920; the height is not matched on its own.
            if (width > 0) {
                float scale = (float) bitmap.getWidth() / width;
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(scale, scale);
                canvas.drawBitmap(this.snapshot, 0.0f, 0.0f, new Paint());
            }
        }
    }

    @Override
    public Bitmap snapshotVisibleUsingBitmap(int width, int height, WebPage.RespectMode respectMode, int leftOffset) {
        return this.page != null ? this.page.snapshotVisibleUsingBitmap(width, height, respectMode, leftOffset) : null;
    }

    @Override
    public Picture snapshotWholePage(int width, int height, WebPage.RespectMode respectMode, int leftOffset) {
        // Whole-page snapshots, here and below, go through this holder's visible-area methods, so
        // they capture only the visible area.
        return this.page != null ? snapshotVisible(width, height, respectMode, leftOffset) : null;
    }

    @Override
    public Bitmap snapshotWholePageUsingBitmap(int width, int height, WebPage.RespectMode respectMode, int leftOffset) {
        return this.page != null ? snapshotVisibleUsingBitmap(width, height, respectMode, leftOffset) : null;
    }

    @Override
    public IX5WebView getIX5WebView() {
        return null;
    }

    @Override
    public void setWebViewClient(BrowserWindow2 webviewclient) {
        if (this.page != null) {
            this.page.setWebViewClient(webviewclient);
        }
    }

    @Override
    public boolean canGoBack() {
        if (this.page != null) {
            return this.page.canGoBack();
        }
        return false;
    }

    @Override
    public boolean canGoForward() {
        if (this.page != null) {
            return this.page.canGoForward();
        }
        return false;
    }

    @Override
    public WindowPage.LaunchMode getInstType() {
        return null;
    }

    @Override
    public void back(boolean forceToPrevFrame) {
        if (this.page != null) {
            this.page.back(forceToPrevFrame);
        }
    }

    @Override
    public void forward() {
        if (this.page != null) {
            this.page.forward();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public String getUrl() {
        if (this.page != null) {
            return this.page.getUrl();
        }
        return null;
    }

    @Override
    public View getPageView() {
        if (this.page != null) {
            return this.page.getPageView();
        }
        return null;
    }

    @Override
    public String getPageTitle() {
        if (this.page != null) {
            String title = this.page.getPageTitle();
            this.lastTitle = title;
            return title;
        }
        return this.lastTitle;
    }

    @Override
    public String getRestoreUrl() {
        return null;
    }

    public boolean isCoverToolbar() {
        return this.page != null ? this.page.coverToolbar() : false;
    }

    @Override
    public boolean pageDown(boolean onlyDetect) {
        return false;
    }

    @Override
    public boolean pageUp(boolean onlyDetect) {
        return false;
    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void reload() {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public void onImageLoadConfigChanged() {
    }

    @Override
    public void onWebColorChanged() {
    }

    @Override
    public void removeSelectionView() {
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public ShareBundle getShareBundle() {
        return null;
    }

    @Override
    public void clearBackForwardListFromCur() {
    }

    @Override
    public boolean can(int id) {
        return false;
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void playAudio() {
    }

    @Override
    public boolean canHandleUrl(String url) {
        return false;
    }

    @Override
    public void actionHome(byte reportSrc) {
    }

    @Override
    public int getPaddingBottom() {
        if (this.page != null) {
            return this.page.getPaddingBottom();
        }
        return 0;
    }

    // Keeps a snapshot of the page before finishing it, so it can still be drawn afterwards
    private void finishPage(boolean direct) {
        if (this.page != null) {
            // A snapshot is taken only when none exists yet and the page has a view; the view's
            // current width and height set its size.
            View view = this.page.getPageView();
            if (this.snapshot == null && view != null) {
                this.snapshot = this.page.snapshotVisibleUsingBitmap(view.getWidth(), view.getHeight(), WebPage.RespectMode.RESPECT_WIDTH, 5);
            }
            // The page reference is cleared right after finishWithAnim. Every later call on this
            // holder then uses its fallback, and a repeated finish does nothing.
            this.page.finishWithAnim(false, direct);
            this.page = null;
        }
    }
}
