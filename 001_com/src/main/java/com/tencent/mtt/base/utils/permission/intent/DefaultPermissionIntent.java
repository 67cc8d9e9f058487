package com.tencent.mtt.base.utils.permission.intent;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class DefaultPermissionIntent {
}
