package com.tencent.mtt.browser.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.bt.DownloadBTFileItem;
import com.tencent.mtt.browser.download.bt.DownloadItemHolder;
import com.tencent.mtt.browser.download.bt.DownloadVideoItem;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list ("function/download", "qb://download"): every visible task, newest first,
 * each row a DownloadBTFileItem (DownloadVideoItem on the video list). A tap pauses, resumes or
 * opens the task as the row decides; a long press opens the task's details.
 */
public class DownloadListPage implements BusinessController, TaskObserver,
        DownloadItemHolder.TaskListProvider, DownloadItemHolder.RefreshListener {
    final Context context;
    final BusinessContext businessContext;
    final boolean videoOnly;
    final DownloadTaskManager taskManager;
    final DownloadItemHolder holder;
    final ListView listView;
    final TaskAdapter adapter = new TaskAdapter();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    volatile List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public DownloadListPage(Context context, BusinessContext businessContext, boolean videoOnly) {
        this.context = context;
        this.businessContext = businessContext;
        this.videoOnly = videoOnly;
        taskManager = DownloadTaskManager.getInstance();
        holder = new DownloadItemHolder(this, this);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadBTFileItem item = (DownloadBTFileItem) view.getTag();
                if (item != null) {
                    item.onItemClick();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                openDetails(tasks.get(position));
                return true;
            }
        });
        businessContext.setContentView(listView);
        taskManager.addTaskObserver(this);
        notifyDataChanged(true);
    }

    /** Opens "function/taskdetail" for the task. */
    public static void openDetails(DownloadTask task) {
        Bundle bundle = new Bundle();
        bundle.putInt("taskId", task.getDownloadTaskId());
        QBContext.getInstance().getService(IFrameworkDelegate.class)
                .doLoad(new WindowRequest("function/taskdetail").setExtras(bundle));
    }

    public ListView getListView() {
        return listView;
    }

    static List<DownloadTask> loadTasks(boolean videoOnly) {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTask task : DownloadproviderHelper.getAllDownloadList()) {
            if (task.isHidden() || task.hasFlag(DownloadTask.FLAG_VIDEO) != videoOnly) {
                continue;
            }
            DownloadTask running = DownloadTaskManager.getInstance().findTask(task.getDownloadTaskId());
            list.add(running != null ? running : task);
        }
        return list;
    }

    // ---- TaskListProvider ----

    @Override
    public List<DownloadTask> getTaskList() {
        return tasks;
    }

    @Override
    public void notifyDataChanged(boolean reload) {
        if (!reload) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }
        BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                final List<DownloadTask> loaded = loadTasks(videoOnly);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tasks = loaded;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onItemRefreshed() {
    }

    // ---- TaskObserver: the list follows every task ----

    @Override
    public void onTaskCreated(Task task) {
        notifyDataChanged(true);
    }

    @Override
    public void onTaskStarted(Task task) {
        notifyDataChanged(false);
    }

    @Override
    public void onTaskProgress(Task task) {
        notifyDataChanged(false);
    }

    @Override
    public void onTaskCompleted(Task task) {
        notifyDataChanged(true);
    }

    @Override
    public void onTaskFailed(Task task) {
        notifyDataChanged(true);
    }

    @Override
    public void onTaskExtEvent(Task task) {
        notifyDataChanged(false);
    }

    class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return tasks.get(position).getDownloadTaskId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadBTFileItem item = convertView != null ? (DownloadBTFileItem) convertView.getTag() : null;
            if (item == null) {
                item = videoOnly ? new DownloadVideoItem(context, taskManager, holder)
                        : new DownloadBTFileItem(context, taskManager, holder);
                item.mContentView.setTag(item);
            }
            item.bindTask(tasks.get(position));
            return item.mContentView;
        }
    }

    // ---- BusinessController ----

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActive(boolean onlyMe) {
        notifyDataChanged(true);
    }

    @Override
    public void release() {
        taskManager.removeTaskObserver(this);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void restoreState(Bundle state) {
    }

    @Override
    public boolean handleBackPressed(int keyCode) {
        if (holder.isEditMode()) {
            holder.setEditMode(false);
            notifyDataChanged(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean canHandleMenu() {
        return false;
    }

    @Override
    public int getTitleColor() {
        return 0;
    }

    @Override
    public String getFunctionName() {
        return videoOnly ? "function/videodownload" : "function/download";
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
