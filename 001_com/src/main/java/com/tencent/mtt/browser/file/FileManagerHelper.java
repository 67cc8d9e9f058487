package com.tencent.mtt.browser.file;

import com.tencent.common.utils.FileSystemReporter;

/** Shared helpers of the file manager module. */
public class FileManagerHelper {
    private static FileSystemReporter sReporter;

    public static synchronized FileSystemReporter getFileSystemReporter() {
        if (sReporter == null) {
            sReporter = new FileSystemReporter();
        }
        return sReporter;
    }
}
