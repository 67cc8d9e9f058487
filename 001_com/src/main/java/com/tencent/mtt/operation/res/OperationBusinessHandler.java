package com.tencent.mtt.operation.res;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class OperationBusinessHandler {
}
