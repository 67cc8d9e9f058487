package com.tencent.mtt.base.dialog;

/** Told which choice (from 0) was picked. */
public interface OnChoiceListener {
    void onChoice(int which);
}
