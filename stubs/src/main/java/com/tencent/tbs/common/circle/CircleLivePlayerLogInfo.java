package com.tencent.tbs.common.circle;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class CircleLivePlayerLogInfo {
}
