package com.tencent.tinker.loader.shareutil;

/** Stand-in for the hot-patch library's diff entry (Tinker): a patched file's name and CRC. */
public class ShareBsDiffPatchInfo {
    public String name;
    public String rawCrc;

    public ShareBsDiffPatchInfo(String name, String rawCrc) {
        this.name = name;
        this.rawCrc = rawCrc;
    }
}
