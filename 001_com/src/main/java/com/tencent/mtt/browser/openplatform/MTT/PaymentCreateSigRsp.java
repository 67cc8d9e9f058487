package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * The signed wallet order and the coin packages on sale; retCode 0 is success.
 */
public final class PaymentCreateSigRsp extends JceStruct {
    public int retCode = 0;
    public String openId = "";
    public String appData = "";
    public String sig = "";
    public ArrayList<GQBInfo> infoList = null;

    public PaymentCreateSigRsp() {
    }

    public PaymentCreateSigRsp(int retCode, String openId, String appData, String sig, ArrayList<GQBInfo> infoList) {
        this.retCode = retCode;
        this.openId = openId;
        this.appData = appData;
        this.sig = sig;
        this.infoList = infoList;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        if (this.openId != null) {
            out.write(this.openId, 1);
        }
        if (this.appData != null) {
            out.write(this.appData, 2);
        }
        if (this.sig != null) {
            out.write(this.sig, 3);
        }
        if (this.infoList != null) {
            out.write(this.infoList, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
        this.openId = in.readString(1, false);
        this.appData = in.readString(2, false);
        this.sig = in.readString(3, false);
        this.infoList = in.readList(cache_infoList, 4, false);
    }

    static ArrayList<GQBInfo> cache_infoList = new ArrayList<GQBInfo>();
    static {
        cache_infoList.add(new GQBInfo());
    }
}
