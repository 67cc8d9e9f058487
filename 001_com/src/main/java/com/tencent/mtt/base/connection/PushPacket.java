package com.tencent.mtt.base.connection;

/** Bytes to send on a push connection, with the sender's tag. */
public class PushPacket {
    private final byte[] data;
    private Object tag;

    public PushPacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
