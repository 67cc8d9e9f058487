package com.tencent.mtt.browser.inputmethod.facade;

import android.view.View;

import com.tencent.mtt.browser.addressbar.input.LongTextEditDialog;

/** An input target that also drives the input method's extension bar. */
public interface ExtInputTarget extends InputTarget {
    /** A bar button was clicked; true when the target handled it. */
    boolean interceptClick(View view);

    void onLongTextDialogDismiss(LongTextEditDialog dialog);

    /** Which buttons the bar shows for this target. */
    int getExtBarType();
}
