package com.tencent.mtt.browser.jsextension;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class X5WebViewWrapper {
}
