/*
 * Keeps a dialog's layout, callback and plugin handle, and as the dialog's dismiss listener drops
 * the plugin handle when the dialog closes.
 */
package com.tencent.mtt.browser.plugin.jar;

import android.content.DialogInterface;

import com.tencent.mtt.base.dialog.DialogCallback;
import com.tencent.mtt.browser.plugin.handle.PluginHandle;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class PluginDialogHolder implements DialogInterface.OnDismissListener {
    QBLinearLayout layout = null;
    private QBTextView titleView = null;
    DialogCallback callback = null;
    PluginHandle pluginHandle = null;

    public PluginDialogHolder(PluginHost pluginhost) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the handle is cleared; the layout, title view and callback keep their values.
        this.pluginHandle = null;
    }

}
