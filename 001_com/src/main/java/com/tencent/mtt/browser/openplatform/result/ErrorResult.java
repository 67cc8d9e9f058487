package com.tencent.mtt.browser.openplatform.result;

import com.tencent.mtt.browser.openplatform.facade.LoginResult;

/** A sign-in result that carries only a code and a message. */
public class ErrorResult extends LoginResult {
    public ErrorResult(int code, String message) {
        super(code, message);
    }
}
