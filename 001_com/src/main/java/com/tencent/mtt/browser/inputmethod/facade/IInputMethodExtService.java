package com.tencent.mtt.browser.inputmethod.facade;

import com.tencent.mtt.browser.addressbar.input.InputQuickActionDialog;

/** Makes extension bars for edit fields, and keeps the input statistics. */
public interface IInputMethodExtService {
    /** A bar showing the buttons for the given target type (see IInputMethodTarget.getTargetType). */
    InputQuickActionDialog createExtBar(int type);

    /** Sends what input statistics are buffered; called when the app starts. */
    void flushInputStat();
}
