package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

/**
 * Stand-in for the X5 engine's client extension: calls the engine makes into the host beyond the
 * standard web view client, here the long press and the host's misc calls.
 */
public interface IX5WebViewClientExtension {
    /** A long press on the page; true when the host showed its own menu. */
    boolean onShowLongClickPopupMenu();

    /** A named call from the page or core to the host; its answer or null. */
    Object onMiscCallBack(String method, Bundle bundle);
}
