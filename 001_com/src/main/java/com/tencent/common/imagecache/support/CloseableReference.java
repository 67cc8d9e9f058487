package com.tencent.common.imagecache.support;

import java.io.Closeable;

/**
 * A counted reference to a shared resource: the releaser runs when the last reference (the first
 * one and its clones) is closed.
 */
public final class CloseableReference<T> implements Closeable, Cloneable {
    private static final class Shared<T> {
        final T value;
        final ResourceReleaser<T> releaser;
        int count = 1;

        Shared(T value, ResourceReleaser<T> releaser) {
            this.value = value;
            this.releaser = releaser;
        }
    }

    private final Shared<T> shared;
    private boolean closed;

    private CloseableReference(Shared<T> shared) {
        this.shared = shared;
    }

    public static <T> CloseableReference<T> of(T value, ResourceReleaser<T> releaser) {
        return value == null ? null : new CloseableReference<T>(new Shared<T>(value, releaser));
    }

    /** A reference to a closeable value, closed with the last reference. */
    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return of(value, new ResourceReleaser<T>() {
            @Override
            public void release(T v) {
                try {
                    v.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized T get() {
        if (closed) {
            throw new IllegalStateException("reference closed");
        }
        return shared.value;
    }

    public synchronized boolean isValid() {
        return !closed;
    }

    @Override
    public synchronized CloseableReference<T> clone() {
        if (closed) {
            throw new IllegalStateException("reference closed");
        }
        synchronized (shared) {
            shared.count++;
        }
        return new CloseableReference<T>(shared);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        boolean last;
        synchronized (shared) {
            last = --shared.count == 0;
        }
        if (last && shared.releaser != null) {
            shared.releaser.release(shared.value);
        }
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) {
            ref.close();
        }
    }
}
