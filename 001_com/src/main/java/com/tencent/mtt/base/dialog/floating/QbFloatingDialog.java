package com.tencent.mtt.base.dialog.floating;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.dialog.BaseDialog;

/**
 * A borderless window floating over the page that leaves the rest of the screen usable (touches
 * outside it go through, nothing is dimmed). A null context means the current activity.
 */
public class QbFloatingDialog extends BaseDialog {

    public QbFloatingDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }
}
