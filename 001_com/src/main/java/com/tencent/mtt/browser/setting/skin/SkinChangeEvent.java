package com.tencent.mtt.browser.setting.skin;

/** A skin change: its kind (1 for a wallpaper) and the skin's name. */
public class SkinChangeEvent {
    private final int skinType;
    private final String skinData;

    public SkinChangeEvent(int skinType, String skinData) {
        this.skinType = skinType;
        this.skinData = skinData;
    }

    public int getSkinType() {
        return skinType;
    }

    public String getSkinData() {
        return skinData;
    }
}
