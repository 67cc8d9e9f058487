package com.tencent.mtt.browser.account.MTT;

import MTT.IDCenterResponseHeader;
import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * WeChat tokens for an auth code; expiresIn is in seconds.
 */
public final class WXAuthResponse extends JceStruct {
    public IDCenterResponseHeader stRspHeader = null;
    public String accessToken = "";
    public String openId = "";
    public String refreshToken = "";
    public String scope = "";
    public long expiresIn = 0L;

    public WXAuthResponse() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.stRspHeader != null) {
            out.write(this.stRspHeader, 0);
        }
        if (this.accessToken != null) {
            out.write(this.accessToken, 1);
        }
        if (this.openId != null) {
            out.write(this.openId, 2);
        }
        if (this.refreshToken != null) {
            out.write(this.refreshToken, 3);
        }
        if (this.scope != null) {
            out.write(this.scope, 4);
        }
        out.write(this.expiresIn, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.stRspHeader = (IDCenterResponseHeader) in.read(cache_stRspHeader, 0, false);
        this.accessToken = in.readString(1, false);
        this.openId = in.readString(2, false);
        this.refreshToken = in.readString(3, false);
        this.scope = in.readString(4, false);
        this.expiresIn = in.read(this.expiresIn, 5, false);
    }

    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();
}
