package com.tencent.common.http;

/** Told of bytes moved on a connection: flowType 1 received, 2 sent. */
public interface IFlowListener {
    void onFlow(int flowType, int flowValue);
}
