package com.tencent.mtt.uifw2.base.ui.widget;

/**
 * A toast of a message and a highlighted part, shown for duration (0 short, 1 long or ms).
 */
public class NoticeToast extends ToastWidget {

    public NoticeToast(String text, String highlight, int duration) {
        super(text, highlight, duration);
    }
}
