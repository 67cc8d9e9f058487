package com.tencent.common.imagecache.imagepipeline.core;

import com.tencent.common.imagecache.imagepipeline.bitmaps.DalvikBitmapFactory;
import com.tencent.common.imagecache.imagepipeline.bitmaps.EmptyJpegGenerator;

/** Makes and decodes bitmaps for this platform. */
public class PlatformBitmapFactory {
    public final DalvikBitmapFactory mDalvikBitmapFactory;

    public PlatformBitmapFactory(PoolFactory pools) {
        mDalvikBitmapFactory = new DalvikBitmapFactory(pools.getSharedByteArray(), new EmptyJpegGenerator());
    }
}
