package com.tencent.common.http;

/** A MIME type split into type and subtype ("text" / "html"), with its charset when given. */
public class ContentType {
    public String mType;
    public String mTypeValue;
    public String mCharset;

    public ContentType(String type, String typeValue, String charset) {
        mType = type;
        mTypeValue = typeValue;
        mCharset = charset;
    }

    /** Parses a Content-Type header such as "text/html; charset=utf-8"; null for null. */
    public static ContentType parse(String header) {
        if (header == null) {
            return null;
        }
        String[] parts = header.split(";");
        String mime = parts[0].trim();
        int slash = mime.indexOf('/');
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.toLowerCase().startsWith("charset=")) {
                charset = p.substring(8).trim();
            }
        }
        return slash < 0 ? new ContentType(mime, "", charset)
                : new ContentType(mime.substring(0, slash), mime.substring(slash + 1), charset);
    }

    @Override
    public String toString() {
        return mType + "/" + mTypeValue + (mCharset != null ? "; charset=" + mCharset : "");
    }
}
