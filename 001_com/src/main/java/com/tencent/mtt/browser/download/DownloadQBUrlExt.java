package com.tencent.mtt.browser.download;

import android.content.Intent;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension;
import com.tencent.mtt.qbcontext.core.QBContext;

/** qb://download opens the download list, qb://download/video the video downloads. */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IQBUrlProcessExtension.class, filters = {"download*"})
public class DownloadQBUrlExt implements IQBUrlProcessExtension {
    @Override
    public Boolean processUrl(String url, Intent intent) {
        if (url == null || !url.startsWith("qb://download")) {
            return false;
        }
        String function = url.startsWith("qb://download/video") ? "function/videodownload" : "function/download";
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(function).setNewWindow(true));
        return true;
    }
}
