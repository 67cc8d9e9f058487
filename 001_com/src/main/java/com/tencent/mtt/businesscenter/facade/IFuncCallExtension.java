package com.tencent.mtt.businesscenter.facade;

import android.content.Intent;
import android.os.Bundle;

/** Registry extension (filtered by URL) that takes over an outside call to a browser function. */
public interface IFuncCallExtension {
    int getOpenType(String action, String url, Bundle data);

    boolean canHandleIntent(Intent intent, Bundle bundle);

    boolean handleIntent(Intent intent, Bundle bundle, String url, String type);
}
