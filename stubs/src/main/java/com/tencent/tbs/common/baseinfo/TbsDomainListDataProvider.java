package com.tencent.tbs.common.baseinfo;

import com.tencent.mtt.base.wup.DomainWhiteListManager;

import java.util.ArrayList;

/**
 * Stand-in for the web core SDK's domain-list store. The host hands the SDK the lists it gets from
 * its server, keyed by list id; here they are read straight from the host's store.
 */
public class TbsDomainListDataProvider {
    private static final TbsDomainListDataProvider instance = new TbsDomainListDataProvider();

    public static TbsDomainListDataProvider getInstance(int reqSrc) {
        return instance;
    }

    public ArrayList<String> getDomainList(int type) {
        return DomainWhiteListManager.getInstance().getDomainList(type);
    }
}
