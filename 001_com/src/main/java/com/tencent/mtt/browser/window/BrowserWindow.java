/*
 * Hosts the browser's page frames as child views, with at most one current page and a TempLayer
 * that takes part in measure, layout, drawing, resizing, intents and page events. The TempLayer
 * comes from the BrowserWindowManager's listener when the window is built, and that listener is
 * then told the window exists. Page switches follow a fixed order that deactivates and removes the
 * old page view before adding, showing and activating the new one and informing the TempLayer. Key
 * events go to the window's own handling first and then to the current page. Configuration changes
 * and measured sizes of the current page are copied to the other frames held by the manager, and a
 * dialog and action menu are tracked so resizing can close them.
 */
package com.tencent.mtt.browser.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.contextmenu.ActionMenu;
import com.tencent.mtt.browser.dialog.FrameworkDialog;
import com.tencent.mtt.browser.window.templayer.TempLayer;

import java.util.ArrayList;
import java.util.HashMap;
import com.tencent.xiafan.R;

public class BrowserWindow extends WindowView implements PageFrameClient
{
    /**
     * Read from resources once, when the class is first loaded.
     */
    public static String defaultTitle = ResourceUtils.getString(R.string.default_title);

    /**
     * The page whose view is shown; null until the first switch and after detachCurrentPage.
     */
    private PageFrame currentPage;

    /**
     * Kept so dismissDialog and updateSize can close it.
     */
    private FrameworkDialog dialog;

    private ActionMenu menu;

    private TempLayer tempLayer;

    public BrowserWindow(Context context)
    {
        super(context);
        // The temp layer is set up first, so the listener can add its callbacks to it.
        ensureTempLayer();
        // The listener is optional; when absent, no creation callback is made.
        if (BrowserWindowManager.getInstance(context).listener != null) {
            BrowserWindowManager.getInstance(context).listener.onBrowserWindowCreated(this);
        }
    }

    public void setTempLayer(TempLayer layer)
    {
        tempLayer = layer;
    }

    private void ensureTempLayer()
    {
        // A layer given through setTempLayer is kept; otherwise the listener builds one, and
        // prepare runs in both cases, so a layer must exist by then.
        if (tempLayer == null) {
            BrowserWindowListener listener = BrowserWindowManager.getInstance(getContext()).listener;
            if (listener != null) {
                tempLayer = listener.createTempLayer(this);
            }
        }
        tempLayer.prepare();
    }

    /** Whether the browser runs in the system's multi-window mode, for the window list. */
    public boolean getMultiWindowMode()
    {
        return com.tencent.mtt.base.functionwindow.ActivityHandler.getInstance().isInMultiWindowMode();
    }

    public void addCallback(Callback2 callback)
    {
        // Callbacks, intents, sizes and most page events are forwarded to the temp layer, so these
        // calls rely on the layer created in the constructor.
        tempLayer.addCallback(callback);
    }

    public void handleIntent(Intent intent, boolean initialize)
    {
        tempLayer.handleIntent(intent, initialize);
    }

    public boolean isHomePage()
    {
        return (currentPage != null) && currentPage.isHomePage();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = super.onKeyDown(keyCode, event);
        // The page sees the key only when the window's own handling returned false; the first
        // handler returning true ends the chain.
        if ((!ret) && currentPage != null) {
            ret = currentPage.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = super.onKeyUp(keyCode, event);
        if ((!ret) && currentPage != null) {
            ret = currentPage.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The temp layer gets the same new and old sizes after the view has updated its own.
        tempLayer.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration)
    {
        Log.d("BrowserWindow", "onConfigurationChanged");
        super.onConfigurationChanged(configuration);

    }

    public void updateSize(int w, int h, Activity activity)
    {
        Log.d("BrowserWindow", "onSizeChanged,w=" + w + ",h=" + h);
        // With no current page the reload, popup dismissal and layer update are skipped, but other
        // pages may still get the configuration below.
        if (currentPage != null) {
            currentPage.reloadX5PageFeature();
            dismissDialog();
            // Unlike dismissPopups, the menu reference is kept here when the menu is not showing.
            if (menu != null && menu.isShowing()) {
                menu.dismiss();
                menu = null;
            }
            tempLayer.onConfigurationChanged(w, h, activity);
        }
        // Pages are only reached once the manager has been created.
        if (BrowserWindowManager.hasInstances()) {
            dispatchConfigChangeToPages();
        }
    }

    private void dispatchConfigChangeToPages()
    {
        BrowserWindowManager manager = BrowserWindowManager.getInstance();
        PageFrame currentPage = manager.getCurrentPage();
        ArrayList<PageFrame> pages = manager.getPageFrames();
        // Runs only when the manager's current page is attached to this window; the current page
        // gets the configuration first, then every other non-null frame. An exception stops the
        // loop and is printed, so frames after the failing one miss the change.
        if (currentPage != null && currentPage.getView().getParent() == this) {
            try {
                currentPage.getView()
                        .dispatchConfigurationChanged(BrowserWindow.this.getResources().getConfiguration());
                for (PageFrame page : pages) {
                    if (page != currentPage && page != null) {
                        page.getView().dispatchConfigurationChanged(
                                BrowserWindow.this.getResources().getConfiguration());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setDialog(FrameworkDialog dlg)
    {
        this.dialog = dlg;
    }

    public void dismissDialog()
    {
        // A dialog that exists but is not showing keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Closes the dialog and the action menu shown over the window. */
    public void dismissPopups()
    {
        dismissDialog();
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        // Cleared even when the menu was not showing.
        menu = null;
    }

    public void setMenu(ActionMenu menu)
    {
        this.menu = menu;
    }

    public ActionMenu getMenu()
    {
        return menu;
    }

    public void addPage(PageFrame newPageFrame)
    {
        // The cast requires every PageFrame passed in to be a View.
        View newPageView = (View) newPageFrame;

        // A view that already has a parent, this window included, is left as it is; otherwise it
        // is added to fill the window.
        if (newPageView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(newPageView, params);
            // Layout is requested on the manager rather than only on this view.
            BrowserWindowManager.getInstance().requestLayout();
        }

    }

    void switch2PageFrame(PageFrame newPageFrame)
    {
        LogUtils.d("BrowserWindow", "switch2PageFrame: " + newPageFrame);

        // Switching to the page already current does nothing, so its activation callbacks do not
        // run twice.
        if (newPageFrame == currentPage) {
            return;
        }

        // The old page is torn down in order: temp layer reset, page deactivated, view removed;
        // passing null therefore just clears the current page.
        if (currentPage != null) {
            tempLayer.reset();
            currentPage.deActive();
            removePageView(currentPage.getView());
        }

        currentPage = newPageFrame;
        if (currentPage != null) {
            // addPage only adds a parentless view; the view is then forced visible before
            // activation, and the temp layer hears last, after the web view lookup.
            addPage(currentPage);
            currentPage.getView().setVisibility(View.VISIBLE);
            currentPage.active();
            prepareCurrentWebView(true);
            tempLayer.onPageActivated(currentPage);
        }
    }

    public PageFrame getCurrentPage()
    {
        return currentPage;
    }

    public void detachCurrentPage()
    {
        if (currentPage != null) {
            currentPage.deActive();
            removePageView((View) currentPage);
            currentPage = null;
        }
    }

    public int getPageWidth()
    {
        // Requires a current page; with none, both size getters throw a NullPointerException.
        return currentPage.getView().getWidth();
    }

    public int getPageHeight()
    {
        return currentPage.getView().getHeight();
    }

    @Override
    public void onPageStartLoading(PageFrame page, String url)
    {
        LogUtils.d("BrowserWindow", "Start Loading");
    }

    @Override
    public void onPageSwitched(PageFrame pageFrame)
    {
        if (currentPage != pageFrame)
            return;
    }

    @Override
    public void onPageHidden(PageFrame pageFrame)
    {
        if (currentPage != pageFrame)
            return;
    }

    @Override
    public void onPageAttached(PageFrame pageFrame)
    {
        tempLayer.attachPage(pageFrame);
    }

    @Override
    public void onPageRemoved(PageFrame pageFrame)
    {
        // The temp layer only hears about removal of the current page; removing a background frame
        // is ignored here.
        if (currentPage == pageFrame) {
            tempLayer.removePage(pageFrame);
        }
    }

    @Override
    public void onPageError(PageFrame page, int errorCode, String description, String failingUrl)
    {
        tempLayer.onPageError(page, errorCode, description, failingUrl);
    }

    public void onStartWindow()
    {
        if (currentPage != null) {
            currentPage.onStart();
        }
    }

    public void onStopWindow()
    {
        if (currentPage != null) {
            currentPage.onStop(false);
        }
    }

    public void releaseTempLayer()
    {
        if (tempLayer != null)
            tempLayer.release();
    }

    void pauseAllPages()
    {
        // The current page is paused first, then every other non-null frame from the manager; the
        // identity check keeps the current page from being paused twice.
        if (currentPage != null) {
            currentPage.pauseActiveDomObject();
        }

        BrowserWindowManager mgr = BrowserWindowManager.getInstance();
        ArrayList<PageFrame> pages = mgr.getPageFrames();

        for (int n = 0; n < pages.size(); ++n) {
            PageFrame page = pages.get(n);
            if (page == null)
                continue;
            if (page == currentPage)
                continue;
            page.pauseActiveDomObject();
        }
    }

    public void resumeAllPages()
    {
        // Mirrors pauseAllPages in the same order.
        if (currentPage != null) {
            currentPage.resumeActiveDomObject();
        }

        BrowserWindowManager mgr = BrowserWindowManager.getInstance();
        ArrayList<PageFrame> pages = mgr.getPageFrames();

        for (int n = 0; n < pages.size(); ++n) {
            PageFrame page = pages.get(n);
            if (page == null)
                continue;
            if (page == currentPage)
                continue;
            page.resumeActiveDomObject();
        }
    }

    public void resetTempLayer()
    {
        tempLayer.reset();
        // The invalidate makes onDraw run again, which is where the temp layer is drawn.
        invalidate();
    }

    public void prepareCurrentWebView(boolean preMove)
    {
        if (currentPage != null) {
            // Only the lookup is made; its result is not kept.
            currentPage.getCurrentWebView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The layer is laid out after the children, with the same bounds as this window.
        tempLayer.layout(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        tempLayer.drawLayer(canvas);
    }

    @Override
    public void onPageNavigate(PageFrame frame, final WebPage wPage, final HashMap<String, String> params)
    {
        // Navigation in background frames, or without a web page, is not forwarded.
        if (currentPage == frame && wPage != null) {
            tempLayer.onPageNavigate(frame, wPage, params);
        }
    }

    private void removePageView(View pageView)
    {
        // A failing removeView is caught so the caller can go on; the exception text and each
        // stack frame are joined into one string and reported as a debug stat event.
        try {
            removeView(pageView);
        } catch (Exception e) {
            String stackTrace = "";
            if (e != null) {
                Throwable throwable = e.fillInStackTrace();
                if (throwable != null) {
                    stackTrace += throwable.toString();
                }
                StackTraceElement[] stackElements = e.getStackTrace();
                if (stackElements != null) {
                    for (StackTraceElement stackElement : stackElements) {
                        if (stackElement != null) {
                            stackTrace += stackElement.toString();
                        }
                    }
                }
            }

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("type", "");
            data.put("key1", "removeViewException");
            data.put("key2", "" + stackTrace);
            StatManager.getInstance().reportEvent("MTT_DEV_DEBUG_ACTION", data);

        }
        // force to layout
        BrowserWindowManager.getInstance().requestLayout();
    }

    public void showActionMenu(boolean animIn)
    {
        Log.d("TMYMENU", "actionMenu");
        tempLayer.showActionMenu(currentPage, animIn);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
    }

    @Override
    public void removeView(View view)
    {
        super.removeView(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        LogUtils.d("MultiWindowView", "browserwindow dispatchTouchEvent,ev=" + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The temp layer measures after the window and its children have been sized.
        tempLayer.measure();
    }

    public void measurePages()
    {
        // Uses the manager's current page, which need not be this window's currentPage field.
        BrowserWindowManager mgr = BrowserWindowManager.getInstance();
        PageFrame currentPage = mgr.getCurrentPage();
        if (currentPage == null)
            return;
        // If the current page measured 1080 by 1920, every other non-null frame is measured at
        // exactly 1080 by 1920.
        int width = currentPage.getView().getMeasuredWidth();
        int height = currentPage.getView().getMeasuredHeight();
        ArrayList<PageFrame> pages = mgr.getPageFrames();
        // Nothing is measured unless the current page is a child of this window.
        if (currentPage.getView().getParent() == this) {
            for (PageFrame page : pages) {
                if (page != null && page != currentPage) {
                    page.getView().measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            }
        }
    }

    public TempLayer getTempLayer()
    {
        return tempLayer;
    }

    public interface Callback2
    {
        public void onDone();
    }
}
