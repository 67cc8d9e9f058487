package com.tencent.tbs.common.baseinfo;

import com.tencent.mtt.base.wup.GuidManager;

/** Stand-in for the web core SDK's GUID holder: the SDK uses the host's GUID. */
public class GUIDFactory {
    private static final GUIDFactory instance = new GUIDFactory();

    public static GUIDFactory getInstance() {
        return instance;
    }

    public String getStrGuid() {
        return GuidManager.getInstance().getGuidHex();
    }
}
