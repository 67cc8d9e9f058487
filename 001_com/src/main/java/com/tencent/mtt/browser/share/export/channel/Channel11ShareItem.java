package com.tencent.mtt.browser.share.export.channel;

import com.tencent.mtt.browser.share.export.socialshare.ShareItemBase;

/** Channel 11: this build has no dedicated target for it, so it shares through the system chooser. */
public class Channel11ShareItem extends ShareItemBase {
    @Override
    public int getAppType() {
        return 11;
    }

    @Override
    public void share() {
        super.share();
        performShare();
    }
}
