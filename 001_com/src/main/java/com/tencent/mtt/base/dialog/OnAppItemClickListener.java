package com.tencent.mtt.base.dialog;

/** Told which app (from 0, in the order added) was tapped. */
public interface OnAppItemClickListener {
    void onItemClick(int index);
}
