package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The stored delivery address id of the user.
 */
public final class GetLifeUserAddressRsp extends JceStruct {
    public int ret = 0;
    public String msg = "";
    public String addressId = "";

    public GetLifeUserAddressRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.msg != null) {
            out.write(this.msg, 1);
        }
        if (this.addressId != null) {
            out.write(this.addressId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.msg = in.readString(1, false);
        this.addressId = in.readString(2, false);
    }
}
