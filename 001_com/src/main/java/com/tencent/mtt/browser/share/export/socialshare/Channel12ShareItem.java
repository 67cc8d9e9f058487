package com.tencent.mtt.browser.share.export.socialshare;

/** Channel 12: this build has no dedicated target for it, so it shares through the system chooser. */
public class Channel12ShareItem extends ShareItemBase {
    @Override
    public int getAppType() {
        return 12;
    }

    @Override
    public void share() {
        super.share();
        performShare();
    }
}
