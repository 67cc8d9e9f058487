package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/** Shares to WeChat Moments (channel 8). */
public class WxTimelineShareItem extends WxFriendShareItem {
    @Override
    public String getName() {
        return "Moments";
    }

    @Override
    public int getAppType() {
        return 8;
    }

    @Override
    protected int getScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }
}
