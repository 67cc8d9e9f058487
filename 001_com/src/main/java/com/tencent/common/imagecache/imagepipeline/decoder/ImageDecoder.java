package com.tencent.common.imagecache.imagepipeline.decoder;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ImageDecoder {
}
