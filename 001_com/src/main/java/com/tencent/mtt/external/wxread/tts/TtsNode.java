package com.tencent.mtt.external.wxread.tts;

/**
 * One piece of the page's text to read: the text, its offset in the page's piece and the piece's
 * index (the web view focuses the piece by index while it is read).
 */
public class TtsNode {
    public String text;
    public int offset;
    public int index;
}
