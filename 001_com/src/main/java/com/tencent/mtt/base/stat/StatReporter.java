package com.tencent.mtt.base.stat;

import android.text.TextUtils;

import java.util.ArrayList;

class StatReporter {

    private static StatReporter instance = null;
    /**
     * Built on the first shouldReport call and reused afterwards.
     */
    private ArrayList<String> excludedPrefixes = null;

    public static StatReporter getInstance() {
        if (instance == null) {
            instance = new StatReporter();
        }
        return instance;
    }

    private StatReporter() {

    }

    protected void reportStat(String url, String referralUrl) {
        // An empty extra string is passed when the caller has none.
        reportInternal(url, referralUrl, "");;
    }

    protected void reportStatWithExtra(String url, String referralUrl, String extra) {
        reportInternal(url, referralUrl, extra);

    }

    private void reportInternal(String url, String referralUrl, String extra) {
        if (!TextUtils.isEmpty(url)) {
            // The referral id, not the URL, decides the stat code; -1 means the id is unknown and
            // nothing is sent.
            int mastStatCode = StatIdMapper.getInstance().getStatCode(referralUrl);
            if (mastStatCode != -1) {
                boolean shouldStat = shouldReport(url, mastStatCode);
                if (shouldStat) {
                    // Example: referral 000300 gives code 3, which getStatType turns into type 1.
                    StatManager.getInstance().reportEvent(url, mastStatCode,
                            getStatType(mastStatCode), extra);
                }
            }
        }
    }

    // urls starting with one of these prefixes are not reported
    private boolean shouldReport(String url, int action) {
        boolean result = true;
        if (excludedPrefixes == null) {
            excludedPrefixes = new ArrayList<String>();

            excludedPrefixes.add("xf://home/");
            excludedPrefixes.add("qb://app/");
            excludedPrefixes.add("qb://addon/");
            excludedPrefixes.add("qb://player/");
            excludedPrefixes.add("qb://video/");

            excludedPrefixes.add("qb://plugin/");

            excludedPrefixes.add("qb://bookmark/");
            excludedPrefixes.add("qb://history");
            excludedPrefixes.add("qb://download");
            excludedPrefixes.add("qb://filesystem");
            excludedPrefixes.add("qb://desktopbookmark");
            excludedPrefixes.add("qb://fastlink/");
            excludedPrefixes.add("qb://setting");
            excludedPrefixes.add("qb://sys-network-setting");
            excludedPrefixes.add("qb://logcmd");
            excludedPrefixes.add("qb://account");
        }

        if (TextUtils.isEmpty(url)) {
            result = false;
        } else {
            // Code 20 skips the prefix filter, so excluded pages are still reported for that code.
            if (action == 20) {
                result = true;
            } else {
                String destUrlLower = url.toLowerCase();
                if (!TextUtils.isEmpty(destUrlLower)) {
                    for (String prefix : excludedPrefixes) {
                        if (!TextUtils.isEmpty(prefix)) {
                            if (destUrlLower.startsWith(prefix)) {
                                result = false;
                                break;
                            }
                        }
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    // 计算统计类型
    private int getStatType(int action) {
        int type = 2;
        switch (action) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9:
        case 13:
        case 15:
        case 16:
        case 18:
        case 19:

        // Every code in the first group falls through to here and gets type 2.
        case 20:
            type = 2;
            break;
        case 2:
        case 3:
        case 6:
        case 14:
        case 17:
            type = 1;
            break;
        case 11:
        case 12:
            type = 4;
            break;
        default:
            type = -1;
            break;
        }
        // Codes with no case get -1 unless they lie in 700..799; e.g. 52, produced from id 000712,
        // stays -1.
        if (type == -1) {
            if (action >= 700 && action <= 799) {
                type = 2;
            }
        }
        return type;
    }

}
