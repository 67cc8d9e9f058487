package com.tencent.mtt.base.dialog.controller;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs shown over one activity; release (when the activity goes) dismisses those still
 * open.
 */
public class ActivityDialogController {

    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    public synchronized void addDialog(Dialog dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public synchronized void removeDialog(Dialog dialog) {
        dialogs.remove(dialog);
    }

    public void release() {
        List<Dialog> open;
        synchronized (this) {
            open = new ArrayList<Dialog>(dialogs);
            dialogs.clear();
        }
        for (Dialog d : open) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
