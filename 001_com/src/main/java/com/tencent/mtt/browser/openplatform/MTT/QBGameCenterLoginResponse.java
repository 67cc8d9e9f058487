package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A game login: open id and key, refresh token, their lifetime and the signed answer.
 */
public final class QBGameCenterLoginResponse extends JceStruct {
    public QBGameCenterResult result = null;
    public int expireIn = 0;
    public String qbOpenKey = "";
    public String qbOpenId = "";
    public String refreshToken = "";
    public String responseSignature = "";

    public QBGameCenterLoginResponse() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.result != null) {
            out.write(this.result, 0);
        }
        out.write(this.expireIn, 1);
        if (this.qbOpenKey != null) {
            out.write(this.qbOpenKey, 2);
        }
        if (this.qbOpenId != null) {
            out.write(this.qbOpenId, 3);
        }
        if (this.refreshToken != null) {
            out.write(this.refreshToken, 4);
        }
        if (this.responseSignature != null) {
            out.write(this.responseSignature, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.result = (QBGameCenterResult) in.read(cache_result, 0, false);
        this.expireIn = in.read(this.expireIn, 1, false);
        this.qbOpenKey = in.readString(2, false);
        this.qbOpenId = in.readString(3, false);
        this.refreshToken = in.readString(4, false);
        this.responseSignature = in.readString(5, false);
    }

    static QBGameCenterResult cache_result = new QBGameCenterResult();
}
