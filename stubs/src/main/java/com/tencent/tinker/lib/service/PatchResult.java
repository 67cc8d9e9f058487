package com.tencent.tinker.lib.service;

/** Stand-in for the hot-patch library's patch outcome (Tinker). */
public class PatchResult {
    public boolean isSuccess;
    public String patchVersion;
    public int resultCode;
    public Throwable e;
}
