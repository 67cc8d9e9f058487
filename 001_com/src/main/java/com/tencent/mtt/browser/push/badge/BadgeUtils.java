package com.tencent.mtt.browser.push.badge;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class BadgeUtils {
}
