/*
 * Carries the token response read by TencentSimTokenManager as a Jce struct: result code, token
 * and lifetime in seconds under tags 0 to 2, all optional on read.
 */
package com.tencent.mtt.external.tencentsim.auth.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class TokenInfoRsp extends JceStruct {

    /**
     * Starts at -1; TencentSimTokenManager accepts the token only when this is 0.
     */
    public int resultCode = -1;
    public String token = "";
    public int expireSeconds = 0;

    public TokenInfoRsp() {
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.resultCode, 0);
        if (null != this.token) {
            jceOutputStream.write(this.token, 1);
        }

        jceOutputStream.write(this.expireSeconds, 2);
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.resultCode = jceInputStream.read(this.resultCode, 0, false);
        this.token = jceInputStream.readString(1, false);
        this.expireSeconds = jceInputStream.read(this.expireSeconds, 2, false);
    }
}
