package com.tencent.mtt.browser.inputmethod.facade;

import com.tencent.common.lifecycle.ShutdownListener;

/** The browser's view of the system clipboard, and which page copied what. */
public interface IClipboardManager {
    void setText(String text);

    String getText();

    String getLatestText();

    boolean hasText();

    boolean hasClipContent();

    /** Looks at the clipboard again; isTextUpdated tells whether it changed since the last reset. */
    void checkClipboard();

    boolean isTextUpdated();

    void resetTextUpdated();

    /** A page (by its key) copied text. */
    void onCopy(String text, String pageKey);

    /** The page is gone: forget what it copied. */
    void release(String pageKey);

    /** Text typed into a field of the given kind, kept for the clipboard panel. */
    void saveInputText(String text, int source);

    ShutdownListener getShutter();
}
