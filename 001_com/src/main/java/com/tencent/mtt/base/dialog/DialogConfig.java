package com.tencent.mtt.base.dialog;

/**
 * The dialog settings' name for DialogTheme: DialogConfig.Style is DialogTheme.Style.
 */
public interface DialogConfig extends DialogTheme {
}
