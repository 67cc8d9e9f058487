package com.tencent.mtt.browser.download;

import android.content.Context;
import android.os.Bundle;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.IFuncwindowExtension;
import com.tencent.mtt.browser.download.bt.DownloadDialogManager;
import com.tencent.mtt.browser.download.bt.DownloadTaskDetailsController;
import com.tencent.mtt.browser.download.engine.DownloadInfo;

/**
 * The download function windows: the list ("function/download"), the list with the download
 * dialog of a request over it ("function/downloadtbs"), the video list ("function/videodownload")
 * and one task's details ("function/taskdetail").
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IFuncwindowExtension.class,
        filters = {"function/download", "function/downloadtbs", "function/videodownload", "function/taskdetail"})
public class DownloadFuncWindowExt implements IFuncwindowExtension {
    @Override
    public BusinessController createController(Context context, String function, BusinessContext businessContext) {
        if ("function/download".equals(function)) {
            return new DownloadListPage(context, businessContext, false);
        }
        if ("function/videodownload".equals(function)) {
            return new DownloadListPage(context, businessContext, true);
        }
        if ("function/taskdetail".equals(function)) {
            return new DownloadTaskDetailsController(context, businessContext);
        }
        if ("function/downloadtbs".equals(function)) {
            DownloadListPage page = new DownloadListPage(context, businessContext, false);
            Bundle b = businessContext.getBundle();
            DownloadInfo info = b != null ? (DownloadInfo) b.getSerializable("info") : null;
            if (info != null) {
                new DownloadDialogManager().startDownload(context, b.getBoolean("canOpenFile"),
                        b.getBoolean("hasWeiyunOffline"), b.getBoolean("hasNotify"),
                        b.getInt("downloadBussinessType"), b.getBoolean("hasNewVersionApk"),
                        b.getString("strCheckBoxTips"), b.getInt("dlgShowType"), info, b.getString("fileSize"), null);
            }
            return page;
        }
        return null;
    }
}
