/*
 * Lazily created singleton that hands Runnables and FutureTasks to the shared core task executor.
 */
package com.tencent.mtt.video.internal.engine;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

import java.util.concurrent.FutureTask;

public class VideoAsyncExecutor
{
  private static VideoAsyncExecutor sInstance = null;

  private VideoAsyncExecutor()
  {
  }

  public void postRunnale(Runnable runnable)
  {
    // Any Throwable raised during submission is swallowed, so a caller cannot tell whether the
    // task was queued.
    try
    {
      BrowserExecutorSupplier.coreTaskExecutor().execute(runnable);
    }
    catch (Throwable e)
    {
    }
  }

  public <T> void excuteFutureTask(FutureTask<T> futureTask)
  {
    try
    {
      BrowserExecutorSupplier.coreTaskExecutor().execute(futureTask);
    }
    catch (Throwable e)
    {
    }
  }

  public static synchronized VideoAsyncExecutor getIntance()
  {
    if (sInstance == null)
      sInstance = new VideoAsyncExecutor();
    return sInstance;
  }
}
