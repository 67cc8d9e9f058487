/*
 * A frame layout that, on construction, sets a normal and pressed background pair, using
 * pressed_background for the pressed state.
 */
package com.tencent.mtt.external.setting.skin;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.xiafan.R;

public final class PressableFrameLayout extends QBFrameLayout {
    public PressableFrameLayout(Context context) {
        super(context);
        setBackgroundNormalPressIntIds(0, R.color.pressed_background, 0, 0);
    }
}
