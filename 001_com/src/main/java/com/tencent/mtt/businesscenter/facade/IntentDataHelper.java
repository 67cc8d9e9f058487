package com.tencent.mtt.businesscenter.facade;

import android.app.SearchManager;
import android.content.Intent;
import android.text.TextUtils;

/** Reads what an outside intent carries: its URL, search words, referrer and source. */
public class IntentDataHelper {
    public static String getData(Intent intent) {
        return intent == null ? null : intent.getDataString();
    }

    /** The URL to open: the intent's data, or the text of a plain-text view/send. */
    public static String getUrl(Intent intent) {
        String url = getData(intent);
        if (TextUtils.isEmpty(url) && intent != null && intent.getExtras() != null) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        return url == null ? null : url.trim();
    }

    /** The words of a web search (ACTION_SEARCH / ACTION_WEB_SEARCH), else null. */
    public static String getSearchUrl(Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return null;
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action) || Intent.ACTION_WEB_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            return TextUtils.isEmpty(query) ? null : query;
        }
        return null;
    }

    public static String getReferrer(Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return null;
        Object referrer = intent.getExtras().get(Intent.EXTRA_REFERRER);
        if (referrer == null)
            referrer = intent.getExtras().get(Intent.EXTRA_REFERRER_NAME);
        return referrer == null ? null : referrer.toString();
    }

    /** The caller's "fromWhere" mark, -1 when the intent has none. */
    public static byte getFromWhere(Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return -1;
        Object where = intent.getExtras().get("fromWhere");
        if (where instanceof Number)
            return ((Number) where).byteValue();
        if (where instanceof String) {
            try {
                return Byte.parseByte((String) where);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
