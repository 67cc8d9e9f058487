package com.tencent.mtt.external.circle.upload;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface CdnUploader {
}
