package com.tencent.mtt.browser.window;

import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.WindowComponentExtension;

/**
 * The framework's default handling of keys the window itself does not take (volume paging): it
 * goes to the registered WindowComponentExtension.
 */
public class WindowKeyEventHandler {
    private static WindowKeyEventHandler sInstance;

    public static synchronized WindowKeyEventHandler getInstance() {
        if (sInstance == null) {
            sInstance = new WindowKeyEventHandler();
        }
        return sInstance;
    }

    /** true when the key was consumed; uiVisible and uiToggleListener go with the volume guide. */
    public boolean handleKeyEvent(KeyEvent event, boolean uiVisible, View.OnClickListener uiToggleListener) {
        WindowComponentExtension extension = AppManifest.getInstance().queryExtension(WindowComponentExtension.class, null);
        return extension != null && extension.handleVolumeKey(event, uiVisible, uiToggleListener);
    }
}
