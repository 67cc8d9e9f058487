package com.tencent.mtt.base.dialog.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The skinnable dialogs shown over each activity (or context), for refreshing them on a skin
 * switch.
 */
public class DialogRegistry {

    private static final DialogRegistry INSTANCE = new DialogRegistry();

    private final Map<Context, Set<SkinnableDialog>> dialogs = new HashMap<Context, Set<SkinnableDialog>>();

    public static DialogRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Context owner, SkinnableDialog dialog) {
        Set<SkinnableDialog> set = dialogs.get(owner);
        if (set == null) {
            set = new LinkedHashSet<SkinnableDialog>();
            dialogs.put(owner, set);
        }
        set.add(dialog);
    }

    public synchronized void remove(SkinnableDialog dialog) {
        Iterator<Set<SkinnableDialog>> it = dialogs.values().iterator();
        while (it.hasNext()) {
            Set<SkinnableDialog> set = it.next();
            set.remove(dialog);
            if (set.isEmpty()) {
                it.remove();
            }
        }
    }

    /** A copy of the dialogs registered for owner, or null when there are none. */
    public synchronized Set<SkinnableDialog> getDialogs(Context owner) {
        Set<SkinnableDialog> set = dialogs.get(owner);
        return set == null || set.isEmpty() ? null : new LinkedHashSet<SkinnableDialog>(set);
    }
}
