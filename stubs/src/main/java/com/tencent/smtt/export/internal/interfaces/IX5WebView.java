package com.tencent.smtt.export.internal.interfaces;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IX5WebView {
}
