/*
 * A floating dialog that positions its window from the top-left corner at the stored point every
 * time it is shown.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.graphics.Point;
import android.view.Gravity;
import android.view.WindowManager;

import com.tencent.mtt.base.dialog.floating.QbFloatingDialog;

public class PositionedPopupWindow
        extends QbFloatingDialog
{


    Point position;

    protected void applyPosition() {

        int x = 0;
        int y = 0;

        // With no point set, the window is placed at offset (0, 0).
        if (position != null) {
            x = position.x;
            y = position.y;
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        getWindow().setAttributes(params);

    }

    @Override
    public void show() {
        // Applying the position before super.show means the window opens at the stored spot.
        applyPosition();
        super.show();
    }

    protected PositionedPopupWindow() {
        super (null);
    }

}
