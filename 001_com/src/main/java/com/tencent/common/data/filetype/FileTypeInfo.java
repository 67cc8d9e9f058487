package com.tencent.common.data.filetype;

/** The kind of a file: its type (the download folder it goes to), category and mime type. */
public class FileTypeInfo {
    public byte type;
    public int category;
    public String mimeType;
    /** A document's icon kind (FileTypeHelper.FileIcon value), 0 for other files. */
    public int fileIcon;
}
