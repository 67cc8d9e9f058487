package com.tencent.mtt.operation.res;

/** Told the browser events (QB events) that may trigger operations. */
public interface OperationEventListener {
    void onQBEvent(int event, String extraData);
}
