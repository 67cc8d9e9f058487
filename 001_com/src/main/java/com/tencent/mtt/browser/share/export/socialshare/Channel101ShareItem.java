package com.tencent.mtt.browser.share.export.socialshare;

import android.graphics.Bitmap;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/** Channel 101: this build has no dedicated target for it, so it shares through the system chooser. */
public class Channel101ShareItem extends ShareItemBase {
    @Override
    public String getName() {
        return ResourceUtils.getString(R.string.share_channel_101);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceUtils.getBitmap(R.drawable.share_channel);
    }

    @Override
    public int getAppType() {
        return 101;
    }

    @Override
    public void share() {
        super.share();
        performShare();
    }
}
