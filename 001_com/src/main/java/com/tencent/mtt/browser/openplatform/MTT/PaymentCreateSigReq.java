package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the payment server to sign a wallet order: guid (a), qbId (b), app data (c), platform (d), app id (e), source (f), extra (g), login state (h).
 */
public final class PaymentCreateSigReq extends JceStruct {
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";
    public String e = "";
    public String f = "";
    public Map<String, String> g = null;
    public PaymentUserLoginState h = null;

    public PaymentCreateSigReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.a != null) {
            out.write(this.a, 0);
        }
        if (this.b != null) {
            out.write(this.b, 1);
        }
        if (this.c != null) {
            out.write(this.c, 2);
        }
        if (this.d != null) {
            out.write(this.d, 3);
        }
        if (this.e != null) {
            out.write(this.e, 4);
        }
        if (this.f != null) {
            out.write(this.f, 5);
        }
        if (this.g != null) {
            out.write(this.g, 6);
        }
        if (this.h != null) {
            out.write(this.h, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.readString(0, false);
        this.b = in.readString(1, false);
        this.c = in.readString(2, false);
        this.d = in.readString(3, false);
        this.e = in.readString(4, false);
        this.f = in.readString(5, false);
        this.g = in.readMap(cache_g, 6, false);
        this.h = (PaymentUserLoginState) in.read(cache_h, 7, false);
    }

    static HashMap<String, String> cache_g = new HashMap<String, String>();
    static {
        cache_g.put("", "");
    }
    static PaymentUserLoginState cache_h = new PaymentUserLoginState();
}
