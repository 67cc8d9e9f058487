package com.tencent.mtt.browser.share.export.devicebind;

import android.graphics.Bitmap;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.xiafan.R;

/**
 * The fast-send (share to bound devices) side of sharing: the device-group bind controller, and
 * the general share flow a fast-send dialog falls back to (the social share menu).
 */
public class ShareManager {
    private static ShareManager sInstance;

    private final DeviceGroupBindController bindController = new DeviceGroupBindController();
    private final ShareFlowController flowController = new ShareFlowController();
    private boolean guideOpen;

    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public DeviceGroupBindController getDeviceBindController() {
        return bindController;
    }

    public ShareFlowController getShareFlowController() {
        return flowController;
    }

    /** A fast-send dialog is showing: the device list is brought up to date. */
    public void onShown() {
        guideOpen = true;
        bindController.refreshItems();
    }

    public void closeGuide() {
        guideOpen = false;
    }

    public boolean isGuideOpen() {
        return guideOpen;
    }

    public void startShare(ShareMessage message) {
        flowController.startShare(message);
    }

    /** The general share flow: the social share of the same message. */
    public static class ShareFlowController {
        private ShareMessage current;

        public Bitmap getFooterIcon() {
            return ResourceUtils.getBitmap(R.drawable.share_more);
        }

        public void startShare(ShareMessage message) {
            current = message;
            if (message != null) {
                ShareImpl.getInstance().doShare(message);
            }
        }

        public void cancel() {
            if (current != null) {
                com.tencent.mtt.browser.share.export.socialshare.ShareManager.getInstance().notifyShareFinished(-1, current.toApp);
            }
            current = null;
        }

        public void handleResult(String result, Object extra) {
            if (current != null) {
                com.tencent.mtt.browser.share.export.socialshare.ShareManager.getInstance()
                        .notifyShareFinished("ok".equals(result) ? 0 : -1, current.toApp);
            }
            current = null;
        }
    }
}
