package com.tencent.mtt.browser.core.stat.report;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class NetworkStatReporter {
}
