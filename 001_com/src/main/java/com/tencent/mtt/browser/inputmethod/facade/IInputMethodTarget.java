package com.tencent.mtt.browser.inputmethod.facade;

import android.view.View;

import com.tencent.mtt.base.event.ui.UiEvent;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;

/** The field the input method currently types into, as the extension bar manager sees it. */
public interface IInputMethodTarget extends ExtInputTarget {
    void scrollEditIfNeeded(boolean possible);

    boolean isSearchAction();

    boolean isNextAction();

    boolean isSecure();

    boolean isTextSelectable();

    boolean supportsCompletion();

    boolean isInputLocked();

    boolean isEditable();

    String getLabel();

    /** 1 for a plain field; 2 gets the selection/completion bar style. */
    int getTargetType();

    boolean onExtBarClick(View view);

    void onUiEvent(UiEvent event);

    void register();

    void unregister();

    void setActive(boolean active);

    void setEditView(MttEditTextViewNew editView);
}
