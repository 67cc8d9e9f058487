package com.tencent.xiafan;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class Drawable2 {
}
