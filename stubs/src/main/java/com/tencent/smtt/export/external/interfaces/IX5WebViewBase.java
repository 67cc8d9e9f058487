package com.tencent.smtt.export.external.interfaces;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IX5WebViewBase {
}
