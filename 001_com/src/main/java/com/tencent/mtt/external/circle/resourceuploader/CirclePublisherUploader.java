/*
 * Tracks upload tasks by mission key in a map guarded by a lock, runs them on TaskScheduler, and
 * merges their per-task callbacks into one progress value and one final result for the
 * UploaderListeners. The tasks are file uploads and video edit missions. Each task has this object
 * as a TaskListener. Task start and progress events lead to notifyProgress, task success leads to
 * notifyCompletion, and task failure pauses every task and reports the failure at once. start()
 * requeues tasks whose status is 0, 5 or 6; when none need running, it posts a completion check
 * instead. The state field goes from 0 to 1 on the first add, to 3 when start queues work, to 4 or
 * 5 when every task has ended, and back to 0 when the map empties.
 */
package com.tencent.mtt.external.circle.resourceuploader;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.task.TaskScheduler;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.utils.ListenerList;
import com.tencent.mtt.browser.video.editor.facade.IVideoEditTask;
import com.tencent.mtt.external.circle.publisher.IResourceUploader;
import com.tencent.mtt.external.circle.publisher.UploadOptions;
import com.tencent.mtt.external.circle.publisher.VideoThumbnailListener;
import com.tencent.mtt.log.access.Logs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CirclePublisherUploader implements IResourceUploader,
        IResourceUploader.TaskListener,
        VideoMissionTask.MissionCallback {

    /**
     * These negative sentinels come back from calculateProgress so they cannot clash with a 0–100
     * percentage; getProgress maps them to 100 or 0, and notifyProgress drops them.
     */
    private static int STATUS_FAILED = -3;
    private static int STATUS_CANCELLED = -2;
    private static int STATUS_DONE = -1;

    /**
     * Outward listeners that receive the merged progress and the single final success or failure.
     */
    private ListenerList<IResourceUploader.UploaderListener> listeners = new ListenerList<>();
    /**
     * Merged state: 0 with no tasks, 1 after the first add, 3 once start queues work, 4 when every
     * task succeeded, 5 after a failure or pauseAll(false).
     */
    private int state = 0;
    /**
     * Guards the uploads map and the state changes made with it; listener callbacks are made
     * outside it.
     */
    private final Object lock = new Object();
    private final HashMap<String, UploadTask> uploads = new HashMap<>();
    /**
     * Runs delayed starts, posted completion checks and the markCancelled pass on the shared
     * short-task looper instead of on the caller's stack.
     */
    private Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());
    /**
     * Once true, start returns early, and both add methods refuse new tasks while state is 4.
     */
    private boolean started = false;//记录当前是否处于start

    /**
     * Highest percentage reported so far, so calculateProgress never returns a smaller one; e.g.
     * 150/300 gives 50, and if a new task makes it 150/400 = 37, 50 is returned instead.
     */
    private int lastProgress = 0;//用于矫正进度


    /**
     * Registers a file upload under missionKey and, when the options ask for autoStart, queues it
     * at once or after 500 ms. Returns false for an empty key or path, for a key already present,
     * or once a started uploader has reached state 4.
     */
    @Override
    public boolean addFileTask(@NonNull String missionKey, @NonNull String path, UploadOptions request) {
        //不接收非法参数
        if ((started && state == 4)
                || TextUtils.isEmpty(missionKey)
                || TextUtils.isEmpty(path)) {
            return false;
        }

        final UploadOptions req;
        if (request == null) {
            req = new UploadOptions();
        } else {
            req = request;
        }
        FileUploadTask task;
        synchronized (lock) {
            //若任务已存在则不需要重复添加
            if (uploads.containsKey(missionKey)) {
                return false;
            }
            task = new FileUploadTask(missionKey, path, req);

            // The per-task listener from the options gets this task's own events as well as this
            // uploader.
            if (req.listener != null) {
                task.addListener(req.listener);
            }
            task.addListener(this);

            //加入到总任务中
            uploads.put(missionKey, task);

            // Only the first task moves state from 0 to 1; later adds leave the current state as
            // it is.
            if (state == 0) {
                state = 1;
            }
        }

        // Status 1 is set before queueing, the same as start does for the tasks it queues.
        if (req.autoStart) {
            task.setStatus((byte) 1);
            final FileUploadTask t2 = task;
            // delayStart hands the task to the scheduler 500 ms later, on the handler thread.
            if (req.delayStart) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TaskScheduler.getInstance().addTask(t2);
                        // After start, a newly queued task is marked cancelled like the ones start
                        // collected, which sets the flag FileUploadTask.deleteTempFiles reads to
                        // choose whether to delete the source file.
                        if (started) {
                            t2.markCancelled();
                        }
                    }
                }, 500);
            } else {
                TaskScheduler.getInstance().addTask(task);
                if (started) {
                    task.markCancelled();
                }
            }
        }

        return true;
    }


    /**
     * Registers a video edit mission under missionKey; unlike a file task it is not queued here,
     * only later by start. It refuses an empty key, a null editor, a duplicate key, or an uploader
     * that has started and reached state 4. The thumbnail listener may fire at once if the editor
     * already has a thumbnail.
     */
    @Override
    public boolean addVideoMissionTask(@NonNull String missionKey, @NonNull IVideoEditTask editor, VideoThumbnailListener listener) {
        //不接收非法参数
        if ((started && state == 4) || TextUtils.isEmpty(missionKey) || editor == null) {
            return false;
        }

        VideoMissionTask task = null;
        synchronized (lock) {
            //若任务已存在则不需要重复添加
            if (uploads.containsKey(missionKey)) {
                return false;
            }
            Log.d("CirclePublisherUploader", "add Mission Task");
            task = new VideoMissionTask(missionKey, editor, this);
            task.setListener(listener);
            task.addListener(this);


            //加入到总任务中
            uploads.put(missionKey, task);

            if (state == 0) {
                state = 1;
            }
        }

        return true;
    }

    /**
     * Removes the task and cancels it through the scheduler outside the lock; emptying the map
     * resets state to 0. Returns false when the key is absent.
     */
    @Override
    public boolean removeTask(@NonNull String missionKey) {
        UploadTask task;
        synchronized (lock) {
            task = uploads.remove(missionKey);
            if (uploads.isEmpty()) {
                state = 0;
            }
        }
        if (task != null) {
            TaskScheduler.getInstance().cancelTask(task);
            return true;
        }

        return false;
    }

    @Override
    public int getTaskCount() {
        int count = 0;
        synchronized (lock) {
            count = uploads.size();
        }
        return count;
    }

    @Override
    public void addListener(@NonNull IResourceUploader.UploaderListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        // Repeated calls are ignored, so tasks added after the first start run only through their
        // own autoStart.
        if (started) {
            Logs.d("CirclePublisherUploader", "start mIsStart=true");
            return;
        }
        started = true;
        final ArrayList<UploadTask> runningTasks = new ArrayList<>();
        ArrayList<UploadTask> tasks = new ArrayList<>();
        synchronized (lock) {
            for (UploadTask task : uploads.values()) {
                // Only tasks at status 0, 5 (set by a failure) or 6 (set by FileUploadTask.cancel)
                // are reset and requeued; tasks already queued, running or done are left alone.
                switch (task.getStatus()) {
                    case 0:
                    case 5:
                    case 6:
                        Log.d("CirclePublisherUploader", "uploadAll:" + task.toString());
                        task.reset();
                        task.setStatus((byte) 1);
                        tasks.add(task);
                        break;
                    default:
                        break;
                }

                // Every task, whether requeued or not, goes into the markCancelled pass posted
                // below.
                runningTasks.add(task);
            }
            // State becomes 3 only when something was queued.
            if (!tasks.isEmpty()) {
                state = 3;
            }
        }
        if (!tasks.isEmpty()) {
            for (UploadTask task : tasks) {
                TaskScheduler.getInstance().addTask(task);
            }
        } else {
            // With nothing to run, a completion check is posted so listeners still get a result;
            // e.g. when every task is at status 3 this sets state 4 and delivers the results map.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCompletion();
                }
            });
        }

        if (runningTasks.size() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (UploadTask task : runningTasks) {
                        task.markCancelled();
                    }
                }
            });
        }
    }

    /**
     * Cancels every task not at status 3 through the scheduler, outside the lock. Both callers
     * pass false, so state is set to 5 whether or not any task was cancelled.
     */
    private void pauseAll(boolean interitable) {
        Log.d("CirclePublisherUploader", "pause");
        ArrayList<UploadTask> tasks = new ArrayList<>();
        synchronized (lock) {
            for (UploadTask task : uploads.values()) {
                if (task.getStatus() != 3) {
                    tasks.add(task);
                    Log.d("CirclePublisherUploader", "pauseAll:" + task.toString());
                }
            }

            if (interitable) {
                if (!tasks.isEmpty()) {
                    state = 1;
                }
                if (!tasks.isEmpty()) {
                    state = 0;
                }
            } else {
                state = 5;
            }

        }

        for (UploadTask task : tasks) {
            TaskScheduler.getInstance().cancelTask(task);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Maps the sentinels for callers: every task done gives 100, and a failed or cancelled result
     * gives 0.
     */
    @Override
    public int getProgress() {
        int ret = calculateProgress();
        if (ret == STATUS_DONE) {
            ret = 100;
        } else if (ret == STATUS_CANCELLED || ret == STATUS_FAILED) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Sums progress over the tasks. A task at status 3 adds its full max to both finished and
     * total; a task at 1 or 2 adds its current progress to finished and its max to total; other
     * statuses add nothing. The first task at status 5 ends the loop: the result is FAILED if it
     * is a video file upload (mediaType 3), otherwise CANCELLED. Example: a finished file (100 of
     * 100) plus a video mission whose progress field is 50 (200 of 400) gives 300/500 = 60.
     */
    private int calculateProgress() {
        float total = 0;
        float finished = 0;
        boolean videoFailed = false;
        int result = 0;
        boolean cancelled = false;
        synchronized (lock) {
            StringBuilder log = new StringBuilder();
            log.append("calculate\r\n");
            Collection<UploadTask> tasks = uploads.values();
            int doneTaskCount = 0;


            for (UploadTask task : tasks) {
                log.append(task.toString()).append(":state=").append(task.getStatus()).append(":").append(task.getProgress()).append("\r\n");

                if (task.getStatus() == 3) {
                    finished += task.getMaxProgress();
                    total += task.getMaxProgress();

                    ++doneTaskCount;
                    continue;
                } else if (task.getStatus() == 5) {
                    if (task instanceof FileUploadTask) {
                        videoFailed = ((FileUploadTask) task).mediaType == 3;
                    } else {
                        videoFailed = false;
                    }
                    cancelled = true;
                    break;
                } else if (task.getStatus() == 2 || task.getStatus() == 1) {
                    finished += task.getProgress();
                    total += task.getMaxProgress();
                }
            }

            // An empty map also matches here (0 == 0), so it reports STATUS_DONE, which
            // getProgress shows as 100.
            if (doneTaskCount == uploads.entrySet().size()) {
                result = STATUS_DONE;
            } else if (cancelled) {
                if (videoFailed) {// 视频失败的废除进度条回退的情况，进度为0
                    result = STATUS_FAILED;
                } else {
                    result = STATUS_CANCELLED;
                }
            } else {
                // When total is 0, e.g. only tasks at status 0, the float result is NaN and the
                // int cast gives 0.
                int progress = (int) (finished / total * 100);
                if (lastProgress < progress) {
                    lastProgress = progress;
                } else {
                    progress = lastProgress;
                }
                result = progress;
            }

            log.append("Result:").append(finished).append("/").append(total).append("rst=").append(result);
            Log.d("CPLoaderProgress", log.toString());
        }

        return result;
    }

    /**
     * Only the 0–100 percentages are forwarded; finishing is reported separately by
     * notifyCompletion.
     */
    private void notifyProgress() {
        int progress = calculateProgress();
        for (IResourceUploader.UploaderListener l : listeners.getListeners()) {
            if (progress >= 0) {
                l.onProgress(progress);
            }
        }
    }

    /**
     * Reports only after start and only once every task is at status 3 or 5; any task at 5 turns
     * the result into failure. The statuses are read under the lock and the callbacks are made
     * after it is released.
     */
    private void notifyCompletion() {
        boolean inProgress = false;

        boolean success = true;
        synchronized (lock) {
            for (UploadTask t : uploads.values()) {
                switch (t.getStatus()) {
                    case 3:
                        break;
                    case 5:
                        success = false;
                        break;
                    default:
                        //任务有cancel的情况不再向外通告成功或者失败
                        inProgress = true;
                        break;
                }
            }

            // State is set in the same locked pass that read the statuses, so it matches what
            // listeners are told.
            if (!inProgress && started) {
                state = success ? 4 : 5;
            }
        }

        //由此隔断和外层的同步
        if (!inProgress && started) {
            Map<String, Bundle> results = new HashMap<>();

            // Tasks without uploadParams are left out, so the results map can have fewer entries
            // than there are tasks.
            if (success) {//成功发放结果集
                synchronized (lock) {
                    Set<Map.Entry<String, UploadTask>> entrys = uploads.entrySet();
                    for (Map.Entry<String, UploadTask> entry : entrys) {
                        UploadTask task = entry.getValue();
                        if (task.uploadParams != null) {
                            results.put(entry.getKey(), task.uploadParams);
                        }
                    }
                }
            } else {
                // On failure the remaining tasks are cancelled and state is forced to 5 before
                // listeners receive onFailure with an empty code.
                pauseAll(false);
            }

            //回调给外层
            for (IResourceUploader.UploaderListener listener : listeners.getListeners()) {
                if (success) {
                    listener.onSuccess(results);
                } else {
                    listener.onFailure("");
                }
            }

        }
    }

    ///////////////////// 以下用于接收listener/////////////////////
    @Override
    public void onStart(@NonNull String key) {
        // The key is ignored; progress is recomputed across all tasks.
        notifyProgress();
    }

    @Override
    public void onProgress(@NonNull String key, int progress) {
        // The per-task percentage is ignored; notifyProgress recomputes the overall value from
        // each task's own getProgress.
        notifyProgress();
    }

    @Override
    public void onSuccess(@NonNull String key) {
        // Every task success runs a full completion check; only the check that finds every task at
        // status 3 or 5 reports.
        notifyCompletion();
    }

    @Override
    public void onFailure(@NonNull String key, String code) {
        //pause all
        pauseAll(false);

        // The failing task's code goes straight to the listeners, without waiting for the other
        // tasks.
        for (IResourceUploader.UploaderListener l : listeners.getListeners()) {
            l.onFailure(code);
        }
    }
}
