package com.tencent.common.utils.bitmap;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class QImageParams {
}
