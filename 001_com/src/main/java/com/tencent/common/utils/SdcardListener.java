package com.tencent.common.utils;

/** Told when storages are mounted or removed, with the paths now present (null: look again). */
public interface SdcardListener {
    void onSdcardChanged(String[] paths);
}
