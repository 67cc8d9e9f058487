package com.tencent.mtt.browser.inputmethod.facade;

/** An input field the long-text dialog edits: its text, selection and kind. */
public interface InputTarget {
    boolean isPasswordInput();

    boolean isPhoneInput();

    String getInputText();

    int getSelectionStart();

    int getSelectionEnd();

    /** The dialog's text once it closes without being discarded. */
    void onTextEdited(CharSequence text);

    /** Whether what is typed is kept in the clipboard manager's input history. */
    boolean shouldSaveInput();

    /** The kind of field, stored with the saved input. */
    int getInputSource();
}
