package com.tencent.feedback.eup;

/**
 * Stand-in for the crash SDK's description of a native library (name, ABI, MD5).
 */
public class SoFile {
    public final String name;
    public final String arch;
    public final String md5;

    public SoFile(String name, String arch, String md5) {
        this.name = name;
        this.arch = arch;
        this.md5 = md5;
    }
}
