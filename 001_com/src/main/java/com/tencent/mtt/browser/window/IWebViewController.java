package com.tencent.mtt.browser.window;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IWebViewController {
}
