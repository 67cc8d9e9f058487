package com.tencent.mtt.businesscenter.facade;

import android.content.Intent;

/** The URL an outside intent opens. */
public class IntentUrlUtils {
    /** The intent's data URL, or null. */
    public static String getIntentUrl(Intent intent) {
        return IntentDataHelper.getData(intent);
    }
}
