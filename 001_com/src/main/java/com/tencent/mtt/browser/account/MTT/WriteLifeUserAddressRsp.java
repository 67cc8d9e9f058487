package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Answer to storing an address id; ret 0 is success.
 */
public final class WriteLifeUserAddressRsp extends JceStruct {
    public int ret = 0;
    public String msg = "";

    public WriteLifeUserAddressRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.msg != null) {
            out.write(this.msg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.msg = in.readString(1, false);
    }
}
