package com.tencent.mtt.browser.video.feedsvideo.MTT;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ReportClickedVideosBatchReq {
}
