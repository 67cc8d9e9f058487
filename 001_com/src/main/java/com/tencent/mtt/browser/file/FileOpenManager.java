package com.tencent.mtt.browser.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.data.mime.MimeTypeValidator;
import com.tencent.common.http.MttMimeTypeMap;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.xiafan.R;

import java.io.File;

/**
 * Opens files: videos in the browser's own player, everything else (apps to install included)
 * with what the system has for the file's MIME type. A file still downloading opens once its
 * download completes.
 */
public class FileOpenManager implements IFileOpenManager {
    private final FileReaderProxy mReaderProxy = new FileReaderProxy() {
        @Override
        public void openFile(int from, String url, String referer, String fileName) {
            openWhenDownloaded(url, from);
        }
    };

    @Override
    public FileReaderProxy getFileReaderProxy() {
        return mReaderProxy;
    }

    /** path is a file path or a file:// URL. */
    @Override
    public void openFile(String path, int from) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
        openFile(file.getParent(), file.getName(), null, from, null, null);
    }

    @Override
    public void openFile(String folder, String fileName, int from) {
        openFile(folder, fileName, null, from, null, null);
    }

    @Override
    public void openFile(String folder, String fileName, String taskId, int from, String extra, Bundle extras) {
        File file = new File(folder, fileName);
        if (!file.isFile()) {
            MttToaster.show(R.string.download_open_failed, 0);
            return;
        }
        if (MimeTypeValidator.isVideoFile(fileName, null)) {
            IVideoService video = QBContext.getInstance().getService(IVideoService.class);
            if (video != null) {
                video.playVideo(file, null, fileName, extras);
                return;
            }
        }
        view(Uri.fromFile(file), getMimeType(FileUtils.getFileExt(fileName)));
    }

    /** The file of a download just started: it opens when the download completes. */
    @Override
    public void openFile(String url, byte[] postData, String fileName) {
        openWhenDownloaded(url, 0);
    }

    /** Media played while it loads, by the browser's player. */
    @Override
    public void openOnlineFile(String url, String referer) {
        IVideoService video = QBContext.getInstance().getService(IVideoService.class);
        if (video != null) {
            H5VideoInfo info = new H5VideoInfo();
            info.mVideoUrl = url;
            info.mWebUrl = referer;
            video.playVideo(info);
        } else if (!TextUtils.isEmpty(url)) {
            view(Uri.parse(url), getMimeType(FileUtils.getFileExt(url)));
        }
    }

    @Override
    public String getMimeType(String fileExt) {
        return MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
    }

    private static void view(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ContextHolder.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MttToaster.show(R.string.download_open_failed, 0);
        }
    }

    void openWhenDownloaded(final String url, final int from) {
        final IBussinessDownloadService downloads = QBContext.getInstance().getService(IBussinessDownloadService.class);
        if (TextUtils.isEmpty(url) || downloads == null) {
            return;
        }
        TaskCallback watcher = new TaskCallback() {
            @Override
            public void onTaskCompleted(Task task) {
                if (task instanceof DownloadTask && url.equals(task.getTaskUrl())) {
                    downloads.removeTaskObserver(this);
                    DownloadTask done = (DownloadTask) task;
                    openFile(done.getFileFolderPath(), done.getFileName(), from);
                }
            }

            @Override
            public void onTaskFailed(Task task) {
                if (url.equals(task.getTaskUrl())) {
                    downloads.removeTaskObserver(this);
                }
            }
        };
        downloads.addTaskObserver(watcher);
        File done = downloads.getCompletedTaskFile(url);
        if (done != null) {
            downloads.removeTaskObserver(watcher);
            openFile(done.getAbsolutePath(), from);
        }
    }
}
