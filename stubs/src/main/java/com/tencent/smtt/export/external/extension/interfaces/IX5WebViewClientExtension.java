package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * Stand-in for the X5 engine's client extension: calls the engine makes into the host beyond the
 * standard web view client, here the long press, the text selection's menu and the host's misc calls.
 */
public interface IX5WebViewClientExtension {
    /** A long press on the page; true when the host showed its own menu. */
    boolean onShowLongClickPopupMenu();

    /**
     * The page's text selection is made: the host shows its menu for it. The bundle holds what was
     * selected: its kind ("plugin_content", "txt" for text) and its text ("EventTargetText").
     */
    void onShowContextMenu(IX5WebViewBase.HitTestResult result, Bundle bundle);

    /** A named call from the page or core to the host; its answer or null. */
    Object onMiscCallBack(String method, Bundle bundle);
}
