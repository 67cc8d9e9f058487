package com.tencent.common.manifest.annotation;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public @interface Extension {
}
