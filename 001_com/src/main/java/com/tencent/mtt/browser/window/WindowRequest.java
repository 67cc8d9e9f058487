package com.tencent.mtt.browser.window;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * A request to open a URL or a function window ("function/...").
 * <ul>
 * <li>loadType: 0 loads into the browser window by openType (1 current page, 2 new page, 15/59
 * new background page, 12 by app id, 33, 60, 61 after the current page); 1 opens a light frame;
 * 2 opens a function window.</li>
 * <li>fromWhere: where the request comes from (18 opened from a page, 19 restores state).</li>
 * </ul>
 * open(), load() and dispatch() hand the request to the framework delegate, which ends in
 * performLoad() on the main thread.
 */
public class WindowRequest {

    public interface Callback {
        void onLoaded(WindowRequest request, int windowId);
    }

    public String url;
    public Bundle extras = null;
    public Object extra = null;
    public int openType = 1;
    public int loadType = 0;
    public byte fromWhere = 0;
    public byte source = 0;
    public int requestCode = -1;
    public boolean withAnimation = false;
    public boolean newWindow = false;
    public Class<?> windowClass = null;
    public Class<?> targetActivity = null;
    public WebPage webPage = null;
    public String holderUrl = null;
    public boolean holderInGroup = false;
    public boolean openInBackground = false;
    public Callback callback = null;
    public HomePageOpener opener = null;
    public byte launchMode = 0;

    public WindowRequest(String url) {
        this.url = url;
        // A "function/..." url names a function window, and a "qb://lightwindow/..." url a light
        // frame, whatever type its caller sets beside it.
        if (url != null && url.startsWith("function/")) {
            loadType = 2;
        } else if (url != null && url.startsWith("qb://lightwindow/")) {
            loadType = 1;
        }
    }

    public WindowRequest setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    /** A Bundle given here is the request's extras; any other object travels as is. */
    public WindowRequest setExtra(Object extra) {
        if (extra instanceof Bundle || extra == null) {
            this.extras = (Bundle) extra;
        }
        this.extra = extra;
        return this;
    }

    public Object getExtra() {
        return extra;
    }

    public WindowRequest setOpenType(int openType) {
        this.openType = openType;
        return this;
    }

    public WindowRequest setOpenFlags(int openType) {
        return setOpenType(openType);
    }

    public WindowRequest setLoadType(int loadType) {
        this.loadType = loadType;
        return this;
    }

    /**
     * Window type 0 loads into the browser window; a higher type says how the browser window opens
     * the url (1 current page, 2 new page, 15 background page, 33...). Light frames are named by
     * their url (qb://lightwindow/...).
     */
    public WindowRequest setWindowType(int type) {
        return type >= 1 ? setOpenType(type) : setLoadType(type);
    }

    public WindowRequest setWindowFlags(int flags) {
        return setLoadType(flags);
    }

    public WindowRequest setShowType(int type) {
        return setLoadType(type);
    }

    public WindowRequest setCategory(int type) {
        return setLoadType(type);
    }

    public WindowRequest setParentType(int type) {
        return setLoadType(type);
    }

    public WindowRequest setRequestType(int type) {
        return setLoadType(type);
    }

    public WindowRequest setFromWhere(int fromWhere) {
        this.fromWhere = (byte) fromWhere;
        return this;
    }

    /** The window style of a restored page (19, 25) travels as its fromWhere. */
    public WindowRequest setWindowStyle(byte style) {
        return setFromWhere(style);
    }

    public WindowRequest setWhere(byte where) {
        return setFromWhere(where);
    }

    public WindowRequest setFrom(byte from) {
        return setFromWhere(from);
    }

    public WindowRequest setFromType(int from) {
        return setFromWhere(from);
    }

    public WindowRequest setSource(byte source) {
        this.source = source;
        return this;
    }

    public WindowRequest setSourceType(byte source) {
        return setSource(source);
    }

    public WindowRequest setOrigin(byte origin) {
        return setSource(origin);
    }

    public WindowRequest setLaunchMode(byte launchMode) {
        this.launchMode = launchMode;
        return this;
    }

    public WindowRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** A request that needs no result drops its request code. */
    public WindowRequest setNeedResult(boolean needResult) {
        if (!needResult) {
            this.requestCode = -1;
        }
        return this;
    }

    public WindowRequest setNeedAnimation(boolean anim) {
        this.withAnimation = anim;
        return this;
    }

    public WindowRequest setAnimated(boolean anim) {
        return setNeedAnimation(anim);
    }

    public WindowRequest setFlag(boolean anim) {
        return setNeedAnimation(anim);
    }

    public WindowRequest setNewWindow(boolean newWindow) {
        this.newWindow = newWindow;
        return this;
    }

    /** The activity that shows the request; read as windowClass and as targetActivity. */
    public WindowRequest setActivityClass(Class<?> windowClass) {
        this.windowClass = windowClass;
        this.targetActivity = windowClass;
        return this;
    }

    public WindowRequest setPageClass(Class<?> pageClass) {
        return setActivityClass(pageClass);
    }

    /** How the page behaves when the user goes back past it (pages opened by other apps). */
    public WindowRequest setOpener(HomePageOpener opener) {
        this.opener = opener;
        return this;
    }

    public WindowRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(this);
    }

    /**
     * Opens the request from the given activity or context; a request for the caller's own page
     * class (an activity page) loads in that activity's window.
     */
    public void open(Context from) {
        if (windowClass != null && windowClass.isInstance(from)) {
            int windowId = BrowserWindowManager.getInstance(from).handleLoadUrl(this);
            if (callback != null) {
                callback.onLoaded(this, windowId);
            }
        } else {
            open();
        }
    }

    public void load() {
        open();
    }

    public void dispatch() {
        open();
    }

    /**
     * Loads the request into the current browser window; the callback gets the window id, or -1
     * when nothing was opened.
     */
    public int performLoad() {
        BrowserWindowManager manager = BrowserWindowManager.getInstance();
        int windowId = manager == null ? -1 : manager.handleLoadUrl(this);
        if (callback != null) {
            callback.onLoaded(this, windowId);
        }
        return windowId;
    }
}
