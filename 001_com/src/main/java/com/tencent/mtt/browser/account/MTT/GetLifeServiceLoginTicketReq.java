package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks for a web login ticket for the signed-in account.
 */
public final class GetLifeServiceLoginTicketReq extends JceStruct {
    public String qua2 = "";
    public String guid = "";
    public String extraParams = "";
    public String qbId = "";
    public String accountId = "";
    public String accountToken = "";
    public String nickName = "";
    public String iconUrl = "";
    public int accountType = 0;
    public String skey = "";

    public GetLifeServiceLoginTicketReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.qua2 != null) {
            out.write(this.qua2, 0);
        }
        if (this.guid != null) {
            out.write(this.guid, 1);
        }
        if (this.extraParams != null) {
            out.write(this.extraParams, 2);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 3);
        }
        if (this.accountId != null) {
            out.write(this.accountId, 4);
        }
        if (this.accountToken != null) {
            out.write(this.accountToken, 5);
        }
        if (this.nickName != null) {
            out.write(this.nickName, 6);
        }
        if (this.iconUrl != null) {
            out.write(this.iconUrl, 7);
        }
        out.write(this.accountType, 8);
        if (this.skey != null) {
            out.write(this.skey, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.qua2 = in.readString(0, false);
        this.guid = in.readString(1, false);
        this.extraParams = in.readString(2, false);
        this.qbId = in.readString(3, false);
        this.accountId = in.readString(4, false);
        this.accountToken = in.readString(5, false);
        this.nickName = in.readString(6, false);
        this.iconUrl = in.readString(7, false);
        this.accountType = in.read(this.accountType, 8, false);
        this.skey = in.readString(9, false);
    }
}
