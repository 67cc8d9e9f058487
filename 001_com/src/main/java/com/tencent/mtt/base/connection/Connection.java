package com.tencent.mtt.base.connection;

/** A connection to a server that can be checked and closed. */
public abstract class Connection {
    public abstract boolean isConnected();

    public abstract void close();
}
