package com.tencent.mtt.browser.account.usercenter.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The signed-in account as the user centre knows it (idType/tokenType 1 QQ, 2 WeChat).
 */
public final class CommonUserInfo extends JceStruct {
    public int idType = 0;
    public int tokenType = 0;
    public String token = "";
    public String appId = "";
    public String qbId = "";
    public String userId = "";

    public CommonUserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.idType, 0);
        out.write(this.tokenType, 1);
        if (this.token != null) {
            out.write(this.token, 2);
        }
        if (this.appId != null) {
            out.write(this.appId, 3);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 4);
        }
        if (this.userId != null) {
            out.write(this.userId, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.idType = in.read(this.idType, 0, false);
        this.tokenType = in.read(this.tokenType, 1, false);
        this.token = in.readString(2, false);
        this.appId = in.readString(3, false);
        this.qbId = in.readString(4, false);
        this.userId = in.readString(5, false);
    }
}
