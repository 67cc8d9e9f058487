package com.tencent.common.wup.security;

/** The WUP token source; the server's "file token" switch says whether tokens may be kept in a file. */
public class MttTokenProvider {
    private static final MttTokenProvider INSTANCE = new MttTokenProvider();
    private volatile boolean fileTokenEnabled = false;

    public static MttTokenProvider getInstance() {
        return INSTANCE;
    }

    public void onEnableFileTokenChanged(boolean enable) {
        fileTokenEnabled = enable;
    }

    public boolean isFileTokenEnabled() {
        return fileTokenEnabled;
    }
}
