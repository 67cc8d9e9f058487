package com.tencent.common.data;

/** File kinds of the file pages: folder names and icons per type. */
public class FileTypeHelper {
    /** The file kind helpers under this name. */
    public static class DownloadFileTypeUtils extends com.tencent.common.data.filetype.DownloadFileTypeUtils {
    }

    public static class FileTypeInfo extends com.tencent.common.data.filetype.FileTypeInfo {
    }

    /** Icon kinds of documents. */
    public enum FileIcon {
        FILE_ICON_PDF(1), FILE_ICON_EXCEL(2), FILE_ICON_PPT(3), FILE_ICON_EPUB(4);

        public final int value;

        FileIcon(int value) {
            this.value = value;
        }
    }

    /** By type: 1 pictures, 2 the general downloads, 3 video, 4 music, 5 documents, 6 archives, 7 apps. */
    private static final String[] DIRS = {"", "Pictures", "Others", "Video", "Music", "Documents", "Archives", "Apps"};

    /** The download folder name of a file type (see DownloadFileTypeUtils); other kinds go with the general downloads. */
    public static String getDirName(byte type) {
        return type > 0 && type < DIRS.length ? DIRS[type] : DIRS[2];
    }

    public static int getFileIconResId(String fileName) {
        return DownloadFileTypeUtils.getFileIconId(fileName);
    }

    public static boolean isApk(String fileName) {
        return DownloadFileTypeUtils.isApkFile(fileName);
    }

    /** Whether the file is of the given mime type's kind (any known kind when null). */
    public static boolean matchesFileType(String fileName, String mimeType) {
        if (mimeType == null) {
            return DownloadFileTypeUtils.isMatchedType(fileName);
        }
        String m = DownloadFileTypeUtils.getMimeType(DownloadFileTypeUtils.getExt(fileName), "");
        return m.equals(mimeType) || (mimeType.endsWith("/*") && m.startsWith(mimeType.substring(0, mimeType.length() - 1)));
    }
}
