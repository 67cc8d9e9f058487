package com.tencent.mtt.browser.engine.recover.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class RecoverExtension {
}
