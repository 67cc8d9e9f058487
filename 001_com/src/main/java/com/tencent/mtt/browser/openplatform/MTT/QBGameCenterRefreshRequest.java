package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Refreshes a game's open key with its refresh token.
 */
public final class QBGameCenterRefreshRequest extends JceStruct {
    public String appId = "";
    public String qbOpenId = "";
    public String refreshToken = "";
    public String appData = "";
    public String traceId = "";
    public String qbId = "";
    public String accountId = "";
    public QBGameCenterTokenVerify tokenVerify = null;

    public QBGameCenterRefreshRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.appId != null) {
            out.write(this.appId, 0);
        }
        if (this.qbOpenId != null) {
            out.write(this.qbOpenId, 1);
        }
        if (this.refreshToken != null) {
            out.write(this.refreshToken, 2);
        }
        if (this.appData != null) {
            out.write(this.appData, 3);
        }
        if (this.traceId != null) {
            out.write(this.traceId, 4);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 5);
        }
        if (this.accountId != null) {
            out.write(this.accountId, 6);
        }
        if (this.tokenVerify != null) {
            out.write(this.tokenVerify, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.readString(0, false);
        this.qbOpenId = in.readString(1, false);
        this.refreshToken = in.readString(2, false);
        this.appData = in.readString(3, false);
        this.traceId = in.readString(4, false);
        this.qbId = in.readString(5, false);
        this.accountId = in.readString(6, false);
        this.tokenVerify = (QBGameCenterTokenVerify) in.read(cache_tokenVerify, 7, false);
    }

    static QBGameCenterTokenVerify cache_tokenVerify = new QBGameCenterTokenVerify();
}
