/*
 * Shares the current video through the IShare service, filling a ShareMessage from the media
 * controller's title and the given URL.
 */
package com.tencent.mtt.browser.video.external.controller;

import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.browser.export.player.IPlayerShareController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;

import java.util.Map;

public class ShareController implements IPlayerShareController
{
    /**
     * Source of the title at share time; it must be non-null, because normalShare dereferences it.
     */
    IH5VideoMediaController mediaController;
    public ShareController(IH5VideoMediaController holder)
    {
         this.mediaController = holder;
    }
    
    public void normalShare(String url)
    {
        ShareMessage message =  new ShareMessage(0);
        message.shareType = 3;
        message.title = this.mediaController.getVideoTitle();
        message.shareFrom = 0;
        message.url = url;
        message.description = "";
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("qb://video/feedsvideo"))) {
            Map urlParam = UrlUtils.getUrlParam(url);
            String posterUrl = (String) urlParam.get("posterUrl");
            message.picUrl = posterUrl;
        }
        message.activity = ActivityHandler.getInstance().getRecordActivity();
        if (message != null)
        {
           QBContext.getInstance().getService(IShare.class).doShare(message);
        }
    }
}
