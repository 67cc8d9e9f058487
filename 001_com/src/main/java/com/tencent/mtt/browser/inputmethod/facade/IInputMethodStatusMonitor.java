package com.tencent.mtt.browser.inputmethod.facade;

/** Watches the soft keyboard and owns the extension bar shown above it. */
public interface IInputMethodStatusMonitor {
    /** Told when the keyboard shows or hides and when the space under the bar changes. */
    interface InputMethodStatusListener {
        void onInputMethodShow();

        void onInputMethodHide();

        void onExtBarLayout(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    /** The same news for views that only lay themselves out around the keyboard. */
    interface StatusListener {
        void onInputMethodShown();

        void onInputMethodHidden();

        void onInputMethodSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    void reset();

    boolean isKeyboardShown();

    boolean isInputMethodShowing();

    void addStatusListener(InputMethodStatusListener listener);

    void removeStatusListener(InputMethodStatusListener listener);

    void addStatusListener(StatusListener listener);

    void removeStatusListener(StatusListener listener);

    int getExtBarHeight();

    int getBottomGap();

    int getStatusBarHeight();

    int getInputMethodHeight();

    void setInputTarget(IInputMethodTarget target, boolean readOnly);

    IInputMethodTarget getInputTarget();

    void refreshExtBarLayout();
}
