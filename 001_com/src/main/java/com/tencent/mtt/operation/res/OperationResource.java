package com.tencent.mtt.operation.res;

/** Data an operation keeps for a site (e.g. the tips shown on its pages). */
public interface OperationResource {
}
