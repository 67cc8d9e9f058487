/*
 * Maps URLs to page keys and page URLs through PageNameUtils. Collapses any file name starting
 * with "file_" to "file", so "file_pdf" becomes "file". Converts a byte page type into a stat-code
 * string through two lookups.
 */
package com.tencent.mtt.base.stat;

import android.text.TextUtils;

import com.tencent.mtt.businesscenter.page.PageNameUtils;

class StatUtils {
    public static String toPageKey(String url) {
        return PageNameUtils.getPageKey(url);
    }

    public static String toPageUrl(String url) {
        return PageNameUtils.getPageUrl(url);
    }

    public static String normalizeFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName) && fileName.startsWith("file_")) {
            return "file";
        }
        return fileName;
    }

    /**
     * The page type is resolved to a code by StatDataManager, then mapped again by StatIdMapper,
     * and the result is turned into a string.
     */
    public static String toEntryKey(byte pageType) {
        String key = StatDataManager.getInstance().getStatCode(pageType);
        return "" + StatIdMapper.getInstance().getStatCode(key);
    }
}
