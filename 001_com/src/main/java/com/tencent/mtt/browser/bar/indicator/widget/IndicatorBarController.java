package com.tencent.mtt.browser.bar.indicator.widget;

/**
 * State of a top indicator strip: its value (0 to 100) and mode (0 hidden, others shown).
 */
public class IndicatorBarController {
    private IndicatorBarView view;
    private int value = 0;
    private byte mode = 0;

    public void attachView(IndicatorBarView view) {
        this.view = view;
    }

    public void setValue(int value, boolean animate) {
        this.value = Math.max(0, Math.min(100, value));
        if (view != null) {
            view.invalidate();
        }
    }

    public int getValue() {
        return value;
    }

    public void setMode(byte mode) {
        this.mode = mode;
        if (view != null) {
            view.invalidate();
        }
    }

    public byte getMode() {
        return mode;
    }
}
