package com.tencent.mtt.browser.video;

import android.text.TextUtils;

import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.businesscenter.facade.PageOpenArgs;

public class PageLoadVideoObserver {
    private static final PageLoadVideoObserver instance = new PageLoadVideoObserver();
    /**
     * Set to true on the first video portal open and never reset, so prepareWdpSo runs at most
     * once per process.
     */
    boolean videoPortalLoaded=false;
    private PageLoadVideoObserver() {
    }

    public static synchronized PageLoadVideoObserver getInstance() {
        return instance;
    }

    @EventReceiver(createMethod = CreateMethod.GET,
            eventName = "event_bussiness_proxy_open_url")
    public void onPageLoadUrl(EventMessage msg) {
        if (msg.arg instanceof PageOpenArgs) {
            PageOpenArgs arg = (PageOpenArgs) msg.arg;
            if (!TextUtils.isEmpty(arg.request.url) && !arg.request.url.startsWith("qb://video/play")) {
                // hasInstance is checked first, so a page open alone never creates the player
                // manager.
                if ((arg.page != null || arg.openType == 24 || arg.openType == 115) && H5VideoPlayerManager.hasInstance()) {
                    if (arg.openType == 115) {
                        H5VideoPlayerManager.getInstance().doExitAllPlayers(arg.openType);
                    } else {
                        H5VideoPlayerManager.getInstance().exitFullScreenPlayers(arg.openType);
                    }
                }
            }

            if(!videoPortalLoaded && !TextUtils.isEmpty(arg.request.url) &&
                    arg.request.url.startsWith("qb://ext/rn?module=videoportal")){
                videoPortalLoaded=true;
                H5VideoPlayerManager.getInstance().prepareWdpSo();
            }
        }
    }
}
