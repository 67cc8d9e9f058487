package com.tencent.mtt.external.setting.facade;

/**
 * Told when the page font size changes (from the old size to the new one).
 */
public interface IFontSizeListener {
    void onFontSizeChanged(boolean force, int oldSize, int newSize);
}
