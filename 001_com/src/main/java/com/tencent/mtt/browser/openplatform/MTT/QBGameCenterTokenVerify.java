package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The browser account token a game-centre call is proven with (tokenType 4 QQ, 2 WeChat).
 */
public final class QBGameCenterTokenVerify extends JceStruct {
    public int tokenType = 0;
    public String token = "";
    public String appId = "";

    public QBGameCenterTokenVerify() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.tokenType, 0);
        if (this.token != null) {
            out.write(this.token, 1);
        }
        if (this.appId != null) {
            out.write(this.appId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.tokenType = in.read(this.tokenType, 0, false);
        this.token = in.readString(1, false);
        this.appId = in.readString(2, false);
    }
}
