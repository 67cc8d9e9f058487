package com.tencent.mtt.qbcontext.interfaces.wup;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IBrowserCmdService {
}
