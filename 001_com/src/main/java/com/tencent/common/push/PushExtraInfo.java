package com.tencent.common.push;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class PushExtraInfo {
}
