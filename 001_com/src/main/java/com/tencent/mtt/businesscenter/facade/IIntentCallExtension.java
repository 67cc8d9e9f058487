package com.tencent.mtt.businesscenter.facade;

import android.content.Intent;

/** Registry extension asked first when an outside intent opens a page. */
public interface IIntentCallExtension {
    boolean canHandleIntent(Intent intent, String url, String type);

    boolean handleIntent(Intent intent, String url, String type);
}
