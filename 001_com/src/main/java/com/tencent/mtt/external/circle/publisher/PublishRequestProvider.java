package com.tencent.mtt.external.circle.publisher;

import android.os.Bundle;

import java.util.Map;

/**
 * Builds the post to send once the post's files are uploaded.
 */
public interface PublishRequestProvider {
    /** The upload results of the post's files, by local path. */
    class RequestInfo {
        private final Map<String, Bundle> results;

        public RequestInfo(Map<String, Bundle> results) {
            this.results = results;
        }

        /** The result value under key ("cdnUrl", ...) for the file at path; the path itself when it was not uploaded. */
        public String getUrl(String path, String key) {
            Bundle result = results != null && path != null ? results.get(path) : null;
            String value = result != null ? result.getString(key) : null;
            return value != null ? value : path;
        }
    }

    PublishParams buildRequest(RequestInfo requestInfo);
}
