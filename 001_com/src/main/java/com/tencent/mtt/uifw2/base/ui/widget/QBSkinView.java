package com.tencent.mtt.uifw2.base.ui.widget;

/**
 * The skin calls that every QB widget takes: backgrounds given as resource ids, resolved again on
 * switchSkin. The ids are kept by the widget's ImageResIds.
 */
public interface QBSkinView {

    ImageResIds getQBViewResourceManager();

    default void switchSkin() {
        getQBViewResourceManager().switchSkin();
    }

    default void setUseMaskForNightMode(boolean useMask) {
        getQBViewResourceManager().useMaskForNightMode = useMask;
    }

    default void setBackgroundNormalIds(int image, int color) {
        getQBViewResourceManager().setBackgroundIds(image, color, 0, 0, 0, 255);
    }

    default void setBackgroundIds(int image, int color) {
        setBackgroundNormalIds(image, color);
    }

    default void setBackgroundSkinIds(int image, int color) {
        setBackgroundNormalIds(image, color);
    }

    default void setBackgroundNormalPressIds(int image, int color, int pressImage, int pressColor) {
        getQBViewResourceManager().setBackgroundIds(image, color, pressImage, pressColor, 0, 255);
    }

    default void setBackgroundNormalPressIntIds(int image, int color, int pressImage, int pressColor) {
        setBackgroundNormalPressIds(image, color, pressImage, pressColor);
    }

    /** image, then the pressed image and the pressed colour. */
    default void setBackgroundNormalPressIntIds(int image, int pressImage, int pressColor) {
        setBackgroundNormalPressIds(image, 0, pressImage, pressColor);
    }

    default void setBackgroundNormalMaskPressIntIds(int image, int color, int pressImage, int pressMaskColor) {
        setBackgroundNormalPressIds(image, color, pressImage, pressMaskColor);
    }

    default void setBackgroundNormalPressDisableIds(int image, int color, int pressImage, int pressColor,
                                                    int disabledImage, int disabledAlpha) {
        getQBViewResourceManager().setBackgroundIds(image, color, pressImage, pressColor, disabledImage, disabledAlpha);
    }

    default void setBackgroundIds(int image, int color, int pressImage, int pressColor,
                                  int disabledImage, int disabledAlpha) {
        setBackgroundNormalPressDisableIds(image, color, pressImage, pressColor, disabledImage, disabledAlpha);
    }
}
