package com.tencent.mtt.browser.window;

/**
 * The back key past the first page returns to the app that opened it; the toolbar back stays in
 * the browser.
 */
public class BackToEntryOpener extends HomePageOpener {
    @Override
    public boolean handlesBottomBack() {
        return false;
    }

    @Override
    public boolean handlesKeyBack() {
        return true;
    }
}
