/*
 * Wraps a byte array payload with a tag that callers can set and read back, plus a Callback
 * listener.
 */
package com.tencent.mtt.base.net;

public class DataPacket {
    private byte[] data;
    private Callback listener;
    private Object tag;

    public interface Callback {
        void onResponse(DataPacket dataPacket);
    }

    /**
     * Keeps a reference to the caller's array, so later changes to it show through getData.
     */
    public DataPacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public Callback getListener() {
        return this.listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }
}
