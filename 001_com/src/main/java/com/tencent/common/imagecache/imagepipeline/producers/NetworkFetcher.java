package com.tencent.common.imagecache.imagepipeline.producers;

import java.io.IOException;
import java.io.InputStream;

/** Fetches encoded images from the network. */
public interface NetworkFetcher {
    interface Callback {
        void onResponse(InputStream response, int responseLength) throws IOException;

        void onFailure(Throwable t);

        void onCancellation();
    }

    void fetch(FetchState fetchState, Callback callback);
}
