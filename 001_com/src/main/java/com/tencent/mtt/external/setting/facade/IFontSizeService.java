package com.tencent.mtt.external.setting.facade;

/**
 * The page font size setting and its listeners.
 */
public interface IFontSizeService {
    void addListener(IFontSizeListener listener);

    void removeListener(IFontSizeListener listener);

    int getFontSize();

    /** Stores the new size and tells the listeners; readMode is the reading-mode flag of the request. */
    void changeFontSize(boolean force, int fontSize, int readMode);
}
