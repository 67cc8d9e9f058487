/*
 * Computes skin-list cell dimensions once, when the class loads. The screen size is taken as if in
 * portrait, and preview sizes are scaled against a 720-pixel-wide base.
 */
package com.tencent.mtt.external.setting.skin;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.xiafan.R;


/**
 * Util class for defining the item layout sizes of skin list
 */
final class SkinLayoutSizes {
    public static int screenWidthBase = 0;
    public static int screenHeightBase = 0;
    public static final int smallPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.item_padding);
    public static final int smallGap = smallPadding;
    public static final int mediumPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.title_height);
    public static final int topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.item_margin);

    public static final int itemWidth;
    public static final int itemHeight;
    public static final int itemTotalHeight;
    public static final int columnGap;
    public static final int rowGap;
    public static final int horizontalInset;
    public static final int verticalInset;

    static {
        // Width and height are swapped in landscape, so `screenWidthBase` holds the portrait width
        // either way. The final fields keep these values after later rotations.
        if (!ScreenUtils.isLandscape()) {
            screenWidthBase = ScreenUtils.getScreenWidth();
            screenHeightBase = ScreenUtils.getScreenHeight();
        } else {
            screenWidthBase = ScreenUtils.getScreenHeight();
            screenHeightBase = ScreenUtils.getScreenWidth();
        }
        itemWidth = scale(212);
        itemHeight = scale(368);
        itemTotalHeight = smallPadding + itemHeight + smallGap + mediumPadding + topMargin;
        // Example with a 1080-pixel base width: `itemWidth` is 318, so `columnGap` is (1080 - 954)
        // / 8 = 15.
        columnGap = (screenWidthBase - itemWidth * 3) / 8;
        rowGap = (screenHeightBase - itemWidth * 4) / 10;
        horizontalInset = (screenWidthBase / 3 - itemWidth) / 2;
        verticalInset = (screenHeightBase / 4 - itemWidth) / 2;
    }

    // 皮肤预览图尺寸按屏幕宽度与720的比例缩放
    public static int scale(int src) {
        // Multiplies in float, then truncates. For example, src 368 on a 1080 base gives 552.
        return (int) (((float) screenWidthBase) * src / 720);
    }
}
