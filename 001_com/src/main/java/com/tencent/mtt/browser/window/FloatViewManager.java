package com.tencent.mtt.browser.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.base.functionwindow.ActivityHandler;

import java.util.ArrayList;

/**
 * Views floating over the whole browser screen (splash, tips, guides), added to the current
 * activity's content on top of everything else. Back closes the topmost one.
 */
public class FloatViewManager implements ShutdownListener {

    private static FloatViewManager sInstance = null;

    private final ArrayList<View> floatViews = new ArrayList<View>();
    private View maskView = null;
    private boolean backPending = false;

    public static synchronized FloatViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatViewManager();
        }
        return sInstance;
    }

    /** The registry's QUERY: the manager if one was made, or null. */
    public static synchronized FloatViewManager queryInstance() {
        return sInstance;
    }

    private ViewGroup getContainer() {
        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void addFloatView(View view, ViewGroup.LayoutParams params) {
        ViewGroup container = getContainer();
        if (view == null || container == null) {
            return;
        }
        detach(view);
        container.addView(view, params);
        floatViews.remove(view);
        floatViews.add(view);
    }

    public void showFloatView(View view, ViewGroup.LayoutParams params) {
        addFloatView(view, params);
        view.setVisibility(View.VISIBLE);
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        addFloatView(view, params);
    }

    public void removeView(View view) {
        floatViews.remove(view);
        detach(view);
    }

    /** Removes the topmost float view. */
    public void removeFloatView() {
        if (!floatViews.isEmpty()) {
            removeView(floatViews.get(floatViews.size() - 1));
        }
    }

    public void removeFloatViews() {
        while (!floatViews.isEmpty()) {
            removeFloatView();
        }
        removeMaskView();
    }

    /** The mask lies under the float views and over the page. */
    public void addMaskView(View mask) {
        ViewGroup container = getContainer();
        if (mask == null || container == null) {
            return;
        }
        removeMaskView();
        maskView = mask;
        int index = container.getChildCount();
        for (View v : floatViews) {
            if (v.getParent() == container) {
                index = Math.min(index, container.indexOfChild(v));
            }
        }
        container.addView(mask, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeMaskView() {
        detach(maskView);
        maskView = null;
    }

    public void hideFloatViews() {
        for (View v : floatViews) {
            v.setVisibility(View.GONE);
        }
    }

    public void dismissFloatViews() {
        removeFloatViews();
    }

    /** True while a float view holds the focused text input. */
    public boolean isInputShowing() {
        for (View v : floatViews) {
            if (v.getVisibility() == View.VISIBLE && v.findFocus() instanceof EditText) {
                return true;
            }
        }
        return false;
    }

    private View topShowing() {
        for (int i = floatViews.size() - 1; i >= 0; i--) {
            if (floatViews.get(i).getVisibility() == View.VISIBLE) {
                return floatViews.get(i);
            }
        }
        return null;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        View top = topShowing();
        return top != null && event.getKeyCode() != KeyEvent.KEYCODE_BACK && top.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && topShowing() != null) {
            backPending = true;
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPending) {
            backPending = false;
            removeView(topShowing());
            return true;
        }
        return false;
    }

    /** Opening a page in the browser window closes the float views over it. */
    public void onCloseFuncWindow(EventMessage message) {
        dismissFloatViews();
    }

    @Override
    public void onShutdown() {
        removeFloatViews();
    }
}
