package com.tencent.mtt.base.ui.base;

/**
 * Told by an MttEditTextViewNew about its editing.
 */
public interface EditTextCallback {
}
