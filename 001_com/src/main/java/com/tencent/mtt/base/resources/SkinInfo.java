package com.tencent.mtt.base.resources;

/**
 * What a skin is called and of which type: 0 default, 1 night mode, 2 light wallpaper, 3 dark
 * wallpaper.
 */
public abstract class SkinInfo {

    private String name;
    private String label;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkinName() {
        return name;
    }

    /** The label shown to the user, or the name when it has none. */
    public String getDisplayName() {
        return label == null || label.length() == 0 ? name : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSkinType() {
        return type;
    }
}
