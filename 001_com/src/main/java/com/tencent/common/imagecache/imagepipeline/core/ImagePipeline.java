package com.tencent.common.imagecache.imagepipeline.core;

import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.imagepipeline.producers.FetchState;
import com.tencent.common.imagecache.imagepipeline.producers.NetworkFetcher;
import com.tencent.common.imagecache.imagepipeline.producers.ProducerContext;
import com.tencent.common.imagecache.imagepipeline.request.ImageRequest;
import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.datasource.DataSource;

import java.io.IOException;
import java.io.InputStream;

/** Fetches images through the configured network fetcher. */
public class ImagePipeline {
    private final ImagePipelineConfig config;

    public ImagePipeline(ImagePipelineConfig config) {
        this.config = config;
    }

    /** The encoded bytes of the request's image; the data source fails on a network error. */
    public DataSource<CloseableReference<PooledByteBuffer>> fetchEncodedImage(ImageRequest request, Object callerContext) {
        final DataSource<CloseableReference<PooledByteBuffer>> source = new DataSource<CloseableReference<PooledByteBuffer>>();
        if (request == null) {
            source.setFailure(new IllegalArgumentException("no request"));
            return source;
        }
        FetchState state = new FetchState(request.getSourceUri(), request.getDnsParse(), new ProducerContext());
        config.getNetworkFetcher().fetch(state, new NetworkFetcher.Callback() {
            @Override
            public void onResponse(InputStream response, int responseLength) throws IOException {
                PooledByteBuffer buffer = config.getPoolFactory().getPooledByteBufferFactory().newByteBuffer(response);
                source.setResult(CloseableReference.of(buffer));
            }

            @Override
            public void onFailure(Throwable t) {
                source.setFailure(t);
            }

            @Override
            public void onCancellation() {
                source.setFailure(new InterruptedException("cancelled"));
            }
        });
        return source;
    }
}
