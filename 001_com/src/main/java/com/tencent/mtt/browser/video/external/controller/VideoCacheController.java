/*
 * Downloads the current video for offline viewing and reports the result to the user. request
 * checks storage, site policy and free space and reads options from an optional Bundle;
 * startDownload then either reuses an existing download task or queues a new batch on a background
 * thread. The controller registers itself as a download observer in its constructor and
 * unregisters in destory. When a task whose URL matches the playing video completes,
 * onTaskCompleted posts a message to a main-looper handler, and that handler picks the completion
 * text. The silentDownload and tip fields that request writes are read later by these callbacks.
 */
package com.tencent.mtt.browser.video.external.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.video.external.download.batch.BatchVideoDownloader;
import com.tencent.mtt.browser.video.report.VideoReportHelper;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import com.tencent.xiafan.R;

/**
 * The observer callbacks other than onTaskCompleted are empty, so progress, start and failure are
 * not reported.
 */
public class VideoCacheController extends IVideoExtraAbilityControllerHolder.VideoMediaCacheAbilityController implements DownloadTaskObserver
{
    protected IH5VideoMediaController mediaController;
    /**
     * Set from noUIConfirm on each download request; when true, completion is shown as a plain
     * toast instead of through the media controller.
     */
    private boolean silentDownload;
       /**
        * Optional custom texts from the request Bundle; null or empty means the default resource
        * strings are used.
        */
       private String downloadCompleteTips;
       private String startDownloadTips;
       /**
        * Runs on the main looper, so toasts and makeText calls triggered by download callbacks
        * happen on the UI thread.
        */
       Handler messageHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg)
        {
            String tips;
            // Only message 2, which onTaskCompleted sends, is handled.
            switch (msg.what) {
                case 2:
                    if (silentDownload) {
                        tips = downloadCompleteTips;
                        if (TextUtils.isEmpty(tips)) {
                            tips = ResourceUtils.getString(R.string.video_download_complete);
                        }
                        showToast(tips);
                        break;
                    } else if (mediaController.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                        if (mediaController.isPlaying() && !QueenConfig.isQueenEnable()) {
                            mediaController.makeText(ResourceUtils.getString(R.string.video_download_complete_playing));
                            break;
                        } else {
                            mediaController.makeText(ResourceUtils.getString(R.string.video_download_complete));
                            break;
                        }
                    } else if (mediaController.getPlayerType() == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
                        mediaController.makeText(ResourceUtils.getString(R.string.video_download_complete));
                        break;
                    } else {
                        // Other player types show nothing on completion.
                        break;
                    }
            }
        }
    };

    public VideoCacheController(IH5VideoMediaController holder)
    {
        super( ContextHolder.getAppContext(),holder);
        this.mediaController = holder;
        // This registration is undone in destory, which removes the observer again.
        DownloadServiceProxy.getInstance(this.mContext).addTaskObserver(this);
    }
    
    public void request(Object param)
    {
        // The base request runs before any check, even when this method later returns early.
        super.request(param);

        // Without an SD card, or when there is no video URL, nothing is downloaded.
        if (!SdCardInfo.Utils.hasSdcard(this.mContext))
        {
            mediaController.makeText(ResourceUtils.getString(R.string.video_no_sdcard));
            return;
        }

        if (TextUtils.isEmpty(this.mediaController.getVideoUrl()))
            return;

        // Blocked sites get a toast naming the site, with a missing or unknown site name replaced
        // by the default label; its button exits playback, closes all windows, opens a fixed URL
        // in the current window and logs a stat.
        if (this.mediaController.isDownloadBlackSite())
        {
            String siteName = this.mediaController.getVideoFromSp();
            if ((siteName == null) || (siteName.equals(ResourceUtils.getString(R.string.video_site_unknown)))) {
                siteName = ResourceUtils.getString(R.string.video_site_default);
            }

            ToastWidget toast = new ToastWidget(siteName + ResourceUtils.getString(R.string.video_download_forbidden), ResourceUtils.getString(R.string.video_download_forbidden_action), 3000);
            toast.setOnButtonClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if ( mediaController != null) {
                        mediaController.doExitPlay(false);
                    }
                    AppWindowController.getInstance().closeAllWindows();
                    H5VideoPlayerManager.getInstance().openUrlInCurrent("http://video.example/#p=innerSearch");
                    StatManager.getInstance().statUserAction("H121"); 
                }
            });
            toast.show();
        }
        else
        {
            long curAvailabSize = QBContext.getInstance().getService(IHostFileServer.class).getDownloadSdcardFreeSpace(null, this.mContext);
            // 小于100M有弹框提示
            if (curAvailabSize <= 100L * (1 << 20L)) {
                    VideoReportHelper.onStorageNotEnough();
            }
            else
            {
                // A player that can't download stays silent; one with no episode info gets the
                // unsupported message.
                if (this.mediaController.canDownloadVideo())
                {
                        if (this.mediaController.getEpisodeInfo() == null)
                            this.mediaController.makeText(ResourceUtils.getString(R.string.video_download_unsupported));
                        else
                        {
                            boolean noUIConfirm = false;
                            int clarity = 0;
                            int clarityCnt = 0;
                            String downloadDir = "";
                            // Without a Bundle, clarity and count stay 0 and downloadDir stays
                            // empty; from a Bundle, missing int keys read as 0 and missing strings
                            // as null, which also clears earlier custom tips.
                            if ((param instanceof Bundle)) {
                                Bundle data = (Bundle)param;
                                clarity = data.getInt("key_video_clarity");
                                clarityCnt = data.getInt("key_video_clarity_cnt");
                                noUIConfirm = data.getBoolean("noUIConfirm");
                                downloadDir = data.getString("downloadDir");
                                this.startDownloadTips = data.getString("startDownloadTips");
                                this.downloadCompleteTips = data.getString("downloadCompleteTips");
                            }
                            // Stored before starting, so the completion handler can later tell
                            // whether this request was silent.
                            silentDownload = noUIConfirm;
                            startDownload(this.mediaController.getEpisodeInfo(), clarity, clarityCnt, downloadDir, noUIConfirm);
                        }
                }
            }
        }
    }
    
    public void cancel()
    {
    }
    
    public void destory()
    {
        DownloadServiceProxy.getInstance(this.mContext).removeTaskObserver(this);
    }
    
    /**
     * Opens the video download list window directly, without the toast that showDownloadDialog
     * uses.
     */
    public void showDownloadController()
    {
        WindowRequest windowRequest = new WindowRequest("function/videodownload").setWindowType(2).setExtras(null).setNeedAnimation(true).setActivityClass(MttFunctionActivity.class);
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
    }
    
    public IBinder asBinder()
    {
        return null;
    }
    
    public void onTaskCompleted(DownloadTaskInfo obj) throws RemoteException
    {
        // Completions for other URLs are ignored; only a task whose download URL equals the
        // current video URL triggers message 2.
        if ((obj == null) || (!TextUtils.equals(obj.mDownloadUrl, this.mediaController.getVideoUrl())))
            return;
        
        Message msg = this.messageHandler.obtainMessage(2);
        msg.obj = obj;
        this.messageHandler.sendMessage(msg);
    }
    
    public void onTaskCreated(final DownloadTaskInfo obj)
        throws RemoteException
    {
    }
    
    public void onTaskExtEvent(DownloadTaskInfo arg0)
        throws RemoteException
    {
    }
    
    public void onTaskFailed(DownloadTaskInfo arg0)
        throws RemoteException
    {
    }
    
    public void onTaskProgress(DownloadTaskInfo arg0)
        throws RemoteException
    {
    }
    
    public void onTaskStarted(DownloadTaskInfo arg0)
        throws RemoteException
    {
    }
    
    /**
     * Picks one of three paths from the existing task for info.mVideoUrl: complete; absent or
     * lacking a file name or folder; or present with a file location.
     */
    private void startDownload(H5VideoEpisodeInfo info, final int clarity, final int clarityCnt, final String downloadDir, final boolean noUIConfirm)
    {
        LogUtils.d("H5VideoCacheVideoController", "startDownloadWithoutUI() called with: info = [" + info + "]");
        if (info == null)
            return;
        ArrayList episodes = new ArrayList();
        DownloadTask existTask = DownloadproviderHelper.getDownloadTask(info.mVideoUrl);
        String tips;
        // For a task that is already complete, the completion toast is shown, and with UI
        // confirmation the download dialog follows as well.
        if (existTask != null && existTask.statusIsComplete()) {
            tips = this.downloadCompleteTips;
            if (TextUtils.isEmpty(tips)) {
                tips = ResourceUtils.getString(R.string.video_download_complete);
            }
            showToast(tips);
            if (noUIConfirm) {
                showToast(tips);
            }
            else
            {
                showDownloadDialog();
                return;
            }
        } 
        else if ((existTask == null) || (TextUtils.isEmpty(existTask.getFileName())) || (TextUtils.isEmpty(existTask.getFileFolderPath()))){
            // The batch holds this single episode; the callback is set before addVideoTasks so it
            // is in place when the batch is added, and both calls run on a background thread.
            episodes.add(info);
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                public void doRun()
                {
                    BatchVideoDownloader.getInstance().setBatchAddedCallback(new BaseDownloadManager.OnBatchAddedCallback()
                    {
                        public void onBatchAdded(ArrayList<DownloadTask> arrayList)
                        {
                            String  tips;
                            LogUtils.d("H5VideoCacheVideoController", "onBatchAdded() called with: arrayList = [" + arrayList + "]");
                            // The batch callback shows a toast when silent and the download dialog
                            // otherwise; a cancelled batch is only logged.
                            tips = startDownloadTips;
                            if (TextUtils.isEmpty(tips))
                                tips = ResourceUtils.getString(R.string.video_download_started);
                            if (noUIConfirm) {
                                showToast( tips);
                            }

                            else
                               showDownloadDialog();

                        }
                        
                        public void onBatchCanceled()
                        {
                            LogUtils.d("H5VideoCacheVideoController", "onBatchCanceled() called");
                        }
                    });
                    // Uses the media controller's current type and URL rather than values taken
                    // from info.
                    BatchVideoDownloader.getInstance().addVideoTasks(mediaController.getVideoType(), mediaController.getVideoUrl(), clarity, clarityCnt, episodes, downloadDir);
                }
            });
        }
        else
        {
            // A known task whose file is gone is restarted by info.mTaskId; in both cases the user
            // then sees the started tip or the dialog.
            File file = new File(existTask.getFileFolderPath(), existTask.getFileName());
            if (!file.exists()) {
                QBContext.getInstance().getService(IBussinessDownloadService.class).restartTask(info.mTaskId);
            }
            tips = this.startDownloadTips;
        	 if (TextUtils.isEmpty(tips))
        		 tips = ResourceUtils.getString(R.string.video_download_started);
        		if (noUIConfirm) {
            		 showToast( tips);
            	 }
        	else
        		showDownloadDialog();
        }
    }
           
    void showToast(String tip) {
    		MttToaster.show(tip, 3000);
    }
    
    /**
     * With the download entry enabled, the toast carries a button that opens the download list;
     * otherwise a simple started toast with no action is shown.
     */
    void showDownloadDialog() {

        if ((BrowserFeatureHolder.getInstance() != null) && (BrowserFeatureHolder.getInstance().isDownloadEntryEnabled())){
        	  String tip = ResourceUtils.getString(R.string.video_download_started);
              final ToastWidget toast = new ToastWidget(tip, ResourceUtils.getString(R.string.video_download_view_list), 3000);
                  View.OnClickListener listener = new View.OnClickListener()
                  {
                      public void onClick(View v)
                      {
                          Bundle data = new Bundle();;
                          Activity activity = ActivityHandler.getInstance().getRecordActivity();
                          if ( activity != null) {
                              // Requested orientations 0 and 6 are Android's landscape and
                              // sensor-landscape values; for these the list window is asked for
                              // screen mode 4.
                              if ( activity.getRequestedOrientation() == 6 ||
                                      activity.getRequestedOrientation() == 0){
                                      data.putInt("screenmode", 4);
                                  } 
                          
                              WindowRequest windowRequest = new WindowRequest("function/videodownload").setWindowType(2).setExtras(data).setNeedAnimation(true).setActivityClass(MttFunctionActivity.class);
                              QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
                              // The toast is hidden only when a recorded activity exists; without
                              // one, the click does nothing.
                              toast.hide();
                          }
                      }
                  };
                  toast.setOnButtonClickListener(listener);
                  toast.show();
        } else {
        	 final ToastWidget toast = new ToastWidget(ResourceUtils.getString(R.string.video_download_started_simple), "", 3000);
        	 toast.show();
        }
        }
}
