package com.tencent.mtt.base.account.facade;

/** Told when the signed-in user changes. */
public interface UserSwitchListener {
    void onUserSwitch(String oldUid, String newUid);
}
