package com.tencent.mtt.browser.share.export.socialshare;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.browser.share.facade.ShareMessage;

/**
 * A share target (channel) shown in the share menu. The message is bound first, then share()
 * (also reachable as show()) runs the share.
 */
public abstract class ShareItem {
    private ShareMessage message;

    public void bindMessage(ShareMessage message) {
        this.message = message;
    }

    public void setShareMessage(ShareMessage message) {
        bindMessage(message);
    }

    public ShareMessage getShareMessage() {
        return message;
    }

    public abstract String getName();

    public String getLabel() {
        return getName();
    }

    public abstract Bitmap getIcon();

    /** The channel (toApp) this item shares to. */
    public abstract int getAppType();

    public abstract void share();

    public void show() {
        share();
    }

    /** Takes over a share request given as an Intent; false when the item has nothing to do with it. */
    public boolean handleIntent(Intent intent) {
        return false;
    }
}
