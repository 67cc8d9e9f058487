package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Trades a WeChat auth code for tokens at the id center.
 */
public final class WXAuthRequest extends JceStruct {
    public String code = "";
    public String appId = "";

    public WXAuthRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.code != null) {
            out.write(this.code, 0);
        }
        if (this.appId != null) {
            out.write(this.appId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.code = in.readString(0, false);
        this.appId = in.readString(1, false);
    }
}
