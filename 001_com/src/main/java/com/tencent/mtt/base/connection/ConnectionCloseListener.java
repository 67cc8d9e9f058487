package com.tencent.mtt.base.connection;

/** Told when a connection closed (e is null for a normal close). */
public interface ConnectionCloseListener {
    void onClosed(Exception e);
}
