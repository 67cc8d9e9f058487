package com.tencent.mtt.browser.account.login;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class AccountController {
}
