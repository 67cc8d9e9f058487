package com.tencent.common.imagecache.support.datasource;

/** Hears a DataSource finish. */
public abstract class DataSubscriber<T> {
    public void onNewResult(DataSource<T> dataSource) {
        onNewResultImpl(dataSource);
    }

    public void onFailure(DataSource<T> dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(DataSource<T> dataSource);

    protected void onFailureImpl(DataSource<T> dataSource) {
    }
}
