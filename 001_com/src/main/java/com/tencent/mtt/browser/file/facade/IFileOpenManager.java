package com.tencent.mtt.browser.file.facade;

import android.os.Bundle;

/** Opens files with the browser's readers or the system, as the file manager module offers it. */
public interface IFileOpenManager {
    /** Opens a file the reader fetches itself. */
    interface FileReaderProxy {
        void openFile(int from, String url, String referer, String fileName);
    }

    FileReaderProxy getFileReaderProxy();

    void openFile(String path, int from);

    void openFile(String folder, String fileName, int from);

    void openFile(String folder, String fileName, String taskId, int from, String extra, Bundle extras);

    void openFile(String url, byte[] postData, String fileName);

    void openOnlineFile(String url, String referer);

    String getMimeType(String fileExt);
}
