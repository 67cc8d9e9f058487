package com.tencent.common.imagecache.support;

/** Kinds of media by mime type. */
public class MediaUtils {
    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isPhoto(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
