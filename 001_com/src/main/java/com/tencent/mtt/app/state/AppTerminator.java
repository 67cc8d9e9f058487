package com.tencent.mtt.app.state;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface AppTerminator {
}
