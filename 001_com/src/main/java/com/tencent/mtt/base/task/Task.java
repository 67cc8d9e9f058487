package com.tencent.mtt.base.task;

import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * A unit of (mostly network) work run by TaskScheduler. Status: 0 created, 1 waiting, 2 running,
 * 3 completed, 4 progress, 5 failed, 6 canceled, 7 extra event; fireObserverEvent tells the
 * observers, on the delivery executor when one is set.
 */
public abstract class Task implements Runnable {
    public enum Priority {
        LOW, NORMAL, HIGH
    }

    public static final byte STATUS_CREATED = 0;
    public static final byte STATUS_WAITING = 1;
    public static final byte STATUS_RUNNING = 2;
    public static final byte STATUS_COMPLETED = 3;
    public static final byte STATUS_PROGRESS = 4;
    public static final byte STATUS_FAILED = 5;
    public static final byte STATUS_CANCELED = 6;
    public static final byte STATUS_EXT_EVENT = 7;

    public int mTaskId;
    public byte mTaskType;
    public Object mTag;
    public volatile byte mStatus = STATUS_CREATED;
    protected volatile boolean mCanceled = false;
    protected MttRequestBase mMttRequest;
    protected MttResponse mMttResponse;
    protected Throwable mFailReason;
    protected int mNetworkStatus;
    protected String mTaskUrl;
    protected boolean mIsBackgroundTask;
    protected final CopyOnWriteArrayList<TaskObserver> mObservers = new CopyOnWriteArrayList<TaskObserver>();
    private ITaskExecutors mTaskExecutors;

    @Override
    public void run() {
        doRun();
    }

    public abstract void doRun();

    public abstract void cancel();

    public void addObserver(TaskObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(TaskObserver observer) {
        mObservers.remove(observer);
    }

    public byte getStatus() {
        return mStatus;
    }

    public void setStatus(byte status) {
        mStatus = status;
    }

    /** Sets the status and tells every observer of it. */
    protected void fireObserverEvent(final byte status) {
        mStatus = status;
        ExecutorService delivery = mTaskExecutors != null ? mTaskExecutors.getDeliveryExecutor() : null;
        if (delivery == null) {
            deliver(status);
        } else {
            delivery.execute(new Runnable() {
                @Override
                public void run() {
                    deliver(status);
                }
            });
        }
    }

    private void deliver(byte status) {
        for (TaskObserver observer : mObservers) {
            switch (status) {
                case STATUS_CREATED:
                    observer.onTaskCreated(this);
                    break;
                case STATUS_WAITING:
                case STATUS_RUNNING:
                    observer.onTaskStarted(this);
                    break;
                case STATUS_PROGRESS:
                    observer.onTaskProgress(this);
                    break;
                case STATUS_COMPLETED:
                    observer.onTaskCompleted(this);
                    break;
                case STATUS_FAILED:
                case STATUS_CANCELED:
                    observer.onTaskFailed(this);
                    break;
                default:
                    observer.onTaskExtEvent(this);
                    break;
            }
        }
    }

    public byte getTaskType() {
        return mTaskType;
    }

    public String getTaskUrl() {
        return mTaskUrl;
    }

    public MttRequestBase getMttRequest() {
        return mMttRequest;
    }

    public MttResponse getMttResponse() {
        return mMttResponse;
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }

    public void setNetworkStatus(int status) {
        mNetworkStatus = status;
    }

    public Throwable getFailReason() {
        return mFailReason;
    }

    public void setFailedReason(Throwable reason) {
        mFailReason = reason;
    }

    public boolean getIsBackGroudTask() {
        return mIsBackgroundTask;
    }

    /** A background task waits in TaskScheduler until the app lets background work run. */
    public void setIsBackgroudTask(boolean background) {
        mIsBackgroundTask = background;
    }

    public void setTaskExecutors(ITaskExecutors executors) {
        mTaskExecutors = executors;
    }

    public ITaskExecutors getTaskExecutors() {
        return mTaskExecutors;
    }
}
