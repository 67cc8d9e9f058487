package com.tencent.tinker.loader.shareutil;

/** Stand-in for the hot-patch library's patch record (Tinker): the old and new patch versions. */
public class SharePatchInfo {
    public String oldVersion;
    public String newVersion;

    public SharePatchInfo(String oldVersion, String newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }
}
