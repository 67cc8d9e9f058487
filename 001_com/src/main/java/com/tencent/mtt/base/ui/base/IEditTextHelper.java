package com.tencent.mtt.base.ui.base;

/**
 * The editing side of an input target, as the input method bar drives it.
 */
public interface IEditTextHelper {

    void insertText(String text);

    void scrollEditIfNeeded(boolean possible);

    String getText();

    void setEditText(CharSequence text);
}
