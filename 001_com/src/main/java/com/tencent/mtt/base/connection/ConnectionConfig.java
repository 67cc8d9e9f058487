package com.tencent.mtt.base.connection;

/** Where a connection goes. */
public class ConnectionConfig {
    private final String host;
    private final int port;

    public ConnectionConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
