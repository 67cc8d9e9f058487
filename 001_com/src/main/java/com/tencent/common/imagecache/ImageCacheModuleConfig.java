package com.tencent.common.imagecache;

import com.tencent.common.manifest.annotation.Extension;

/** Turns the image cache or decoding off for a build. */
@Extension
public interface ImageCacheModuleConfig {
    boolean isCacheEnabled();

    boolean isDecodeEnabled();
}
