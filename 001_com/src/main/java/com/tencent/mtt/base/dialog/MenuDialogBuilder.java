package com.tencent.mtt.base.dialog;

import android.content.Context;

/**
 * Collects a menu's title and items and builds the MenuDialog over the current activity.
 */
public class MenuDialogBuilder {

    private String title;
    private String[] items;
    private boolean cancelable = true;

    public MenuDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MenuDialogBuilder setItems(String[] items) {
        this.items = items;
        return this;
    }

    public MenuDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The menu's look; there is one. */
    public MenuDialogBuilder setMenuType(byte type) {
        return this;
    }

    public MenuDialog create() {
        return create(null);
    }

    public MenuDialog create(Context context) {
        MenuDialog dialog = new MenuDialog(context);
        dialog.setTitle(title);
        dialog.setItems(items);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
