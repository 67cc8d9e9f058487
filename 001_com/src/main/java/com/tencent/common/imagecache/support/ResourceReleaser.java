package com.tencent.common.imagecache.support;

/** Frees a resource once nothing references it. */
public interface ResourceReleaser<T> {
    void release(T value);
}
