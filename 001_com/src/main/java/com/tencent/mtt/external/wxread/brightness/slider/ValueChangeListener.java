package com.tencent.mtt.external.wxread.brightness.slider;

/**
 * Told when a slider's value changes: the new value, the slider's mode, and why (0 by the user).
 */
public interface ValueChangeListener {
    void onValueChanged(float value, int mode, int reason);
}
