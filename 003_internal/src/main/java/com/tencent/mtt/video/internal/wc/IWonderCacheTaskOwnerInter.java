package com.tencent.mtt.video.internal.wc;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IWonderCacheTaskOwnerInter {
}
