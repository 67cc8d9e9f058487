package com.tencent.mtt.browser.share.export.lan;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/** What a LAN transfer moves: file kinds and MIME types, the transfer entries and messages. */
public class TransferInfo {
    /** The lower-case extension of a file name ("" for none). */
    public static String getFileType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String getMimeType(String fileName) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileType(fileName));
        return mime == null ? "application/octet-stream" : mime;
    }

    /** One transfer as observers see it: its id, progress and state. */
    public static class Entry {
        public int taskId;
        public int progress;
        public int state;
    }

    /** A file, or a titled link, to transfer. */
    public static class TransferMessage {
        public File file;
        public String name;
        public String url;
        public String snapshotPath;
        public String md5;
        public String peerId;
        public String installInfo;
        public boolean isApk;
        public boolean playSound;

        public TransferMessage() {
        }

        public TransferMessage(File file) {
            this.file = file;
            this.name = file == null ? null : file.getName();
            this.isApk = "apk".equals(getFileType(this.name));
        }

        public TransferMessage(String name, String url, String snapshotPath) {
            this.name = name;
            this.url = url;
            this.snapshotPath = snapshotPath;
        }
    }
}
