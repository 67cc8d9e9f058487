package com.tencent.mtt.browser.window;

/**
 * Opened as a plain page: back only walks the page's own history.
 */
public class DirectOpener extends HomePageOpener {
    @Override
    public boolean handlesBottomBack() {
        return false;
    }

    @Override
    public boolean handlesKeyBack() {
        return false;
    }
}
