package com.tencent.mtt.base.connection;

/** Told when a push connection fails. */
public interface PushErrorListener {
    void onError(Exception e);
}
