package com.tencent.mtt.screen.mode;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface AppTerminator {
}
