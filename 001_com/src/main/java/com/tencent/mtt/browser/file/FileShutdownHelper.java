package com.tencent.mtt.browser.file;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * The file module's part of the shutdown: its file manager's shutter, or null without one.
 */
public class FileShutdownHelper {
    public static ShutdownListener getShutter() {
        IFileManagerinhost fileManager = QBContext.getInstance().getService(IFileManagerinhost.class);
        return fileManager != null ? fileManager.getShutter() : null;
    }
}
