package com.tencent.common.http;

/** The platform's extension-to-MIME table. */
public class MimeTypeMap {
    private static final MimeTypeMap INSTANCE = new MimeTypeMap();

    public static MimeTypeMap getSingleton() {
        return INSTANCE;
    }

    public String getMimeTypeFromExtension(String extension) {
        return extension == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
