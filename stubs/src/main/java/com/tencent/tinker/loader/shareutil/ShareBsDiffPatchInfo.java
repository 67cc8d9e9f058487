package com.tencent.tinker.loader.shareutil;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ShareBsDiffPatchInfo {
}
