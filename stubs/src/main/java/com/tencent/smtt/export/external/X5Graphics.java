package com.tencent.smtt.export.external;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class X5Graphics {
}
