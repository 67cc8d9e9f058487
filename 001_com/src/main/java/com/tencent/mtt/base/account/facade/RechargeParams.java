package com.tencent.mtt.base.account.facade;

/** What a recharge request carries. env 1 is the sandbox. */
public class RechargeParams {
    public String appId;
    public String extraData;
    public String appData;
    public int env;
    public String offerId;
    public String url;
    public String gradeId;
    public String channel;
}
