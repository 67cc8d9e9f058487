/*
 * Lazily created singleton that answers whether an advertiser and source pair is allowed. Entries
 * are stored as "<adverId>_<source>". They come from the server-side domain list 126, or from a
 * built-in list when that list is null or empty.
 */
package com.tencent.mtt.businesscenter.intent;

import com.tencent.mtt.base.wup.DomainWhiteListManager;

import java.util.ArrayList;

public class IntentWhitelist {
    private static IntentWhitelist instance = null;
    private ArrayList<String> whitelist;

    private IntentWhitelist() {
        this.whitelist = new ArrayList<>();
        // The list is fetched only once, when the singleton is built, so later changes to the
        // domain list are not seen.
        ArrayList<String> tempList = DomainWhiteListManager.getInstance().getDomainList(126);
        if (tempList == null || tempList.size() <= 0) {
            this.whitelist.add("com.tencent.mobileqq_2");
            this.whitelist.add("com.tencent.mobileqq_10");
            this.whitelist.add("com.tencent.mobileqq_11");
            this.whitelist.add("com.tencent.mobileqq_13");
            this.whitelist.add("com.tencent.mm_2");
            this.whitelist.add("com.tencent.mm_10");
            this.whitelist.add("com.tencent.mm_11");
            this.whitelist.add("com.tencent.mm_13");
            this.whitelist.add("com.qzone_2");
            this.whitelist.add("com.qzone_10");
            this.whitelist.add("com.qzone_11");
            this.whitelist.add("com.qzone_13");
            return;
        }
        this.whitelist = tempList;
    }

    public static IntentWhitelist getInstance() {
        if (instance == null) {
            instance = new IntentWhitelist();
        }
        return instance;
    }

    public boolean isInWhitelist(String adverId, String source) {
        // This is an exact, case-sensitive match on the joined key: adverId "com.tencent.mm" with
        // source "10" becomes "com.tencent.mm_10", which the built-in list contains.
        return this.whitelist.contains(adverId + "_" + source);
    }
}
