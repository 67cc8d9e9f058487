package com.tencent.mtt.browser.engine.selection;

/** Told of the text-selection steps of a page's long press. */
public interface SelectionListener {
    void onLongPress();

    void onMenuItemClick();
}
