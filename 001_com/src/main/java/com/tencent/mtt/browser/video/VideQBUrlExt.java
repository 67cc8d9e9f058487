/*
 * URL extension registered under the video filter that turns internal video URLs into window loads
 * or playback. processUrl uses UrlUtils to split the URL into its action and parameters, then
 * branches on the action: multivideocache, myvideo, play, cache or feedsvideo. Each branch builds
 * either a WindowRequest for a function page or an H5VideoInfo for IVideoService, and returns true
 * when it acts; other actions return false. When the video player is not ready, play and cache
 * fall back to loading the webUrl parameter as an ordinary page.
 */
package com.tencent.mtt.browser.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.HashMap;
import com.tencent.xiafan.R;

@ExtensionImpl(extension = IQBUrlProcessExtension.class, createMethod = CreateMethod.NEW, filters = "video")
public class VideQBUrlExt implements IQBUrlProcessExtension {
    @Override
    public Boolean processUrl(String url, Intent intent) {
        Boolean ret = false;
        String host = UrlUtils.getAction(url);
        String para = UrlUtils.getPara(url);
        // These are the caller intent's extras; only the feedsvideo branch uses them, adding
        // isThirdCall.
        Bundle bundle = intent != null ? intent.getExtras() : null;

        if (host.equals("multivideocache")) {
            Bundle p = null;
            // With an empty url, no extras are attached and the request carries a null Bundle.
            if (!TextUtils.isEmpty(url)) {
                p = new Bundle();
                p.putString("url", url);
            }
            WindowRequest windowRequest = new WindowRequest("function/multivideo").setFromWhere(2).setExtra(p).setNeedAnimation(true);
            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
            ret = true;
        } else if (host.equals("myvideo")) {
            IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
            // A missing IVideoService counts as permission to open the page; only an explicit
            // false from canOpenMyVideo shows the unavailable toast.
            if ((videoService == null || videoService.canOpenMyVideo()) ) {
                HashMap<String, String> params = UrlUtils.getUrlParam(url);
                // Both fromwhere cases build the same function/video request, with subpath set to
                // the URL's parameter part. When getUrlParam returns null, nothing opens and false
                // is returned.
                if (params != null) {
                    if ("desktop".equalsIgnoreCase(params.get("fromwhere"))) {
                        Bundle p = new Bundle();
                        p.putString("subpath", para);
                        p.putString("url", url);
                        WindowRequest windowRequest = new WindowRequest("function/video").setFromWhere(2).setExtra(p).setNeedAnimation(true);
                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
                        ret = true;
                    } else {
                        Bundle p = new Bundle();
                        p.putString("subpath", para);
                        p.putString("url", url);
                        WindowRequest windowRequest = new WindowRequest("function/video").setFromWhere(2).setExtra(p).setNeedAnimation(true);
                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
                        ret = true;
                    }
                }
            } else {
                MttToaster.show(R.string.video_service_unavailable, Toast.LENGTH_SHORT);
            }
        } else if (host.equals("play")) {
            final HashMap<String, String> params = UrlUtils.getUrlParam(url);
            if (params == null) {
                ret = false;
            } else {
                // vid is parsed with a default of 0, so a request with no vid parameter sets
                // mVideoId to 0.
                if (BrowserFeatureHolder.getInstance().isVideoPlayerReady()) {
                    H5VideoInfo videoInfo = new H5VideoInfo();
                    videoInfo.mWebUrl = params.get("webUrl");
                    videoInfo.mVideoUrl = params.get("videoUrl");
                    videoInfo.mVideoId = StringUtils.parseInt(params.get("vid"), 0);
                    IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                    if (videoService != null) {
                        // If IVideoService is missing, nothing plays, yet the branch still returns
                        // true.
                        videoService.playVideo(videoInfo);
                    }
                } else {
                    // Player not ready: webUrl opens as a normal window request with open type 2,
                    // origin 0 and no extras.
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(params.get("webUrl")).setOpenType(2).setOrigin((byte) 0).setExtra((Bundle) null));
                }
                ret = true;
            }


        } else if (host.equals("cache")) {
            final HashMap<String, String> params = UrlUtils.getUrlParam(url);
            if (params == null) {
                ret = false;
            } else {
                if (BrowserFeatureHolder.getInstance().isVideoPlayerReady()) {
                    // Passes webUrl, videoUrl and vid under key_ names to the
                    // function/episodedownload page.
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("key_web_url", params.get("webUrl"));
                    bundle1.putString("key_src_url", params.get("videoUrl"));
                    bundle1.putInt("key_videoid", StringUtils.parseInt(params.get("vid"), 0));
                    WindowRequest windowRequest = new WindowRequest("function/episodedownload").setFromWhere(2).setExtra(bundle1).setNeedAnimation(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
                } else {
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(params.get("webUrl")).setOpenType(2).setOrigin((byte) 0).setExtra((Bundle) null));
                }
                ret = true;
            }
        } else if ("feedsvideo".equals(host)) {
            if (url.startsWith("qb://video/feedsvideo/live") &&
                    url.length() > "qb://video/feedsvideo/live".length()) {
                IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                if (videoService != null) {
                    H5VideoInfo videoInfo = new H5VideoInfo();
                    videoInfo.mWebUrl = url;
                    videoService.playVideo(videoInfo);
                }
                ret = true;

            } else {
                // Non-live feeds URLs open in H5FeedsVideoActivity only when the intent names an
                // explicit component; otherwise the branch returns false.
                if (intent != null && intent.getComponent() != null) {
                    if (null == bundle) {
                        bundle = new Bundle();
                    }
                    // isThirdCall is written into the caller's extras, or into a new Bundle if the
                    // intent had none.
                    bundle.putBoolean("isThirdCall", true);
                    WindowRequest windowRequest = new WindowRequest(url).setActivityClass(H5FeedsVideoActivity.class).setExtra(bundle).setNeedAnimation(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

}
