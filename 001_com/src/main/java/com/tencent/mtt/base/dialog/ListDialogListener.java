package com.tencent.mtt.base.dialog;

/** Told which list item (from 0) was tapped. */
public interface ListDialogListener {
    void onItemClick(int index);
}
