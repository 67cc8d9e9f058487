package com.tencent.common.data.filetype;

/** The broad kinds of files. */
public class FileCategory {
    public static final int FILE_EXT_OTHER = 0;
    public static final int FILE_EXT_APK = 1;
    public static final int FILE_EXT_VIDEO = 2;
    public static final int FILE_EXT_AUDIO = 3;
    public static final int FILE_EXT_IMAGE = 4;
    public static final int FILE_EXT_DOC = 5;
    public static final int FILE_EXT_ARCHIVE = 6;
}
