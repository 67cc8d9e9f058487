package com.tencent.midas.api.request;

/** Stand-in for the Midas billing SDK's common request fields: who pays, for which offer. */
public class APMidasBaseRequest {
    /** Display options of the payment panel. */
    public static class ExtendInfo {
        public boolean isShowNum;
    }

    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String acctType;
    public String saveValue;
    public boolean isCanChange = true;
    public ExtendInfo extendInfo = new ExtendInfo();
}
