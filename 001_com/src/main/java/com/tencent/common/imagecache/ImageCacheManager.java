package com.tencent.common.imagecache;

import com.tencent.common.imagecache.imagepipeline.core.ImagePipelineConfig;
import com.tencent.common.imagecache.imagepipeline.core.ImagePipelineFactory;

/** The process's image cache, over the process's image pipeline. */
public class ImageCacheManager extends QImageManagerBase {
    private static ImageCacheManager sInstance;

    public static synchronized ImageCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheManager();
        }
        return sInstance;
    }

    public ImagePipelineFactory getFactory() {
        return ImagePipelineFactory.getInstance();
    }

    public ImagePipelineConfig getConfig() {
        return getFactory().mConfig;
    }
}
