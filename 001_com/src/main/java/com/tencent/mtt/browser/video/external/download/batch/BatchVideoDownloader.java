package com.tencent.mtt.browser.video.external.download.batch;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class BatchVideoDownloader {
}
