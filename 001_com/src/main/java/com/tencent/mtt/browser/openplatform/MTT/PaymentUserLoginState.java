package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Login state sent with a payment request: account kind (a), id (b), token kind (c), token (d).
 */
public final class PaymentUserLoginState extends JceStruct {
    public int a = 0;
    public String b = "";
    public int c = 0;
    public String d = "";

    public PaymentUserLoginState() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.a, 0);
        if (this.b != null) {
            out.write(this.b, 1);
        }
        out.write(this.c, 2);
        if (this.d != null) {
            out.write(this.d, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.read(this.a, 0, false);
        this.b = in.readString(1, false);
        this.c = in.read(this.c, 2, false);
        this.d = in.readString(3, false);
    }
}
