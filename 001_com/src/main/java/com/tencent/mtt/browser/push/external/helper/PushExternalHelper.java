package com.tencent.mtt.browser.push.external.helper;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class PushExternalHelper {
}
