package com.tencent.common.data;

/** A file on the device, as file pages list it. */
public class FSFileInfo {
    public String fileName;
    public String filePath;
    public long fileSize;
    public long modifiedDate;
    public boolean isDir;
}
