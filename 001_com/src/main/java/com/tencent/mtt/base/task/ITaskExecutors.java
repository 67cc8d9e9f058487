package com.tencent.mtt.base.task;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface ITaskExecutors {
}
