package com.tencent.common.imagecache.imagepipeline.core;

import com.tencent.common.imagecache.DnsPictureFetcher;
import com.tencent.common.imagecache.imagepipeline.producers.NetworkFetcher;

/** What the image pipeline is made of: pools, bitmap factory and network fetcher. */
public class ImagePipelineConfig {
    private final PoolFactory poolFactory = new PoolFactory();
    private PlatformBitmapFactory platformBitmapFactory;
    private NetworkFetcher networkFetcher;

    public PoolFactory getPoolFactory() {
        return poolFactory;
    }

    public synchronized PlatformBitmapFactory getPlatformBitmapFactory() {
        if (platformBitmapFactory == null) {
            platformBitmapFactory = new PlatformBitmapFactory(poolFactory);
        }
        return platformBitmapFactory;
    }

    public synchronized NetworkFetcher getNetworkFetcher() {
        if (networkFetcher == null) {
            networkFetcher = new DnsPictureFetcher();
        }
        return networkFetcher;
    }
}
