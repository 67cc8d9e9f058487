package com.tencent.mtt.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.ui.mcenter.LetterLoader;

/**
 * A message centre page: its presenter (the data source), its arguments, and a main-thread handler
 * whose messages come to handleMessage. A page that is a PageCallback hears the
 * message centre's pushes while it exists.
 */
public abstract class BasePage<T, U> extends ContentPage implements Handler.Callback {
    protected U presenter;
    protected Bundle extras;
    protected final Handler handler;

    public BasePage(Context context, FrameLayout.LayoutParams params, TempLayerContainer container, U presenter, Bundle extras) {
        super(context, params, container);
        this.presenter = presenter;
        this.extras = extras;
        handler = new Handler(Looper.getMainLooper(), this);
        if (this instanceof PageCallback) {
            PushDispatcher.getInstance().register((PageCallback) this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private boolean shownOnce = false;

    /**
     * The first time the page shows, a message list (its data source a LetterLoader) asks for its
     * newest page; until then it shows only what was cached.
     */
    @Override
    public void active() {
        super.active();
        if (!shownOnce) {
            shownOnce = true;
            if (presenter instanceof LetterLoader) {
                ((LetterLoader) presenter).refreshList();
            }
        }
    }

    /** An event of the page's own kind (what, its data and an extra value). */
    public void onEvent(int what, Object data, int extra) {
    }

    public String getPageTag() {
        return null;
    }

    public String getPageUrl() {
        return getUrl();
    }

    /** A new system message arrived; true when this page showed it. */
    public boolean onSystemMessageReceive(McSystemMessageBean message) {
        return false;
    }

    /** The action at the top right (for example "clear"); empty when there is nothing to act on. */
    public void showEmptyText(String text) {
        setRightButtonText(text);
    }

    /** Pages with a text input let the keyboard shrink them. */
    public void initInputMode() {
        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void destroy() {
        if (this instanceof PageCallback) {
            PushDispatcher.getInstance().unregister((PageCallback) this);
        }
        handler.removeCallbacksAndMessages(null);
    }
}
