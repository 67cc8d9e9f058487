package com.tencent.common.imagecache.imagepipeline.core;

import com.tencent.common.imagecache.imagepipeline.memory.GenerticBitmapPool;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBufferFactory;
import com.tencent.common.imagecache.imagepipeline.memory.SharedByteArray;

/** The pools of the image pipeline. */
public class PoolFactory {
    private final GenerticBitmapPool bitmapPool = new GenerticBitmapPool();
    private final PooledByteBufferFactory byteBufferFactory = new PooledByteBufferFactory();
    private final SharedByteArray sharedByteArray = new SharedByteArray();

    public GenerticBitmapPool getGenerticBitmapPool() {
        return bitmapPool;
    }

    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return byteBufferFactory;
    }

    public SharedByteArray getSharedByteArray() {
        return sharedByteArray;
    }
}
