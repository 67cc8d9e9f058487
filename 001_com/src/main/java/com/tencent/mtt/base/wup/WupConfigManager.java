package com.tencent.mtt.base.wup;

import java.util.ArrayList;

/**
 * Server-sent string lists by type id (e.g. 58 the UA switch rules, 144 the gesture-free URL
 * rules); they are kept with the domain lists of DomainWhiteListManager.
 */
public class WupConfigManager {
    private static final WupConfigManager INSTANCE = new WupConfigManager();

    public static WupConfigManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<String> getStringList(int type) {
        return DomainWhiteListManager.getInstance().getDomainList(type);
    }
}
