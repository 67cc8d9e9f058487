package com.tencent.mtt.browser.inputmethod;

import android.content.Context;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.addressbar.input.InputQuickActionDialog;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodExtService;

/** IInputMethodExtService, bound by the manifest and created through getInstance. */
public class InputMethodExtService implements IInputMethodExtService {
    private static InputMethodExtService instance;

    public static synchronized InputMethodExtService getInstance() {
        if (instance == null) {
            instance = new InputMethodExtService();
        }
        return instance;
    }

    @Override
    public InputQuickActionDialog createExtBar(int type) {
        Context context = ActivityHandler.getInstance().getRecordActivity();
        InputQuickActionDialog bar = new InputQuickActionDialog(context != null ? context : ContextHolder.getAppContext());
        bar.updateButtons(type);
        return bar;
    }

    /** Nothing is buffered: the bar reports each button use as it happens. */
    @Override
    public void flushInputStat() {
    }
}
