package com.tencent.common.data.filetype;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.xiafan.R;

import java.io.File;
import java.util.Locale;

/**
 * File kinds by extension, numbered as the file folders are (BrowserFileUtils): 1 picture,
 * 3 video, 4 music, 5 document, 6 archive, 7 app, 10 other (not recognised).
 */
public class DownloadFileTypeUtils {
    public static final byte TYPE_VIDEO = 3;
    public static final byte TYPE_MUSIC = 4;
    public static final byte TYPE_IMAGE = 1;
    public static final byte TYPE_DOC = 5;
    public static final byte TYPE_APK = 7;
    public static final byte TYPE_ARCHIVE = 6;
    public static final byte TYPE_OTHER = 10;

    private static final String[] VIDEO = {"mp4", "3gp", "avi", "mkv", "flv", "rmvb", "rm", "wmv", "mov", "m3u8", "ts", "webm", "mpg", "mpeg"};
    private static final String[] AUDIO = {"mp3", "wav", "aac", "m4a", "ogg", "flac", "amr", "wma", "ape"};
    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff"};
    private static final String[] DOC = {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "chm", "htm", "html"};
    private static final String[] ARCHIVE = {"zip", "rar", "7z", "tar", "gz", "bz2"};

    public static String getExt(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    private static boolean in(String ext, String[] list) {
        for (String s : list) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static byte getTypeByName(String fileName) {
        String ext = getExt(fileName);
        if ("apk".equals(ext)) {
            return TYPE_APK;
        }
        if (in(ext, VIDEO)) {
            return TYPE_VIDEO;
        }
        if (in(ext, AUDIO)) {
            return TYPE_MUSIC;
        }
        if (in(ext, IMAGE)) {
            return TYPE_IMAGE;
        }
        if (in(ext, DOC)) {
            return TYPE_DOC;
        }
        if (in(ext, ARCHIVE)) {
            return TYPE_ARCHIVE;
        }
        return TYPE_OTHER;
    }

    public static int getFileCategory(String fileName) {
        switch (getTypeByName(fileName)) {
            case TYPE_APK:
                return FileCategory.FILE_EXT_APK;
            case TYPE_VIDEO:
                return FileCategory.FILE_EXT_VIDEO;
            case TYPE_MUSIC:
                return FileCategory.FILE_EXT_AUDIO;
            case TYPE_IMAGE:
                return FileCategory.FILE_EXT_IMAGE;
            case TYPE_DOC:
                return FileCategory.FILE_EXT_DOC;
            case TYPE_ARCHIVE:
                return FileCategory.FILE_EXT_ARCHIVE;
            default:
                return FileCategory.FILE_EXT_OTHER;
        }
    }

    public static com.tencent.common.data.FileTypeHelper.FileTypeInfo getTypeInfo(String fileName) {
        com.tencent.common.data.FileTypeHelper.FileTypeInfo info = new com.tencent.common.data.FileTypeHelper.FileTypeInfo();
        info.type = getTypeByName(fileName);
        info.category = getFileCategory(fileName);
        info.mimeType = getMimeType(getExt(fileName), null);
        String ext = getExt(fileName);
        if ("pdf".equals(ext)) {
            info.fileIcon = com.tencent.common.data.FileTypeHelper.FileIcon.FILE_ICON_PDF.value;
        } else if ("xls".equals(ext) || "xlsx".equals(ext)) {
            info.fileIcon = com.tencent.common.data.FileTypeHelper.FileIcon.FILE_ICON_EXCEL.value;
        } else if ("ppt".equals(ext) || "pptx".equals(ext)) {
            info.fileIcon = com.tencent.common.data.FileTypeHelper.FileIcon.FILE_ICON_PPT.value;
        } else if ("epub".equals(ext)) {
            info.fileIcon = com.tencent.common.data.FileTypeHelper.FileIcon.FILE_ICON_EPUB.value;
        }
        return info;
    }

    public static com.tencent.common.data.FileTypeHelper.FileTypeInfo getFileType(String fileName) {
        return getTypeInfo(fileName);
    }

    /** The mime type of an extension, or def. */
    public static String getMimeType(String ext, String def) {
        if (TextUtils.isEmpty(ext)) {
            return def;
        }
        String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return m != null ? m : def;
    }

    public static boolean isApkFile(String fileName) {
        return getTypeByName(fileName) == TYPE_APK;
    }

    public static boolean isArchiveFile(String fileName) {
        return getTypeByName(fileName) == TYPE_ARCHIVE;
    }

    public static boolean isAudioFile(String fileName, String mimeType) {
        return getTypeByName(fileName) == TYPE_MUSIC || (mimeType != null && mimeType.startsWith("audio/"));
    }

    /** Whether the file is of a known kind (not "other"). */
    public static boolean isMatchedType(String fileName) {
        return getTypeByName(fileName) != TYPE_OTHER;
    }

    public static int getFileIconId(String fileName) {
        return isApkFile(fileName) ? R.drawable.fileIcon : R.drawable.file_icon_default;
    }

    public static int getFileIconResId(String fileName) {
        return getFileIconId(fileName);
    }

    /** The playable file of a downloaded m3u8 folder (its index.m3u8), else the path itself. */
    public static String resolveM3u8Path(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (f.isDirectory()) {
            File index = new File(f, "index.m3u8");
            if (index.exists()) {
                return index.getAbsolutePath();
            }
        }
        return path;
    }
}
