package com.tencent.mtt.video.internal.wc.m3u8;

import java.net.URI;

/**
 * The EXT-X-KEY in force for a media segment.
 */
public class EncryptionInfo {
    private final URI mURI;
    private final String mMethod;
    private final String mIV;

    public EncryptionInfo(URI uri, String method, String iv) {
        mURI = uri;
        mMethod = method;
        mIV = iv;
    }

    public URI getURI() {
        return mURI;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getIV() {
        return mIV;
    }
}
