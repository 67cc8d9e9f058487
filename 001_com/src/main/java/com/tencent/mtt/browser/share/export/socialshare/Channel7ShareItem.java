package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/** Saves to the WeChat favourites (channel 7, "collect to WeChat"). */
public class Channel7ShareItem extends WxFriendShareItem {
    @Override
    public String getName() {
        return ResourceUtils.getString(R.string.share_wx_favorite);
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
