package com.tencent.mtt.base.dialog;

/** Told which menu item (from 0) was tapped. */
public interface OnMenuItemClickListener {
    void onItemClick(int which);
}
