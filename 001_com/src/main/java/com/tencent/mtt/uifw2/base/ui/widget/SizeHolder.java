package com.tencent.mtt.uifw2.base.ui.widget;

/**
 * A width and height in pixels.
 */
public class SizeHolder {

    public int width;
    public int height;

    public SizeHolder() {
    }

    public SizeHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
