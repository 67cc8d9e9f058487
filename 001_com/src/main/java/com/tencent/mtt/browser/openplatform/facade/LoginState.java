package com.tencent.mtt.browser.openplatform.facade;

/** Whether the browser account is signed in, as the open platform reports it. */
public abstract class LoginState extends LoginStatusResult {
}
