/*
 * Builds and posts the download notices shown in the notification shade: per-task progress,
 * completion and failure notices, a fixed-id entry notice, and cancellations. Each public show and
 * cancel method only posts a Runnable to TaskRunner, so where a method is synchronized the lock
 * covers just the posting; the notification work itself runs later on the runner. Each notice
 * posted through NotificationManager here is first registered with INotify.addNotificationId.
 * Cancellation unregisters the id with removeNotificationId. Progress values come from
 * calcProgress, and large icons come from getNotificationIcon.
 */
package com.tencent.mtt.browser.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.data.FileTypeHelper;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.QSize;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.NotificationBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.download.business.DownloadIconHelper;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DownloadNotifier {
    /**
     * When false, showProgressNotification cancels the task's notice instead of updating it. The
     * value is changed only through setProgressNotifyEnabled.
     */
    static boolean progressNotifyEnabled = true;
    /**
     * These strings are read once, when the class is initialised, and are then reused for every
     * progress update.
     */
    static String downloadingText = ResourceUtils.getString(R.string.download_notify_downloading);
    static String videoTitlePrefix = ResourceUtils.getString(R.string.download_notify_video_prefix);

    /**
     * Posts the completion notice under the task's id. Because the progress notice uses the same
     * id, a later post with that id replaces it. Tasks flagged 67108864 whose name passes
     * matchesFileType take a different path: INotify shows a file notice instead, and no id is
     * registered.
     */
    public static synchronized void showFinishedNotification(final DownloadTask task) {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Notification notify = null;
                // Before boot has started this only records a stat. The notice is still shown
                // afterwards.
                if (!QBContext.getInstance().getService(IBootService.class).isStarted()) {
                    StatManager.getInstance().recordAction(DownloadStatKeys.NOTIFY_COMPLETE_BEFORE_BOOT);
                }
                Context context = ContextHolder.getAppContext();
                String fileTitle = task.getShowFileName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setPackage("com.tencent.xiafan");
                intent.setFlags(33554432);
                // The tap target is chosen by flag. Tasks with 262144 open the video download
                // page. Tasks with 67108864 open the share cache directory, or leave early through
                // the file notice. All other tasks open the general download page.
                if (task.hasFlag(262144)) {
                    intent.setData(Uri.parse("qb://download/video"));
                } else if (task.hasFlag(67108864)) {
                    // The share cache path is empty when IShare or its directory is absent.
                    // Returning here skips the builder, the id registration and the delayed
                    // removal below.
                    if (FileTypeHelper.matchesFileType(task.getFileName(), null)) {
                        String fileName = "";
                        if (!(QBContext.getInstance().getService(IShare.class) == null || QBContext.getInstance().getService(IShare.class).getShareCacheDir(2) == null)) {
                            fileName = QBContext.getInstance().getService(IShare.class).getShareCacheDir(2).getAbsolutePath();
                        }
                        QBContext.getInstance().getService(INotify.class).showFileNotification(ResourceUtils.getString(R.string.download_notify_share_file), fileName, task.getFileName(), false);
                        return;
                    }
                    intent.setAction("com.tencent.QQBrowser.action.SHOWFILEDIR");
                    String custumBackupPath = "";
                    if (!(QBContext.getInstance().getService(IShare.class) == null || QBContext.getInstance().getService(IShare.class).getShareCacheDir(2) == null)) {
                        custumBackupPath = QBContext.getInstance().getService(IShare.class).getShareCacheDir(2).getAbsolutePath();
                    }
                    intent.setData(Uri.parse(custumBackupPath));
                } else {
                    intent.setData(Uri.parse("qb://download"));
                }
                PendingIntent contentIntent = null;
                try {
                    // On SecurityException contentIntent stays null, and the builder is then given
                    // a null content intent.
                    contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // The ticker is the file name followed by the completion text, or an empty string
                // when the name is null.
                String ticker = fileTitle == null ? "" : fileTitle + context.getString(R.string.download_notify_completed);
                Bitmap icon = DownloadNotifier.getNotificationIcon(task);
                NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
                // A missing small-icon resource or an OutOfMemoryError is swallowed, and the
                // builder continues without that icon.
                try {
                    builder.setSmallIcon(R.drawable.notify_download_completed_small);
                } catch (Resources.NotFoundException e2) {
                } catch (OutOfMemoryError e3) {
                }
                builder.setLargeIcon(icon);
                builder.setTicker(ticker);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentTitle(fileTitle);
                builder.setContentText(context.getString(R.string.download_notify_completed));
                builder.setContentIntent(contentIntent);
                // If build throws, notify stays null and is still passed to
                // NotificationManager.notify inside the try below, where exceptions are logged.
                try {
                    notify = builder.build();
                } catch (RuntimeException ex) {
                }
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                // The id is held in a final local so that the delayed removal below can cancel the
                // same notice.
                final int id = task.getDownloadTaskId();
                QBContext.getInstance().getService(INotify.class).addNotificationId(id);
                try {
                    notificationManager.notify(id, notify);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                } catch (Error ex3) {
                }
                // Tasks for which isFsTast is true keep their completion notice. For the others,
                // the extension test lower-cases the name first, so ".APK" matches too.
                if (!task.isFsTast()) {
                    String fileName = task.getShowFileName();
                    // Installer packages: the completion notice is removed again after two seconds.
                    if (!TextUtils.isEmpty(fileName) && (fileName.toLowerCase().endsWith(".apk") || fileName.toLowerCase().endsWith(".qbs"))) {
                        TaskRunner.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                QBContext.getInstance().getService(INotify.class).removeNotificationId(id);
                                try {
                                    // A NullPointerException from cancel is ignored. The id has
                                    // already been unregistered at that point.
                                    notificationManager.cancel(id);
                                } catch (NullPointerException ex) {
                                }
                            }
                        }, 2000L);
                    }
                }
            }
        });
    }

    /**
     * Shows a shortcut notice that opens the download page. It always uses id 88, so repeated
     * calls replace the one notice instead of stacking new ones.
     */
    public static void showDownloadEntryNotification() {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Notification notify = null;
                Context context = ContextHolder.getAppContext();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setPackage("com.tencent.xiafan");
                intent.setData(Uri.parse("qb://download"));
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
                try {
                    builder.setSmallIcon(R.drawable.notify_download_entry_small);
                } catch (Resources.NotFoundException e) {
                } catch (OutOfMemoryError e2) {
                }
                // The large icon is the entry drawable scaled by a factor of 0.8.
                builder.setLargeIcon(ResourceUtils.getScaledBitmap(R.drawable.notify_download_entry_large, 0.8f));
                builder.setTicker(ResourceUtils.getString(R.string.download_notify_entry_title));
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentText(ResourceUtils.getString(R.string.download_notify_entry_text));
                builder.setContentTitle(ResourceUtils.getString(R.string.download_notify_entry_title));
                builder.setContentIntent(contentIntent);
                try {
                    notify = builder.build();
                } catch (RuntimeException e3) {
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                QBContext.getInstance().getService(INotify.class).addNotificationId(88);
                try {
                    notificationManager.notify(88, notify);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error ex2) {
                    ex2.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a failure notice for one task. The caller supplies errorFileCount and videoTaskCount,
     * and the video flag decides which of them is displayed. A null task produces nothing, not
     * even the stats. User actions 5301 and 5302 are recorded before and after posting.
     */
    public static synchronized void showErrorNotification(final int errorFileCount, final int videoTaskCount, final DownloadTask task) {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    String fileTitle;
                    Notification notify = null;
                    QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(5301);
                    fileTitle = task.getShowFileName();
                    Context context = ContextHolder.getAppContext();
                    if (fileTitle == null) {
                        fileTitle = "";
                    }
                    String notificationTitle = "";
                    String notificationText = "";
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setPackage("com.tencent.xiafan");
                    intent.setFlags(33554432);
                    // Non-video failures use the task id, which replaces that task's progress
                    // notice. All video failures share id 89, so one notice stands for every
                    // failed video.
                    int notifyIndex = task.getDownloadTaskId();
                    int displayCount = errorFileCount;
                    if (task.hasFlag(262144)) {
                        intent.setData(Uri.parse("qb://download/video"));
                        notifyIndex = 89;
                        displayCount = videoTaskCount;
                        notificationText = context.getString(R.string.download_notify_video_failed_count, new Object[]{Integer.valueOf(displayCount)});
                        notificationTitle = context.getString(R.string.download_notify_video_failed, new Object[]{fileTitle});
                    } else {
                        notificationTitle = context.getString(R.string.download_notify_failed, new Object[]{fileTitle});
                        intent.setData(Uri.parse("qb://download"));
                        notificationText = context.getString(R.string.download_notify_failed_count, new Object[]{Integer.valueOf(errorFileCount)});
                    }
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
                    try {
                        builder.setSmallIcon(R.drawable.notify_download_failed_small);
                    } catch (Resources.NotFoundException e) {
                    } catch (OutOfMemoryError e2) {
                    }
                    // With more than one failure the notice switches to summary mode: the count
                    // text becomes the title and the default large icon is used. For example,
                    // three non-video failures give a title built from
                    // download_notify_failed_count with 3. With one failure, the file name and the
                    // task's own icon are shown.
                    if (displayCount > 1) {
                        builder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getDefaultLargeIcon(context));
                        builder.setContentTitle(notificationText);
                    } else {
                        builder.setLargeIcon(DownloadNotifier.getNotificationIcon(task));
                        builder.setContentTitle(fileTitle);
                    }
                    builder.setTicker(notificationTitle);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);
                    ArrayList<String> supportFileTypes = new ArrayList<>();
                    // The supported file types list is copied into an ArrayList and passed to
                    // getErrorDesc.
                    supportFileTypes.addAll(Arrays.asList(ResourceUtils.getStringArray(R.array.download_support_file_types)));
                    String errorDesc = task.getErrorDesc(supportFileTypes);
                    // A single failure always shows its error description. In summary mode the
                    // description is shown only when it is non-empty and differs from the default
                    // error text; otherwise the notice has no content text.
                    if (displayCount <= 1) {
                        builder.setContentText(errorDesc);
                    } else if (!(TextUtils.isEmpty(errorDesc) || errorDesc.equals(ResourceUtils.getString(R.string.download_notify_default_error)))) {
                        builder.setContentText(errorDesc);
                    }
                    builder.setContentIntent(contentIntent);
                    try {
                        notify = builder.build();
                    } catch (RuntimeException ex) {
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                    QBContext.getInstance().getService(INotify.class).addNotificationId(notifyIndex);
                    try {
                        notificationManager.notify(notifyIndex, notify);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    } catch (Error ex3) {
                        ex3.printStackTrace();
                    }
                    QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(5302);
                }
            }
        });
    }

    /**
     * Progress in per mille. With an unknown total length it is estimated from the
     * received bytes and capped at 950.
     */
    public static int calcProgress(long receive, long length) {
        // When the length is known but nothing has been received yet, the result is this 0.
        short progress = (short) 0;
        if (length > 0 && receive > 0) {
            // For example, receive 512 and length 1024 give 1000*512/1024 = 500 per mille.
            return (int) ((1000 * receive) / length);
        }
        if (length > 0) {
            return progress;
        }
        // Each 3072 received bytes counts as one per mille. For example, 1,536,000 bytes give 500.
        // At 2,918,400 bytes the value reaches the cap of 950, and 3,000,000 bytes would give 976
        // and are capped to 950.
        int n = ((int) receive) / 3072;
        if (n > 950) {
            return 950;
        }
        return n;
    }

    public static void setProgressNotifyEnabled(boolean enabled) {
        progressNotifyEnabled = enabled;
    }

    /**
     * Posts or updates the ongoing progress notice for a task. Progress is a percentage from 0 to
     * 100: M3U8 tasks report it directly, and other tasks divide calcProgress by 10, so 500 per
     * mille becomes 50%. With an unknown length the bar therefore stops at 95%.
     */
    public static synchronized void showProgressNotification(final DownloadTask task) {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Null tasks are skipped silently, as are tasks that need no notification,
                // pre-downloads, opened tasks and hidden tasks. None of these cases cancels an
                // existing notice.
                if (task != null && task.getNeedNotification() && !task.isPreDownload() && !task.getIsOpen() && !task.isHidden()) {
                    // With progress notices disabled, the task's existing notice is cancelled, so
                    // turning the switch off clears the notice on the next update.
                    if (!DownloadNotifier.progressNotifyEnabled) {
                        DownloadNotifier.cancelTaskNotification(task);
                        return;
                    }
                    Notification notify = null;
                    Context context = ContextHolder.getAppContext();
                    String fileTitle = task.getShowFileName();
                    // A task with an empty display name gets no progress notice.
                    if (!TextUtils.isEmpty(fileTitle)) {
                        long receive = task.getDownloadedSize();
                        long length = task.getTotalSize();
                        int progress = task.isM3U8() ? task.getProgress() : DownloadNotifier.calcProgress(receive, length) / 10;
                        // The task is loaded again from DownloadproviderHelper by its id. Progress
                        // comes from the passed task, but the status check, icon, flags, create
                        // time, merging state and notification id all come from this stored copy.
                        // Nothing is posted when the copy is missing or its status is 8, 9, 3, 5,
                        // 6 or 11.
                        DownloadTask freshTask = DownloadproviderHelper.getDownloadTask(task.getDownloadTaskId());
                        if (freshTask != null && freshTask.getStatus() != 8 && freshTask.getStatus() != 9 && freshTask.getStatus() != 3 && freshTask.getStatus() != 5 && freshTask.getStatus() != 6 && freshTask.getStatus() != 11) {
                            Bitmap icon = DownloadNotifier.getNotificationIcon(freshTask);
                            Context context2 = ContextHolder.getAppContext();
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setPackage("com.tencent.xiafan");
                            intent.setFlags(33554432);
                            // The title is used only as the ticker. Video tasks get the video
                            // prefix, and the content title stays the plain file name.
                            String title = fileTitle;
                            if (freshTask.hasFlag(262144)) {
                                intent.setData(Uri.parse("qb://download/video"));
                                title = DownloadNotifier.videoTitlePrefix + fileTitle;
                            } else {
                                intent.setData(Uri.parse("qb://download"));
                            }
                            PendingIntent contentIntent = null;
                            try {
                                contentIntent = PendingIntent.getActivity(context2, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            } catch (SecurityException e) {
                            }
                            NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
                            try {
                                builder.setSmallIcon(R.drawable.notify_downloading_small);
                            } catch (Resources.NotFoundException e2) {
                            } catch (OutOfMemoryError e3) {
                            }
                            builder.setLargeIcon(icon);
                            // Using the creation time rather than the current time keeps the same
                            // timestamp on every update of this notice.
                            builder.setWhen(freshTask.getCreateTime());
                            // The notice is marked ongoing, and it is removed through
                            // cancelTaskNotification or replaced by a later post with the same id.
                            builder.setOngoing(true);
                            // At 100% while files are being merged, the title changes to the
                            // merging text and no percentage or downloading text is set. The
                            // progress bar is still drawn full.
                            if (progress == 100 && freshTask.isMergingFile()) {
                                builder.setContentTitle(ResourceUtils.getString(R.string.download_notify_merging));
                            } else {
                                builder.setContentTitle(fileTitle);
                                builder.setContentInfo(progress + "%");
                                builder.setContentText(DownloadNotifier.downloadingText);
                            }
                            // If PendingIntent creation failed, no content intent is set at all.
                            if (contentIntent != null) {
                                builder.setContentIntent(contentIntent);
                            }
                            // The bar is determinate, with a maximum of 100, which matches the
                            // percentage scale above.
                            builder.setProgress(100, progress, false);
                            builder.setTicker(title);
                            try {
                                notify = builder.build();
                            } catch (RuntimeException ex) {
                            }
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                            QBContext.getInstance().getService(INotify.class).addNotificationId(freshTask.getDownloadTaskId());
                            try {
                                notificationManager.notify(freshTask.getDownloadTaskId(), notify);
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            } catch (Error ex3) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks a large icon in three steps. First, an icon from DownloadIconHelper is returned
     * unchanged. Second, the file-type icon from DLMttFileUtils is rescaled to the notification
     * icon size. If neither yields an icon, a bundled drawable is decoded at that size.
     */
    public static Bitmap getNotificationIcon(DownloadTask task) {
        Bitmap icon = DownloadIconHelper.getDownloadIcon(task);
        if (icon == null) {
            icon = DLMttFileUtils.getDownloadTypeIcon(task.getFileName(), task.getFileFolderPath());
            if (icon != null) {
                try {
                    QSize size = DLMttFileUtils.getDownloadFileTypeIconSize(ContextHolder.getAppContext());
                    // The icon is rescaled only when its width or height differs from the
                    // notification icon size.
                    if (icon.getWidth() != size.mWidth || icon.getHeight() != size.mHeight) {
                        icon = BitmapUtils.createScaleBitmap(icon, size.mWidth, size.mHeight, 0);
                    }
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError while scaling drops the icon, so the drawable fallback
                    // below is used.
                    icon = null;
                }
                if (icon != null) {
                    return icon;
                }
            }
        }
        if (icon == null) {
            String fileName = task.getShowFileName();
            int resId = R.drawable.file_icon_default;
            // The BT icon is used only when the display name has no valid extension and the task
            // is a BT task. Otherwise FileTypeHelper picks the drawable from the display name.
            if (!QBContext.getInstance().getService(IHostFileServer.class).isValidExtensionFileName(fileName) && task != null & task.isBTTask()) {
                resId = R.drawable.file_icon_bt;
            } else {
                resId = FileTypeHelper.getFileIconResId(fileName);
            }
            QSize size2 = DLMttFileUtils.getDownloadFileTypeIconSize(ContextHolder.getAppContext());
            icon = ResourceUtils.getBitmap(resId, size2.mWidth, size2.mHeight);
        }
        return icon;
    }

    /**
     * Unregisters the task's id and cancels its notice on the runner. Exceptions from cancel are
     * logged. showProgressNotification calls this when progress notices are disabled.
     */
    public static synchronized void cancelTaskNotification(final DownloadTask task) {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) ContextHolder.getAppContext().getSystemService("notification");
                QBContext.getInstance().getService(INotify.class).removeNotificationId(task.getDownloadTaskId());
                try {
                    notificationManager.cancel(task.getDownloadTaskId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as cancelTaskNotification but takes a raw id, so it can clear fixed-id notices such as
     * 88 for the entry notice or 89 for video failures.
     */
    public static synchronized void cancelNotification(final int notificationId) {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) ContextHolder.getAppContext().getSystemService("notification");
                QBContext.getInstance().getService(INotify.class).removeNotificationId(notificationId);
                try {
                    notificationManager.cancel(notificationId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
