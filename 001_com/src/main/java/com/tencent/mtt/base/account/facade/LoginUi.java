package com.tencent.mtt.base.account.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface LoginUi {
}
