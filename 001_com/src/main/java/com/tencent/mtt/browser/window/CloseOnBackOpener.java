package com.tencent.mtt.browser.window;

/**
 * Going back past the first page closes its window.
 */
public class CloseOnBackOpener extends HomePageOpener {
    @Override
    public boolean handlesBottomBack() {
        return true;
    }

    @Override
    public boolean handlesKeyBack() {
        return true;
    }

    @Override
    public void onClose(int windowId, boolean isForFinish, PageFrame frame) {
        BrowserWindowManager manager = BrowserWindowManager.getInstance();
        if (manager != null) {
            manager.closeWindow(windowId);
        }
    }
}
