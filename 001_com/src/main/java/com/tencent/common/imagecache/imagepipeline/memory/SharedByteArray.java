package com.tencent.common.imagecache.imagepipeline.memory;

import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.ResourceReleaser;

/**
 * One decode buffer shared by the decoders: get(size) hands it out (grown to size) and it can be
 * had again once the reference is closed.
 */
public class SharedByteArray {
    private byte[] array = new byte[16 * 1024];
    private boolean inUse;

    public synchronized CloseableReference<byte[]> get(int size) {
        byte[] a;
        if (inUse) {
            a = new byte[size];
        } else {
            if (array.length < size) {
                array = new byte[size];
            }
            inUse = true;
            a = array;
        }
        final byte[] given = a;
        return CloseableReference.of(given, new ResourceReleaser<byte[]>() {
            @Override
            public void release(byte[] value) {
                synchronized (SharedByteArray.this) {
                    if (value == array) {
                        inUse = false;
                    }
                }
            }
        });
    }
}
