package com.tencent.mtt.video.internal.engine;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface ICpuUsageObserver {
}
