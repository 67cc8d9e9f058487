package com.tencent.mtt.log.useraction.util;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class UserActionUtil {
}
