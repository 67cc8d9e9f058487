package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** The answer to SignMsgReq. */
public final class SignMsgRsp extends JceStruct {
    public int ret = 0;
    public int signResult = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(ret, 0);
        out.write(signResult, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        ret = in.read(ret, 0, false);
        signResult = in.read(signResult, 1, false);
    }
}
