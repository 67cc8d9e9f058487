package com.tencent.mtt.base.task;

import java.util.concurrent.ExecutorService;

/** Where a task retries its work and where it delivers its observers' callbacks. */
public interface ITaskExecutors {
    ExecutorService getRetryExecutor();

    ExecutorService getDeliveryExecutor();
}
