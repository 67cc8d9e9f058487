package com.tencent.common.imagecache.imagepipeline.request;

import android.net.Uri;

/** A request for an image by uri. */
public class ImageRequest {
    private final Uri sourceUri;
    private boolean dnsParse = false;

    public ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequest fromUri(String uri) {
        return uri == null || uri.length() == 0 ? null : new ImageRequest(Uri.parse(uri));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ImageRequest setDnsParse(boolean dnsParse) {
        this.dnsParse = dnsParse;
        return this;
    }

    public boolean getDnsParse() {
        return dnsParse;
    }
}
