package com.tencent.mtt.businesscenter.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The business layer of a browser window: it holds the window's page frames in order, shows the
 * active one (layout, drawing and touch go to its view), and tells the added callbacks once the
 * layer is prepared. As a callback of another layer it has nothing more to do when that one is
 * done.
 */
public class BusinessTempLayer implements TempLayer, BrowserWindow.Callback2 {
    private final BrowserWindow window;
    private final ArrayList<PageFrame> pages = new ArrayList<PageFrame>();
    private final ArrayList<BrowserWindow.Callback2> callbacks = new ArrayList<BrowserWindow.Callback2>();
    private PageFrame activePage;
    private int mode = 0;
    private boolean prepared = false;
    private boolean active = false;
    private int left, top, right, bottom;

    public BusinessTempLayer(BrowserWindow window) {
        this.window = window;
    }

    private View activeView() {
        return activePage instanceof View ? (View) activePage : null;
    }

    @Override
    public void onDone() {
    }

    @Override
    public int dispatchMessage(Message msg) {
        return 0;
    }

    @Override
    public boolean canHandleRequest(WindowRequest request) {
        return request != null;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        View view = activeView();
        if (view != null) {
            view.layout(left, top, right, bottom);
        }
    }

    @Override
    public void setSize(int width, int height) {
        layout(left, top, left + width, top + height);
    }

    /** Marks the layer ready and tells the callbacks added so far. */
    @Override
    public void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        for (BrowserWindow.Callback2 callback : new ArrayList<BrowserWindow.Callback2>(callbacks)) {
            callback.onDone();
        }
    }

    @Override
    public void onPageActivated(PageFrame pageframe) {
        if (pageframe != null && !pages.contains(pageframe)) {
            pages.add(pageframe);
        }
        activePage = pageframe;
        layout(left, top, right, bottom);
    }

    @Override
    public void setPageVisible(PageFrame pageframe, boolean visible) {
        if (pageframe instanceof View) {
            ((View) pageframe).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void drawBackground(Canvas canvas) {
    }

    @Override
    public void drawContent(Canvas canvas) {
        View view = activeView();
        // A frame that the window holds as its child is drawn by the window; the layer draws a
        // detached one only.
        if (view != null && view.getParent() == null) {
            view.draw(canvas);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
    }

    @Override
    public byte getRequestType(WindowRequest request) {
        return (byte) (request == null ? 0 : request.openType);
    }

    @Override
    public void finish() {
        release();
    }

    @Override
    public void onPause() {
        active = false;
    }

    @Override
    public void onResume() {
        active = true;
    }

    @Override
    public void onHide() {
        active = false;
    }

    @Override
    public void onShow() {
        active = true;
    }

    @Override
    public void onStart() {
        if (activePage != null) {
            activePage.onStart();
        }
    }

    @Override
    public void onStop() {
        if (activePage != null) {
            activePage.onStop(false);
        }
    }

    @Override
    public void onAttach() {
        active = true;
    }

    @Override
    public void onDetach() {
        active = false;
    }

    @Override
    public void reset() {
        activePage = pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    @Override
    public void release() {
        pages.clear();
        callbacks.clear();
        activePage = null;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void onConfigurationChanged(int width, int height, Activity a) {
        setSize(width, height);
    }

    @Override
    public void attachPage(PageFrame page) {
        attachPageAt(page, pages.size());
    }

    @Override
    public void onUrlChanged(String oldUrl, String url) {
    }

    @Override
    public void onBoundsChanged(boolean isForced, int left, int top, int right, int bottom) {
        layout(left, top, right, bottom);
    }

    @Override
    public void handleIntent(Intent data, boolean isNew) {
    }

    @Override
    public void addCallback(BrowserWindow.Callback2 callback) {
        if (callback == null) {
            return;
        }
        if (prepared) {
            callback.onDone();
        } else if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void attachPageAt(PageFrame page, int index) {
        if (page == null || pages.contains(page)) {
            return;
        }
        pages.add(Math.max(0, Math.min(index, pages.size())), page);
        if (activePage == null) {
            activePage = page;
        }
    }

    @Override
    public void onPageNavigate(PageFrame parent, WebPage newPage, HashMap<String, String> animateInfo) {
        if (parent != null) {
            onPageActivated(parent);
        }
    }

    @Override
    public void onPageError(PageFrame page, int index, String description, String failingUrl) {
    }

    @Override
    public void removePage(PageFrame page) {
        detachPage(page);
    }

    @Override
    public void detachPage(PageFrame page) {
        pages.remove(page);
        if (activePage == page) {
            reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = activeView();
        return view != null && view.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onPageSwitched(PageFrame page, int index) {
        onPageActivated(page);
    }

    @Override
    public void onPageClosed(PageFrame page) {
        detachPage(page);
    }

    @Override
    public void onWindowClosed(int windowId) {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        setSize(w, h);
    }

    @Override
    public void measure() {
        View view = activeView();
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void refreshLayout() {
        measure();
        layout(left, top, right, bottom);
    }

    @Override
    public void drawLayer(Canvas canvas) {
        drawBackground(canvas);
        drawContent(canvas);
        drawOverlay(canvas);
    }

    @Override
    public void showActionMenu(PageFrame page, boolean animIn) {
    }

    @Override
    public void stopAll() {
        for (PageFrame page : pages) {
            page.onStop(false);
        }
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean shouldAppend(WindowRequest request) {
        return request != null && request.newWindow;
    }

    @Override
    public void recordUrlLoad(String url, String source) {
    }

    @Override
    public void saveState() {
    }

    @Override
    public void syncState() {
    }

    /** The engine's new-window request opens in a new page frame, whose id the manager activates. */
    @Override
    public int handleCreateWindow(Message resultMsg) {
        PageFrame frame = BrowserWindowManager.getInstance().createBackgroundPage();
        frame.handleOpenNewWindow(resultMsg);
        return frame.getBussinessProxy().getWindowId();
    }
}
