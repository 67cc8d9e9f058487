package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Stores the chosen delivery address id of the user.
 */
public final class WriteLifeUserAddressReq extends JceStruct {
    public String addressId = "";
    public String guid = "";
    public String qbId = "";
    public String qua2 = "";

    public WriteLifeUserAddressReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.addressId != null) {
            out.write(this.addressId, 0);
        }
        if (this.guid != null) {
            out.write(this.guid, 1);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 2);
        }
        if (this.qua2 != null) {
            out.write(this.qua2, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.addressId = in.readString(0, false);
        this.guid = in.readString(1, false);
        this.qbId = in.readString(2, false);
        this.qua2 = in.readString(3, false);
    }
}
