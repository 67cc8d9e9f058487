package com.tencent.mtt.comment;

/**
 * One tab of the expression panel: its kind (1 default emoji, 2 stickers), name and icon.
 */
public class TabItem {
    private final int type;
    private final String name;
    private final int iconResId;

    public TabItem(int type, String name, int iconResId) {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
