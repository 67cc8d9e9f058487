package com.tencent.mtt.browser.share.export.socialshare;

import android.graphics.Bitmap;

/** No share target: the factory's answer for an unknown channel. */
public class EmptyShareItem extends ShareItem {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public int getAppType() {
        return -1;
    }

    @Override
    public void share() {
    }
}
