package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * One playlist entry: a media segment, or a variant playlist when playlistInfo is set.
 */
public class Element {

    /** The EXT-X-STREAM-INF attributes of a variant playlist. */
    public static class PlaylistInfo {
        public int bandWidth;
    }

    public String uri;
    public double duration;
    public String durationStr;
    public boolean discontinuity;
    public PlaylistInfo playlistInfo;
    EncryptionInfo encryptionInfo;

    public EncryptionInfo getEncryptionInfo() {
        return encryptionInfo;
    }
}
