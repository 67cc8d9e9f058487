/*
 * Contract for a layer that a browser window routes requests, messages and touch events to, and
 * that draws itself in separate background, content and overlay passes. Its methods fall into
 * request checks (canHandleRequest, getRequestType, shouldAppend), PageFrame attachment, switching
 * and removal, activity and window lifecycle callbacks, and layout and drawing. The interface
 * itself fixes no order among these calls.
 */
package com.tencent.mtt.browser.window.templayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Message;
import android.view.MotionEvent;

import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;

import java.util.HashMap;

public interface TempLayer
{
	public int dispatchMessage(Message msg);
	public boolean canHandleRequest(WindowRequest request);
	public void setMode(int mode);	
	/**
	 * Takes edges in left, top, right, bottom order, while setSize takes only the dimensions.
	 */
	public void layout(int left, int top,int right,int bottom);
	public void setSize(int width, int height);
	public void prepare();
	public void onPageActivated(PageFrame pageframe);
	public void setPageVisible(PageFrame pageframe,boolean visible);
	/**
	 * The three passes are separate calls, so the caller decides what is drawn between them.
	 */
	public void drawBackground(Canvas canvas);
	public void drawContent(Canvas canvas);
	public void drawOverlay(Canvas canvas);	
	public byte getRequestType(WindowRequest request);
	
	public void finish();
	public void onPause();

	public void onResume();
	public void onHide();
	public void onShow();
	public void onStart();
	public void onStop();
	public void onAttach();
	public void onDetach();	
	public void reset();	
	public void release();
	public void clearCache();
    public void onConfigurationChanged(int width, int height, Activity a);
    public void attachPage(PageFrame page);
    
    public void onUrlChanged(String oldUrl,String url);
    /**
     * isForced comes first, then the new edges in left, top, right, bottom order.
     */
    public void onBoundsChanged(boolean isForced,int left, int top, int right,
            int bottom);
    public void handleIntent(Intent data, boolean isNew);
    public void addCallback(final BrowserWindow.Callback2 callback); 
    /**
     * Like attachPage, with an explicit index.
     */
    public void attachPageAt(PageFrame page,int index);
    /**
     * Passes animation details as string pairs, along with the parent frame and the new page.
     */
    public void onPageNavigate(PageFrame parent,WebPage newPage,HashMap<String,String> animateInfo);
    public void onPageError(PageFrame page,int index, String description, String failingUrl);
    public void removePage(PageFrame page);
    public void detachPage(PageFrame page);
    public boolean dispatchTouchEvent(MotionEvent ev);
    public boolean isActive();

    // ---- as the browser window and its manager use the layer
    public void onPageSwitched(PageFrame page, int index);
    public void onPageClosed(PageFrame page);
    public void onWindowClosed(int windowId);
    public void onSizeChanged(int w, int h, int oldw, int oldh);
    public void measure();
    public void refreshLayout();
    public void drawLayer(Canvas canvas);
    public void showActionMenu(PageFrame page, boolean animIn);
    public void stopAll();
    public boolean isLocked();
    public boolean shouldAppend(WindowRequest request);
    public void recordUrlLoad(String url, String source);
    public void saveState();
    public void syncState();
    public int handleCreateWindow(Message resultMsg);
}
