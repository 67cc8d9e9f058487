package com.tencent.common.lifecycle;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface ShutdownListener {
}
