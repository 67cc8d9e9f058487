package com.tencent.mtt.base.dialog.manager;

import android.view.Window;

/**
 * A dialog that redraws itself on a skin switch.
 */
public interface SkinnableDialog {

    /** The skin changed: reload the resources it holds. */
    void onSkinChanged();

    /** The skin changed while it is showing: apply the new look. */
    void onSwitchSkin();

    boolean isShowing();

    Window getWindow();
}
