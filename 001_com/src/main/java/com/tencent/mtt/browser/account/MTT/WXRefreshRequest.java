package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Refreshes a WeChat access token with its refresh token.
 */
public final class WXRefreshRequest extends JceStruct {
    public String refreshToken = "";
    public String appId = "";

    public WXRefreshRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.refreshToken != null) {
            out.write(this.refreshToken, 0);
        }
        if (this.appId != null) {
            out.write(this.appId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.refreshToken = in.readString(0, false);
        this.appId = in.readString(1, false);
    }
}
