package com.tencent.mtt.base.nativeframework;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class NativeEntryContainer {
}
