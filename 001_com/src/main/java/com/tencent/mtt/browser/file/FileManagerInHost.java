package com.tencent.mtt.browser.file;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.utils.FileSizeCalculator;
import com.tencent.common.utils.SdcardListener;
import com.tencent.mtt.browser.file.facade.IBaiduyunManager;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.browser.file.facade.ISdcardService;
import com.tencent.mtt.browser.file.facade.IWeiyunManager;
import com.tencent.mtt.browser.file.facade.IWeiyunofflineManager;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * The file module as the host starts it: at boot it takes in the mounted storage cards. It keeps
 * nothing to save at shutdown (no shutter), and reaches no cloud drive: those need a sign-in to an
 * outside service, so their managers are null and the callers leave their buttons idle.
 */
public class FileManagerInHost implements IFileManagerinhost {
    private final FileSizeCalculator mSizeCalculator = new FileSizeCalculator();

    private final BaseCallback mBootLoader = new BaseCallback() {
        @Override
        public void load() {
            ISdcardService cards = QBContext.getInstance().getService(ISdcardService.class);
            if (cards instanceof SdcardListener) {
                ((SdcardListener) cards).onSdcardChanged(null);
            }
        }
    };

    @Override
    public BaseCallback getBootLoader() {
        return mBootLoader;
    }

    @Override
    public ShutdownListener getShutter() {
        return null;
    }

    @Override
    public IWeiyunManager getWeiyunManager() {
        return null;
    }

    @Override
    public IWeiyunofflineManager getWeiyunOfflineManager() {
        return null;
    }

    @Override
    public IBaiduyunManager getBaiduyunManager() {
        return null;
    }

    @Override
    public FileSizeCalculator getFileSizeCalculator() {
        return mSizeCalculator;
    }
}
