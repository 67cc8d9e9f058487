/*
 * Holds a response result code and message as a Jce struct: the code goes under tag 0 and is
 * required on read, and the message goes under tag 1 and is omitted when null.
 */
package com.tencent.mtt.external.tencentsim.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ZeusVfyRspHdr extends JceStruct {

    public int resultCode = -1;

    public String resultMsg = "";


    public void writeTo(JceOutputStream stream) {
        stream.write(this.resultCode, 0);
        if (this.resultMsg != null) stream.write(this.resultMsg, 1);
    }

    public void readFrom(JceInputStream stream) {
        this.resultCode = stream.read(this.resultCode, 0, true);
        this.resultMsg = stream.readString(1, false);
    }

}
