package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * A playlist that is not valid M3U8.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
