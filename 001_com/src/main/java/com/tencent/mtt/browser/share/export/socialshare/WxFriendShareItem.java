package com.tencent.mtt.browser.share.export.socialshare;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.inhost.ShareHelper;
import com.tencent.xiafan.R;

/**
 * Shares to a WeChat chat (channel 1): the page (title, description, link) or, without a link,
 * the local image. WeChat answers through its entry activity; sending itself ends the share here.
 */
public class WxFriendShareItem extends ShareItemBase {
    @Override
    public String getName() {
        return ResourceUtils.getString(R.string.share_wx_friend);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceUtils.getBitmap(R.drawable.share_channel);
    }

    @Override
    public int getAppType() {
        return 1;
    }

    protected int getScene() {
        return SendMessageToWX.Req.WXSceneSession;
    }

    @Override
    public void share() {
        super.share();
        if (!ShareImpl.getInstance().isSupporWx()) {
            onAppMissing();
            return;
        }
        performShare();
    }

    @Override
    protected void shareContent(int type, String title, String url, Bitmap image, String imagePath, Bitmap thumb, Bitmap icon, byte[] data) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = getScene();
        req.title = title;
        req.description = getShareMessage().description;
        req.webpageUrl = ShareImpl.getValidShareUrl(url);
        req.imagePath = imagePath;
        boolean sent = ShareHelper.getWxApi().sendReq(req);
        ShareManager.getInstance().notifyShareFinished(sent ? 0 : -1, getAppType());
    }
}
