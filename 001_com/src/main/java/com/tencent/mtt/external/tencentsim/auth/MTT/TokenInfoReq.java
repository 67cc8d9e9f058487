/*
 * Carries the token request that TencentSimTokenManager fills with guid, qua and phoneCheck, as a
 * Jce struct with tags 0 to 2.
 */
package com.tencent.mtt.external.tencentsim.auth.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class TokenInfoReq extends JceStruct {

    public String guid = "";
    public String qua = "";
    public String phoneCheck = "";

    public void writeTo(JceOutputStream jceOutputStream) {
        // Each field is written only when non-null and read as optional, so absent tags are
        // tolerated both ways.
        if (null != this.guid) {
            jceOutputStream.write(this.guid, 0);
        }

        if (null != this.qua) {
            jceOutputStream.write(this.qua, 1);
        }

        if (null != this.phoneCheck) {
            jceOutputStream.write(this.phoneCheck, 2);
        }
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.guid = jceInputStream.readString(0, false);
        this.qua = jceInputStream.readString(1, false);
        this.phoneCheck = jceInputStream.readString(2, false);
    }
}
