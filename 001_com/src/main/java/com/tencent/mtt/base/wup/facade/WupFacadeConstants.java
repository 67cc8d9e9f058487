package com.tencent.mtt.base.wup.facade;

public class WupFacadeConstants {
    /** Server preference key whose value is the open platform recharge URL. */
    public static final String RECHARGE_APPID = "RECHARGE_APPID";
}
