package com.tencent.mtt.browser.share.export.socialshare;

/** Channel 100: this build has no dedicated target for it, so it shares through the system chooser. */
public class Channel100ShareItem extends ShareItemBase {
    @Override
    public int getAppType() {
        return 100;
    }

    @Override
    public void share() {
        super.share();
        performShare();
    }
}
