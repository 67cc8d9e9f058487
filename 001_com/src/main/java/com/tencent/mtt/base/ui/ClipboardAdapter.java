package com.tencent.mtt.base.ui;

/**
 * The clipboard as the UI engine reaches it.
 */
public interface ClipboardAdapter {

    void setText(String text);

    String getText();

    /** The newest text copied, also from other apps. */
    String getLatestText();

    boolean hasText();

    /** Whether the text changed since resetTextUpdated. */
    boolean isTextUpdated();

    void resetTextUpdated();
}
