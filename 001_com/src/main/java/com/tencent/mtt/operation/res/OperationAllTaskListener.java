package com.tencent.mtt.operation.res;

/** A resource listener registered with a process's task cache. */
public interface OperationAllTaskListener extends ResTaskListener {
}
