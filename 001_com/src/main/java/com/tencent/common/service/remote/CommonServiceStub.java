package com.tencent.common.service.remote;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class CommonServiceStub {
}
