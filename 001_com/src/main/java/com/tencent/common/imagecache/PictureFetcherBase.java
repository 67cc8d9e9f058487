package com.tencent.common.imagecache;

import com.tencent.common.imagecache.imagepipeline.producers.NetworkFetcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A network fetcher of pictures that runs its downloads on a small thread pool. */
public abstract class PictureFetcherBase implements NetworkFetcher {
    protected final ExecutorService mExecutorService = Executors.newFixedThreadPool(3);
}
