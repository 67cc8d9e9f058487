package com.tencent.mtt.browser.bar.progress.loading;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class PageLoadState {
}
