package com.tencent.mtt.businesscenter.facade;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** The browser's storage: media folders, saved images and files, download space. */
public interface IHostFileServer {
    boolean needBlockFileUrl(String url);

    File getMediaDir(int type);

    File getDirFromRelativeName(String name, int storageType);

    File getZipTemp();

    String getMovieDirPath();

    String getDownloadFilePath(String fileName);

    long getDownloadSdcardFreeSpace(String path, Context context);

    String getFileTypeName(String fileName);

    boolean isValidExtensionFileName(String fileName);

    void saveFile(String url, String filePath, String message);

    boolean saveImage(File file, Bitmap bitmap, boolean showToast);

    boolean saveImage(String url, boolean showToast, boolean showLocation);

    File generateImageFile(String url, boolean convertWebP);

    void scanAndShowNotify(File file, boolean showToast, boolean showLocation);
}
