package com.tencent.common.imagecache.imagepipeline.producers;

import com.tencent.common.imagecache.imagepipeline.decoder.ImageDecoder;
import com.tencent.common.imagecache.imagepipeline.image.CloseableImage;
import com.tencent.common.imagecache.imagepipeline.memory.GenerticBitmapPool;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBufferFactory;

/** Makes a thumbnail of a local image or video file. */
public interface ThumbnailLoader {
    CloseableImage loadThumbnail(String filename, int width, int height, PooledByteBufferFactory pooledByteBufferFactory,
                                 GenerticBitmapPool generticBitmapPool, ImageDecoder imageDecoder);
}
