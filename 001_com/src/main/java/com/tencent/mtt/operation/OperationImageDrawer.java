package com.tencent.mtt.operation;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class OperationImageDrawer {
}
