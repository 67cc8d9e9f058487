/*
 * Routes download calls that arrive through the function-call entry to the intent-based download
 * handler. A call is accepted only when the intent extras carry FromDownloadID equal to
 * "download". handleIntent then passes the intent, source id and package to a fresh
 * DownloadIntentcallExt and leaves the bundle unused.
 */
package com.tencent.mtt.browser.download.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.businesscenter.facade.IFuncCallExtension;

@ExtensionImpl(extension = IFuncCallExtension.class, filters = "xf://home*", createMethod = CreateMethod.NEW)
public class DownloadFuncCallExt implements IFuncCallExtension
{
    @Override
    public boolean canHandleIntent(Intent intent, Bundle bundle)
    {
        String fromId = null;
        Bundle bd = intent.getExtras();
        if (null == bd) return false;
        fromId = bd.getString("FromDownloadID");
        return !TextUtils.isEmpty(fromId) && fromId.equals("download");
    }


    @Override
    public boolean handleIntent(Intent intent, Bundle bundle, String fromId, String fromPkg)
    {
        return new DownloadIntentcallExt().handleIntent(intent, fromId, fromPkg);
    }

    @Override
    public int getOpenType(String url, String pkg, Bundle data)
    {
        String fromId = null;
        if (null != data)
            fromId = data.getString("FromDownloadID");

        if (!TextUtils.isEmpty(fromId) && fromId.equals("download") && "xf://home".equals(pkg))
            return 2;
        return 0;
    }

}
