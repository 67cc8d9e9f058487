package com.tencent.mtt.logcontroller.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface ILogService {
}
