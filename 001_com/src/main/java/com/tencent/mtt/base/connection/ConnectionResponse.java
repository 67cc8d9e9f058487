package com.tencent.mtt.base.connection;

/** One answer read from a connection. */
public class ConnectionResponse {
    private final byte[] data;

    public ConnectionResponse(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
