package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/** Saves to the WeChat favourites (channel 7, "collect to WeChat"). */
public class Channel7ShareItem extends WxFriendShareItem {
    @Override
    public String getName() {
        return "WeChat favourites";
    }

    @Override
    public int getAppType() {
        return 7;
    }

    @Override
    protected int getScene() {
        return SendMessageToWX.Req.WXSceneFavorite;
    }
}
