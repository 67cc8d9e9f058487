package com.tencent.mtt.base.connection;

/** Told whether a connection could be made. */
public interface ConnectionListener {
    void onSuccess(Connection connection);

    void onFailure(Connection connection, Exception e);
}
