package com.tencent.mtt.base.image;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface SharpP {
}
