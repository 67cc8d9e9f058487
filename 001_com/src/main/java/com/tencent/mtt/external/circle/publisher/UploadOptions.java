package com.tencent.mtt.external.circle.publisher;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class UploadOptions {
}
