/*
 * Builds a detail page for one download task. The constructor reads the task id and an optional
 * icon from the business bundle. fillTaskDetails then looks up the task, adds labelled info rows
 * and adds action items whose ids 1, 2 and 3 are handled in onClick as rename, open folder and
 * share. Rename opens a file rename window with request code 33. onActivityResult takes the
 * returned name, renames the task through DownloadTaskManager and re-runs the fill on the main
 * thread. Open folder and share pass requests to framework services obtained from QBContext.
 */
package com.tencent.mtt.browser.download.bt;

import MTT.DownloadShareInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.data.FileTypeHelper;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory;
import com.tencent.mtt.browser.file.facade.IFilePageParamFactory;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.io.File;

/**
 * 功能介绍：下载详情页面，以 key:value 的形式显示下载任务的基本信息，并提供重命名、打开目录、分享等操作
 */

public class DownloadTaskDetailsController extends FunctionPageController {

    /**
     * Stays -1 when no bundle is supplied. A bundle without the key yields 0. In both cases
     * fillTaskDetails returns at its first check and adds no rows.
     */
    int taskId = -1;
    /**
     * Optional icon supplied by the opener. When set, share uses it instead of an icon derived
     * from the file name.
     */
    Bitmap taskFileIcon;

    final String logTag = "DownloadTaskDetailsController";

    public DownloadTaskDetailsController(Context context, BusinessContext businessContext) {
        super(context, businessContext);

        if (businessContext.getBundle() != null) {
            taskId = businessContext.getBundle().getInt("taskId");
            taskFileIcon =businessContext.getBundle().getParcelable("taskFileIcon");
        }

        setPageTitle(ResourceUtils.getString(R.string.download_task_details_title));
        // Details are filled before refreshList, so the first list build already holds the task
        // rows.
        fillTaskDetails();
        refreshList();
    }

    /**
     * 填充需要显示的字段信息
     */
    @Override
    public void fillTaskDetails() {
        // An id of zero or below means no task was given, so the page keeps only its title.
        if (taskId <= 0) {
            return;
        }

        // The task is looked up again on every fill, so a refresh shows renames and status
        // changes. If the provider no longer knows the task, the page is left unchanged.
        DownloadTask task = DownloadproviderHelper.getDownloadTask(taskId);
        if (task == null) {
            return;
        }

        String strFileName = task.getFileName();
        if (TextUtils.isEmpty(strFileName)) {
            // The fallback name is also the one passed to the file type lookup below.
            strFileName = ResourceUtils.getString(R.string.download_default_file_name);
        }
        setFileName(strFileName);
        // Info rows go between beginInfoItems and endInfoItems. Action items are added after that
        // pair.
        beginInfoItems();

        // file type
        addInfoItem(R.string.download_detail_file_type, QBContext.getInstance().getService(IHostFileServer.class).getFileTypeName(strFileName));

        // file size
        addInfoItem(R.string.download_detail_file_size, StringUtils.getDownloadSizeString(task.getTotalSize()));

        // download time
        if (task.getStatus() == Task.STATUS_COMPLETED) {
            // Only finished tasks have a done time to show.
            addInfoItem(R.string.download_detail_done_time, formatTime(task.getDoneTime()));
        }

        // file path
        addInfoItem(R.string.download_detail_file_path, SdCardInfo.Utils.replaceSdcardName(task.getFileFolderPath(), ContextHolder.getAppContext()));

        // download link
        addInfoItem(R.string.download_detail_url, task.getTaskUrl());
        endInfoItems();

        // rename
        if (task.getStatus() == Task.STATUS_COMPLETED && (!task.isXunleiTask())) {
            // Rename (id 1) is offered only for finished, non-Xunlei tasks whose file exists at
            // folder + separator + name. For example, folder /sdcard/Download and name a.apk give
            // /sdcard/Download/a.apk.
            String pathLoc = task.getFileFolderPath() + File.separator + task.getFileName();
            if (!TextUtils.isEmpty(pathLoc)) {
                File locFile = new File(pathLoc);
                if (locFile != null && locFile.exists()) { // 已下载完成并且文件存在才显示重命名功能
                    addActionItem(R.string.download_detail_action_rename, 1);
                }
            }
        }

        // 未下载完成且目录存在时显示
        if (task.getStatus() != Task.STATUS_COMPLETED && (!task.isXunleiTask())) {
            // For tasks that are not finished, only the folder is checked, and the item is added
            // with id 4.
            String pathLoc = task.getFileFolderPath();
            if (!TextUtils.isEmpty(pathLoc)) {
                File locFile = new File(pathLoc);
                if (locFile != null && locFile.exists()) {
                    addActionItem(R.string.download_detail_action_rename, 4);
                }
            }
        }

        // open folder
        String pathLoc = task.getFileFolderPath() + File.separator + task.getFileName();
        // Open folder (id 2) is offered whenever the file path exists, whatever the task status or
        // kind.
        if (!TextUtils.isEmpty(pathLoc)) {
            File locFile = new File(pathLoc);
            if (locFile != null && locFile.exists()) { // 文件存在时才显示打开目录功能
                addActionItem(R.string.download_detail_action_open_folder, 2);
            }

        }

        // share
        if (!task.isBTTask()) // BT种子不提供分享功能
            addActionItem(R.string.download_detail_action_share, 3);

    }

    /**
     * Posts to the main looper so it can be called from any thread. The fill and the list refresh
     * run together, in that order.
     */
    public void refreshDetails() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fillTaskDetails();
                refreshList();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the rename window, launched with request code 33 in onClick, are
        // handled here.
        if (requestCode != 33) {
            return;
        }
        if (data == null) {
            return;
        }
        // An empty or missing name leaves the task untouched and shows no toast.
        String strNewName = data.getStringExtra("newFileName");
        if (!TextUtils.isEmpty(strNewName)) {
            DownloadTaskManager taskManager;
            synchronized (ContextHolder.getAppContext()) {
                taskManager = DownloadTaskManager.getInstance();
            }

            DownloadTask task = DownloadproviderHelper.getDownloadTask(taskId);
            if (task != null) {
                LogUtils.d(logTag, "rename to :" + task.getFileName() + "->" + strNewName);

                // The task manager identifies the task by its URL, not by taskId.
                boolean bRet = taskManager.renameTask(task.getTaskUrl(), strNewName);
                if (bRet) {
                    setFileName(strNewName);
                    // On success the displayed file name is updated at once, and the rows are
                    // rebuilt through refreshDetails.
                    refreshDetails();
                    return;
                }
            }

            // The failure toast appears only when the new name differs from the current one.
            // Renaming to the same name, or a task that has vanished, gives no message.
            if (task != null && !strNewName.equals(task.getFileName())) {
                MttToaster.show(R.string.download_rename_failed, 1);
            }
        }
    }

    /**
     * Maps a file name to the integer icon code sent in the share payload. Checks run in a fixed
     * order and the first match wins: FileTypeHelper type code, then its fileIcon value, then
     * case-sensitive suffix tests. For example, "page.html" yields 6 only if no type or icon check
     * matched first. An empty name or no match yields 0.
     */
    int getFileIconType(String fileName) {
        int iIconType = 0;

        if (TextUtils.isEmpty(fileName)) {
            return iIconType;
        }

        FileTypeHelper.FileTypeInfo fileTypeId = FileTypeHelper.DownloadFileTypeUtils.getFileType(fileName);
        if (fileTypeId.type == 4) {
            iIconType = 5;
        } else if (fileTypeId.type == 3) {
            iIconType = 10;
        } else if (fileTypeId.type == 6) {
            iIconType = 11;
        } else if (fileTypeId.type == 1) {
            iIconType = 1;
        } else if (fileTypeId.type == 2) {
            iIconType = 8;
        } else if (fileTypeId.fileIcon == FileTypeHelper.FileIcon.FILE_ICON_PPT.value) {
            iIconType = 9;
        } else if (fileTypeId.fileIcon == FileTypeHelper.FileIcon.FILE_ICON_EPUB.value) {
            iIconType = 2;
        } else if (fileTypeId.fileIcon == FileTypeHelper.FileIcon.FILE_ICON_EXCEL.value) {
            iIconType = 3;
        } else if (fileTypeId.fileIcon == FileTypeHelper.FileIcon.FILE_ICON_PDF.value) {
            iIconType = 7;
        } else if (fileName.endsWith(".ipad")) {
            iIconType = 4;
        } else if (fileName.endsWith(".html")) {
            iIconType = 6;
        } else {
            iIconType = 0;
        }

        return iIconType;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        DownloadTask task;
        // View ids match the action ids added in fillTaskDetails.
        switch (id) {
            case 1:
                // Does nothing when the task no longer exists.
                task = DownloadproviderHelper.getDownloadTask(taskId);
                if (task == null) {
                    break;
                }

                // 重命名,进入文件重命名功能
                Bundle bundle = new Bundle();
                bundle.putString("fileParentPath", task.getFileFolderPath());
                bundle.putString("fileName", task.getFileName());
                // The rename window receives the folder and the current name. Its result comes
                // back through onActivityResult under request code 33.
                WindowRequest request = new WindowRequest("function/filerename").setFromType(2).setExtras(bundle);
                request.setRequestCode(33);
                request.setNewWindow(true);
                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                break;
            case 2:
                task = DownloadproviderHelper.getDownloadTask(taskId);

                // 默认打开的是下载路径，如果任务有子文件则打开正在下载的文件的容器
                File openFile = null;
                if (task != null) {
                    // A BT task that is not a single file opens folder/name when that is a
                    // directory, otherwise the folder. For example, /sdcard/dl with name movie
                    // opens /sdcard/dl/movie only if it is a directory.
                    if (task.isBTTask() && !task.isFile()) { // 下载子文件，打开文件所在目录
                        openFile = new File(task.getFileFolderPath() + "/" + task.getFileName());
                        if (openFile != null) {
                            if (!openFile.isDirectory())
                                openFile = new File(task.getFileFolderPath());
                        }
                    } else { // 无子文件时直接打开下载路径
                        openFile = new File(task.getFileFolderPath());
                    }
                }

                // openFile is null only when the task was not found.
                if (openFile == null) {
                    break;
                }

                IFileManagerOpenParamFactory openParamFactory = QBContext.getInstance()
                        .getService(IFileManagerOpenParamFactory.class);
                IFilePageParamFactory pageParamFactory = QBContext.getInstance().getService(
                        IFilePageParamFactory.class);

                // If either factory service is missing, the click does nothing.
                if (null == openParamFactory || null == pageParamFactory) {
                    break;
                }

                Bundle bundleMicroFile = new Bundle();
                bundleMicroFile.putString("key:filepath", openFile.getAbsolutePath());
                bundleMicroFile.putBoolean("key:animation", true);
                // The path bundle is turned into page params, which are then wrapped as open
                // params for the file window.
                Bundle microFilePageParams = pageParamFactory.createPageParams(3, bundleMicroFile);
                Bundle microFileOpenParams = openParamFactory.createOpenParams(microFilePageParams, true);

                microFileOpenParams.putInt("filefromwhere", 2);

                WindowRequest microRequest = new WindowRequest("function/file");
                microRequest.setFromType(2);
                microRequest.setExtras(microFileOpenParams);
                microRequest.setNewWindow(true);

                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(microRequest);

                break;
            case 3:
                // 分享
                task = DownloadproviderHelper.getDownloadTask(taskId);
                if (task == null) {
                    break;
                }

                // The share message carries the task name as title and its URL. A
                // DownloadShareInfo is serialized as UTF-8 bytes into extraData.
                ShareMessage msg = new ShareMessage(0);
                // The task is non-null past the check above; these null checks are kept as they were.
                msg.title =  null != task ? task.getFileName() : ""; // 标题为文件名
                msg.url = null != task ? task.getTaskUrl() : ""; // url
                msg.shareFrom = 100;
                msg.sourceId = 10000;
                msg.statValue = 1003;
                //如果icon由外部传进来
                if (taskFileIcon != null)
                    msg.icon = taskFileIcon;
                else
                    msg.icon = ResourceUtils.getBitmap(FileTypeHelper.DownloadFileTypeUtils.getFileIconResId(task.getFileName()));

                // The same formatted text, built from the file name, is used for both description
                // and content.
                msg.description = msg.content = ResourceUtils.formatString(R.string.download_share_content, new Object[]{task.getFileName()}); // 正文，以文件名作为分享的正文
                String mFileName = task.getFileName();

                DownloadShareInfo downShareInfo = new DownloadShareInfo();
                downShareInfo.fileName = mFileName;
                downShareInfo.url = task.getTaskUrl();
                downShareInfo.fileSize = task.getTotalSize();
                // iconType is set only for a non-empty name; otherwise DownloadShareInfo keeps its
                // own value.
                if (!TextUtils.isEmpty(mFileName)) {
                    downShareInfo.iconType = getFileIconType(mFileName);
                }

                msg.extraData = downShareInfo.toByteArray("utf-8");

                msg.shareType = 15;

                // The app engine handler is initialised before the share message is handed over
                // with message code 57.
                QBContext.getInstance().getService(IFrameworkDelegate.class).initAppEngineHandler();
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(
                        57,
                        0,
                        0,
                        msg,
                        0L);
                StatManager.getInstance().reportAction("H87");
                break;
        }
    }
}
