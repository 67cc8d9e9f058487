package com.tencent.mtt.browser.account;

/** The host's side of the QQ sign-in: told when a stored QQ account is deleted. */
public interface IWtloginCallBack {
    void deleteUser(String account);
}
