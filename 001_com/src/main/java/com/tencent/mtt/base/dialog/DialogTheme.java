package com.tencent.mtt.base.dialog;

/**
 * The looks an AlertDialog2 can take. DialogConfig and BaseDialog carry the same Style.
 */
public interface DialogTheme {

    enum Style {
        /** White card, no header band above the title. */
        WHITE_WITHOUT_HEADER,
        /** White card with a header band. */
        WHITE_WITH_HEADER
    }
}
