package com.tencent.mtt.base.webview;

import android.content.DialogInterface;

import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.browser.window.data.PageInfo;

/** What the long-click menu of a web view asks of its page. */
public interface LongClickListener {
    DialogInterface.OnCancelListener getOnCancelListener();

    DialogInterface.OnDismissListener getOnDismissListener();

    SelectionController getSelection();

    PageInfo getShareBundle();

    default void hideSelection() {
        SelectionController selection = getSelection();
        if (selection != null) {
            selection.hideSelection();
        }
    }

    default void onFinish() {
    }

    /** The menu of a link or picture closed: the long press is over. */
    default void onPopupMenuDismiss() {
        hideSelection();
    }
}
