package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/** The default target (channel 0): the system chooser. Also the delegate when a chosen app is missing. */
public class DefaultShareItem extends ShareItemBase {
    @Override
    public String getName() {
        return ResourceUtils.getString(R.string.share);
    }

    @Override
    public int getAppType() {
        return 0;
    }

    @Override
    public void share() {
        super.share();
        performShare();
    }
}
