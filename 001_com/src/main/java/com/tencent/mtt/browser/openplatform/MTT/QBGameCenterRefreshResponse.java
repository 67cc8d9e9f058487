package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A refreshed game login.
 */
public final class QBGameCenterRefreshResponse extends JceStruct {
    public QBGameCenterResult result = null;
    public String refreshToken = "";
    public String qbOpenId = "";
    public String qbOpenKey = "";

    public QBGameCenterRefreshResponse() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.result != null) {
            out.write(this.result, 0);
        }
        if (this.refreshToken != null) {
            out.write(this.refreshToken, 1);
        }
        if (this.qbOpenId != null) {
            out.write(this.qbOpenId, 2);
        }
        if (this.qbOpenKey != null) {
            out.write(this.qbOpenKey, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.result = (QBGameCenterResult) in.read(cache_result, 0, false);
        this.refreshToken = in.readString(1, false);
        this.qbOpenId = in.readString(2, false);
        this.qbOpenKey = in.readString(3, false);
    }

    static QBGameCenterResult cache_result = new QBGameCenterResult();
}
