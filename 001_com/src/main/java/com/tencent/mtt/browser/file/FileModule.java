package com.tencent.mtt.browser.file;

import com.tencent.common.utils.FileGroupManager;

/** Entry of the file manager module's shared parts. */
public class FileModule {
    private static FileGroupManager sGroupManager;

    public static synchronized FileGroupManager getFileGroupManager() {
        if (sGroupManager == null) {
            sGroupManager = new FileGroupManager();
        }
        return sGroupManager;
    }
}
