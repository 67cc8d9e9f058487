package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * An image button drawn in one colour (setColorId) whatever the image's own colours.
 */
public class ColorImageButton extends QBImageView {

    public ColorImageButton(Context context) {
        super(context);
    }

    public void setColorId(int colorId) {
        setColorFilter(ResourceUtils.getColor(colorId), PorterDuff.Mode.SRC_IN);
    }
}
