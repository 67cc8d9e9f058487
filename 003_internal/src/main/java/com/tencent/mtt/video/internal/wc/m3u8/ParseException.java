package com.tencent.mtt.video.internal.wc.m3u8;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ParseException extends Exception {
}
