package com.tencent.common.push;

/** The data of a received push: its payload and flags. */
public class PushData {
    public byte[] payload;
    public int keyFlag;
}
