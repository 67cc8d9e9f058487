package com.tencent.mtt.browser.view.loading.progress;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface ProgressListener {
}
