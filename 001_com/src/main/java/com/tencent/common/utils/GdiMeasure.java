package com.tencent.common.utils;

/** Measures text at a font size. */
public interface GdiMeasure {
    void setFontSize(int size);

    void getStringWidthHeight(String text, QSize size);
}
