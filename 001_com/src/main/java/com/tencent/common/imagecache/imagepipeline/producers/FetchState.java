package com.tencent.common.imagecache.imagepipeline.producers;

import android.net.Uri;

/** What a network fetch needs: the uri, whether to resolve the host by DNS, and its context. */
public class FetchState {
    private final Uri uri;
    private final boolean dnsParse;
    private final ProducerContext context;

    public FetchState(Uri uri, boolean dnsParse, ProducerContext context) {
        this.uri = uri;
        this.dnsParse = dnsParse;
        this.context = context;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean getDnsParse() {
        return dnsParse;
    }

    public ProducerContext getContext() {
        return context;
    }
}
