package com.tencent.mtt.browser.window;

/**
 * Going back past the first page opens the back URL the opener named.
 */
public class BackUrlOpener extends HomePageOpener {
    public BackUrlOpener(String backUrl) {
        setBackUrl(backUrl);
    }

    @Override
    public boolean handlesBottomBack() {
        return true;
    }

    @Override
    public boolean handlesKeyBack() {
        return true;
    }

    @Override
    public void onClose(int windowId, boolean isForFinish, PageFrame frame) {
        if (!isForFinish && frame != null) {
            frame.openUrl(new WindowRequest(backUrl).setOpenType(1));
        }
    }
}
