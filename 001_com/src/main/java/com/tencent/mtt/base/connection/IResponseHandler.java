package com.tencent.mtt.base.connection;

/** Handles the answers read from a push connection. */
public interface IResponseHandler {
    boolean handleRespCode(int resp);

    void onResponse(ConnectionResponse res);
}
