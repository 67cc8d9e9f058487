package com.tencent.common.wup;

public interface INetworkDetectCallback {
    void onDetectResult(WUPRequestBase request, boolean networkUsable);
}
