/*
 * Extension contract, marked with @Extension, for browser window controls: the multi-window view,
 * hover-tool clicks, the rotate window, volume-key paging, a clipboard flag bit, and launching
 * another app.
 */
package com.tencent.mtt;

import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.browser.window.DraggableImageButton;

@Extension
public interface WindowComponentExtension {
    public void showMultiWindow();

    public void onToolHoverButtonClick(int Id);

    public void addRotateWindow(DraggableImageButton hoverTool);

    public void removeRotateWindow(DraggableImageButton hoverTool);
    
    /**
     * Returns whether the key event was consumed.
     */
    public boolean handleVolumeKey(KeyEvent event, boolean uiVisible, View.OnClickListener uiToggleListener);
    
    public int addClipboardFlag(int type);

    /** Opens WeChat (the reading page's "open in WeChat" item). */
    public void launch();
}
