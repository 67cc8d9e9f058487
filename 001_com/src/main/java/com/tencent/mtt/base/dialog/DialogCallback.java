package com.tencent.mtt.base.dialog;

/**
 * Told about a dialog's outcome.
 */
public interface DialogCallback {
}
