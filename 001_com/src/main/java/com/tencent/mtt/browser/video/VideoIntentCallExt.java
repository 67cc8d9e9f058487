/*
 * Intent extension that claims any intent carrying a VIDEO_URL string extra and turns it into a
 * video download. handleIntent copies the URL, title, length and video type into a DownloadInfo.
 * It passes that info, with the refer URL, to IVideoService's download helper on the current
 * activity.
 */
package com.tencent.mtt.browser.video;

import android.content.Intent;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.businesscenter.facade.IIntentCallExtension;
import com.tencent.mtt.qbcontext.core.QBContext;

@ExtensionImpl(extension = IIntentCallExtension.class, createMethod = CreateMethod.NEW)
public class VideoIntentCallExt implements IIntentCallExtension {
    @Override
    public boolean canHandleIntent(Intent intent, String ModuleName, String ModuleParams) {
        // ModuleName and ModuleParams are ignored; the presence of the extra alone decides.
        String url = intent.getStringExtra("VIDEO_URL");
        if (url != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, String ModuleName, String ModuleParams) {
        String url = intent.getStringExtra("VIDEO_URL");
        String refer = intent.getStringExtra("VIDEO_REFER_URL");
        String title = intent.getStringExtra("VIDEO_TITLE");
        // A missing VIDEO_LENGTH or VIDEO_TYPE defaults to -1, which goes into fileSize and
        // videoType unchanged.
        int length = intent.getIntExtra("VIDEO_LENGTH", -1);
        int videoType = intent.getIntExtra("VIDEO_TYPE", -1);
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.fileName = title;
        info.fileSize = length;
        // The DownloadInfo referer stays null; refer goes to startVideoDownload as a separate
        // argument instead.
        info.referer = null;
        info.videoType = videoType;
        QBContext.getInstance().getService(IVideoService.class).getDownloadHelper().startVideoDownload(ActivityHandler.getInstance().getCurrentActivity(), title, refer, videoType, info, null);
        return true;
    }
}
