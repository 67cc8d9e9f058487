package com.tencent.mtt.base.wup.facade;

import MTT.JSApiWhitelistItem;

import com.tencent.mtt.base.wup.RawWupRequest;

import java.util.ArrayList;

/** Builds the server-list requests and keeps the JS API domain list (IpListManager). */
public interface WupFactory {
    RawWupRequest createIpListTask(ArrayList<Integer> typeList);

    RawWupRequest createLoginIpListTask(boolean isRoute);

    ArrayList<JSApiWhitelistItem> getJsApiDomainList();

    void setJsApiDomainList(ArrayList<JSApiWhitelistItem> list);

    boolean shouldUpdateCurrIPList(int apnType);

    /** The server-list request sent at WUP boot. */
    default RawWupRequest createConfigRequest(boolean isRoute) {
        return createLoginIpListTask(isRoute);
    }

    /** The server-list request; only the free-flow proxy lists (types 15, 16) when asked. */
    default RawWupRequest getIpListRequest(boolean onlyQProxyList) {
        if (!onlyQProxyList) {
            return createLoginIpListTask(false);
        }
        ArrayList<Integer> types = new ArrayList<Integer>();
        types.add(Integer.valueOf(15));
        types.add(Integer.valueOf(16));
        return createIpListTask(types);
    }
}
