package com.tencent.mtt.browser.file.facade;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.annotation.Service;
import com.tencent.common.utils.FileSizeCalculator;

/**
 * The file manager as the host sees it: its boot loader and shutter, the cloud drives it
 * reaches and its file size calculator.
 */
@Service
public interface IFileManagerinhost {
    BaseCallback getBootLoader();

    ShutdownListener getShutter();

    IWeiyunManager getWeiyunManager();

    IWeiyunofflineManager getWeiyunOfflineManager();

    IBaiduyunManager getBaiduyunManager();

    FileSizeCalculator getFileSizeCalculator();
}
