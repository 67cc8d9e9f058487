package com.tencent.mtt.base.account.facade;

/** Told when the head image of a user changes (null, null: all images were cleared). */
public interface HeadImageListener {
    void onHeadImageChanged(String uin, byte[] data);
}
