package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/** Shares to WeChat Moments (channel 8). */
public class WxTimelineShareItem extends WxFriendShareItem {
    @Override
    public String getName() {
        return ResourceUtils.getString(R.string.share_wx_timeline);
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
