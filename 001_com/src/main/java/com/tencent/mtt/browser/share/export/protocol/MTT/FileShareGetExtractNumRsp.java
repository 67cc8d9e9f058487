package com.tencent.mtt.browser.share.export.protocol.MTT;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class FileShareGetExtractNumRsp {
}
