package com.tencent.mtt.browser.share.export.socialshare;

/** Channel 101: this build has no dedicated target for it, so it shares through the system chooser. */
public class Channel101ShareItem extends ShareItemBase {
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
