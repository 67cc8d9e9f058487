package com.tencent.mtt.browser.share.export.socialshare;

/** Channel 14: this build has no dedicated target for it, so it shares through the system chooser. */
public class Channel14ShareItem extends ShareItemBase {
    @Override
    public int getAppType() {
        return 14;
    }

    @Override
    public void share() {
        super.share();
        performShare();
    }
}
