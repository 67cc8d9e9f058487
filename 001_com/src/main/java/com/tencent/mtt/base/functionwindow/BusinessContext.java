package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.browser.window.templayer.NewPageFrame;

import java.util.ArrayList;

/**
 * What a function window offers the business shown in it: its extras, its page stack (pages
 * with their title styles) and the window itself, to close it.
 */
public class BusinessContext {

    /** The current page changed: type as given to forward/back, id the new page's index. */
    public interface BackStackListener {
        void onBackStackChanged(int type, FunctionWindowView from, int id, FunctionWindowView to);
    }

    private final FunctionController controller;
    private final Context context;
    private final FunctionWindow window;
    private Bundle extras = null;
    private FunctionWindowView.PageStyle nextStyle = null;
    private final ArrayList<FunctionWindowView.PageConfig> configs = new ArrayList<FunctionWindowView.PageConfig>();

    public BusinessContext(FunctionController controller, Context context, FunctionWindow window) {
        this.controller = controller;
        this.context = context;
        this.window = window;
    }

    public Context getContext() {
        return context;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getBundle() {
        return extras;
    }

    public Bundle getData() {
        return extras;
    }

    public WindowController getWindowController() {
        return window;
    }

    public void setBackStackListener(BackStackListener listener) {
        controller.setBackStackListener(listener);
    }

    /** The page shown, or the first page when there is none yet. */
    public void setContentView(View view) {
        FunctionWindowView page = controller.getCurrentPage();
        if (page == null) {
            addPage(view);
            controller.forward(false, 0);
        } else {
            page.addContent(view, true);
        }
    }

    public View getContentView() {
        FunctionWindowView page = controller.getCurrentPage();
        return page != null ? page.getContentView() : null;
    }

    public void setNextPageStyle(FunctionWindowView.PageStyle style) {
        nextStyle = style;
    }

    public void setCurrentPageStyle(FunctionWindowView.PageStyle style) {
        FunctionWindowView page = controller.getCurrentPage();
        if (page != null) {
            page.updateConfig(style, null);
            controller.updateLayout();
        } else {
            nextStyle = style;
        }
    }

    public void setPageStyle(FunctionWindowView.PageStyle style) {
        setCurrentPageStyle(style);
    }

    public void addPage(View view) {
        FunctionWindowView.PageConfig config = new FunctionWindowView.PageConfig();
        if (nextStyle != null) {
            config.normalStyle = nextStyle;
            nextStyle = null;
        }
        controller.addPage(view, config);
    }

    public void forward(boolean animated, int type) {
        controller.forward(animated, type);
    }

    public void back() {
        controller.backToPreviousPage(true, 0, false);
    }

    public View getCurrentPage() {
        return getContentView();
    }

    public int getPageCount() {
        return controller.getPageCount();
    }

    public View getPage(int index) {
        FunctionWindowView page = controller.getPage(index);
        return page != null ? page.getContentView() : null;
    }

    /** Keeps a page config for attachFrame; the number returned names it. */
    public int registerPageConfig(FunctionWindowView.PageConfig config) {
        configs.add(config);
        return configs.size() - 1;
    }

    public void attachFrame(NewPageFrame frame, int configId) {
        FunctionWindowView.PageConfig config = configId >= 0 && configId < configs.size()
                ? configs.get(configId) : new FunctionWindowView.PageConfig();
        controller.addPage(frame.getView(), config);
    }

    public void startTransition(boolean animated, int type) {
        controller.forward(animated, type);
    }
}
