package com.tencent.mtt.base.dialog.manager;

import android.app.Dialog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Knows which of the app's dialogs (BaseDialog and its kinds) are on screen, so that splash and
 * push tips can wait while one is.
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    private final Set<Dialog> showing = new LinkedHashSet<Dialog>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onShow(Dialog dialog) {
        showing.add(dialog);
    }

    public synchronized void onDismiss(Dialog dialog) {
        showing.remove(dialog);
    }

    /**
     * Whether a dialog is on screen. With visibleOnly false, a dialog that was shown and not yet
     * dismissed counts even while hidden.
     */
    public synchronized boolean isDialogShowing(boolean visibleOnly) {
        for (Dialog d : showing) {
            if (!visibleOnly || d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDialog(boolean visibleOnly) {
        return isDialogShowing(visibleOnly);
    }
}
