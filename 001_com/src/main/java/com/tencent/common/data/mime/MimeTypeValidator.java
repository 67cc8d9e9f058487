package com.tencent.common.data.mime;

import com.tencent.common.data.filetype.DownloadFileTypeUtils;

/** What the browser can do with a file, by its name and mime type. */
public class MimeTypeValidator {
    private static String mime(String fileName, String mimeType) {
        if (mimeType != null && mimeType.length() > 0) {
            return mimeType;
        }
        return DownloadFileTypeUtils.getMimeType(DownloadFileTypeUtils.getExt(fileName), "");
    }

    public static boolean matchesMimeType(String mimeType, String pattern) {
        if (mimeType == null || pattern == null) {
            return false;
        }
        if (pattern.endsWith("/*")) {
            return mimeType.startsWith(pattern.substring(0, pattern.length() - 1));
        }
        return mimeType.equalsIgnoreCase(pattern);
    }

    public static boolean isVideoFile(String fileName, String mimeType) {
        return DownloadFileTypeUtils.getTypeByName(fileName) == DownloadFileTypeUtils.TYPE_VIDEO || mime(fileName, mimeType).startsWith("video/");
    }

    public static boolean isVideoType(String fileName, String mimeType) {
        return isVideoFile(fileName, mimeType);
    }

    public static boolean isImageFile(String fileName) {
        return DownloadFileTypeUtils.getTypeByName(fileName) == DownloadFileTypeUtils.TYPE_IMAGE;
    }

    public static boolean isArchiveFile(String fileName) {
        return DownloadFileTypeUtils.isArchiveFile(fileName);
    }

    public static boolean isDocumentExt(String ext) {
        return DownloadFileTypeUtils.getTypeByName("f." + ext) == DownloadFileTypeUtils.TYPE_DOC;
    }

    public static boolean isTextExt(String ext) {
        return "txt".equalsIgnoreCase(ext) || "log".equalsIgnoreCase(ext);
    }

    public static boolean isSupportedMediaFile(String fileName, String url, String mimeType) {
        return isVideoFile(fileName, mimeType) || DownloadFileTypeUtils.isAudioFile(fileName, mime(fileName, mimeType));
    }

    public static boolean isSupportedFileName(String fileName) {
        return DownloadFileTypeUtils.isMatchedType(fileName);
    }

    public static boolean isSupported(String fileName, String mimeType) {
        return isSupportedMediaFile(fileName, null, mimeType) || isImageFile(fileName);
    }

    /** Opened once downloaded (documents, archives, apps). */
    public static boolean isDownloadThenOpenType(String fileName, String url, String mimeType) {
        byte t = DownloadFileTypeUtils.getTypeByName(fileName);
        return t == DownloadFileTypeUtils.TYPE_DOC || t == DownloadFileTypeUtils.TYPE_ARCHIVE || t == DownloadFileTypeUtils.TYPE_APK;
    }

    /** Played while it loads (video and audio). */
    public static boolean isOnlineOpenType(String fileName, String mimeType) {
        return isSupportedMediaFile(fileName, null, mimeType);
    }

    public static boolean isOpenableFile(String fileName) {
        return DownloadFileTypeUtils.isMatchedType(fileName);
    }
}
