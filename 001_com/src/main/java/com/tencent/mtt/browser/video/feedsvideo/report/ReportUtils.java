package com.tencent.mtt.browser.video.feedsvideo.report;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ReportUtils {
}
