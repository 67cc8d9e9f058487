/*
 * Opens streaming media URLs claimed by the rtsp, rtmp, mms and mmst filters, passing each to the
 * player as an H5VideoInfo carrying only the URL. RTSP and RTMP URLs go to the external dispatch
 * service on SDK versions below 14 and otherwise to the video service. MMS URLs go straight to the
 * video service.
 */
package com.tencent.mtt.browser.video;

import android.os.Bundle;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * 音视频处理的扩展类
 * 
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IUrlDispatherExtension.class,
        filters = {"rtsp://*", "rtmp://*", "mms://*", "mmst://*"})
public class VideoUrlDispatherExt implements IUrlDispatherExtension {
    @Override
    public boolean handleUrl(String url, boolean intent, Bundle bundle) {
        // Returns true for every URL that one of the scheme checks accepts, even when no video
        // service is found. Any other URL returns false, including an mmst URL if isMmsUrl rejects
        // it.
        boolean result = false;
        if (UrlUtils.isRtspUrl(url) || UrlUtils.isRtmpUrl(url)) {
            // 处理流媒体协议
            if (ScreenUtils.getSdkVersion() < 14) {
                IExternalDispatchServer server = QBContext.getInstance().getService(IExternalDispatchServer.class);
                server.doHandleIntentUrl(url);
            } else {
                IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                if (null != videoService) {
                    // Only the URL is set, so the player gets no page URL, title or MIME type.
                    H5VideoInfo info = new H5VideoInfo();
                    info.mVideoUrl = url;
                    videoService.showVideo(info);
                }
            }
            result = true;
        } else if (UrlUtils.isMmsUrl(url)) {
            IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
            if (null != videoService) {
                H5VideoInfo info = new H5VideoInfo();
                info.mVideoUrl = url;
                videoService.showVideo(info);
            }
            result = true;
        }
        return result;
    }
}
