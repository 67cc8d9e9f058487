package com.tencent.mtt.browser.share.export.lan;

/** A peer bound for LAN transfer: its id (uuid) and the port its server listens on. */
public class ShareItem {
    public String uuid;
    public String name;
    public int port;
}
