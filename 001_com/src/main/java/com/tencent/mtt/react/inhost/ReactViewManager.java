package com.tencent.mtt.react.inhost;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ReactViewManager {
}
