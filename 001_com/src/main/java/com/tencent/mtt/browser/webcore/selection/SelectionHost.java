package com.tencent.mtt.browser.webcore.selection;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class SelectionHost {
}
