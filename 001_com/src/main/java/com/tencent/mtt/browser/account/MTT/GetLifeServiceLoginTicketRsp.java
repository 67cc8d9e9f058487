package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A web login ticket (result, JSON); ret -1 means the account token was refused.
 */
public final class GetLifeServiceLoginTicketRsp extends JceStruct {
    public int ret = 0;
    public String result = "";

    public GetLifeServiceLoginTicketRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.result != null) {
            out.write(this.result, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.result = in.readString(1, false);
    }
}
