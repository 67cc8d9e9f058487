package com.tencent.mtt.browser.ui.page.progress;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class PageProgressBar {
}
