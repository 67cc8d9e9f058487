package com.tencent.mtt.browser.video.feedsvideo.util;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class FeedsVideoHelper {
}
