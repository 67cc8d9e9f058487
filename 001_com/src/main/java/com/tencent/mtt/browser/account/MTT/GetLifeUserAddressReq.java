package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks for the stored delivery address id of the user.
 */
public final class GetLifeUserAddressReq extends JceStruct {
    public String guid = "";
    public String qbId = "";
    public String qua2 = "";

    public GetLifeUserAddressReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 1);
        }
        if (this.qua2 != null) {
            out.write(this.qua2, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.qbId = in.readString(1, false);
        this.qua2 = in.readString(2, false);
    }
}
