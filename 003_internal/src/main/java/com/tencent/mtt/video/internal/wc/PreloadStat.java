/*
 * Owns one preload job: start() asks the detector manager to detect the video type, and the stat
 * then acts as owner of the cache task for the url. Progress callbacks decide when enough has been
 * preloaded, and completion or most errors end the job. Every stop is posted to VideoAsyncExecutor
 * and ends in PreloadManager.stopPreloadVideo, which removes this stat and stops its detector and
 * task. The getters read through the detector while it is alive.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.wc.detect.IVideoTypeDetectTaskOwner;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetector;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetectorManager;

import java.util.Map;

public class PreloadStat implements IVideoTypeDetectTaskOwner,IWonderCacheTaskOwnerInter {
    private static final String TAG = "PreloadStat";
    /**
     * Set when the object is constructed, which PreloadManager does just before starting it.
     */
    public long preloadTime = System.currentTimeMillis();
    public long preloadSize;
    public int viodeType;
    public String url;
    /**
     * Null before start() and after stop(); the getters then fall back to false, null or -1.
     */
    public VideoTypeDetector mVideoTypeDetector;

    public synchronized void setUrl(String url){
        this.url = url;
    }

    public synchronized String getUrl(){
        return url;
    }

    public synchronized void setPreloadSize(long size){
        preloadSize = size;
    }

    public synchronized long getPreloadSize(){
        return preloadSize;
    }

    public synchronized long getPreloadTime(){
        return preloadTime;
    }

    public synchronized boolean isFlvLiving(){
        if(null != mVideoTypeDetector) {
            return mVideoTypeDetector.isFlvLiving();
        }else{
            return false;
        }
    }

    public synchronized String getJumpUrl(){
        if(null != mVideoTypeDetector) {
            return mVideoTypeDetector.getJumpUrl();
        }
        return null;
    }

    public synchronized int getVideoType() {
        if(null != mVideoTypeDetector) {
            return mVideoTypeDetector.getVideoType();
        }
        return -1;
    }

    /**
     * The detector is handed back to its manager with this stat as the owner releasing it.
     */
    public synchronized void stop() {
        if(null != mVideoTypeDetector) {
            VideoTypeDetectorManager.getInstance().reqDestroyVideoTypeDetector(mVideoTypeDetector, this);
            mVideoTypeDetector = null;
        }
    }

    @Override
    public void onDetectTypeError(int errCode, String errMsg) {
        // No cache task exists yet when detection fails, so the stop passes null.
        stopPreloadVideo(null);
    }

    @Override
    public IWonderCacheTaskOwner getTaskOwner() {
        return this;
    }

    @Override
    public void onDataReceived(int length) {

    }

    @Override
    public void onCacheProgress(final IWonderCacheTask task, int percent, long downloadedSize, int statusCode) {
        LogUtils.d(TAG, "preloadVideo onCacheProgress, download size=" + downloadedSize + ", percent=" + percent);


        // Stores the task's own downloaded size, not the downloadedSize argument; after the type-1
        // stop the method returns at once.
        setPreloadSize(task.getDownloadedSize());
        // 判断是否要主动取消任务
        if (((IWonderCacheTaskInter)task).getVideoType() == 1 && downloadedSize > 1024 * 1024) {
            // 类型1的文件，下到1M直接停止
            stopPreloadVideo(task);
            return;
        } else {
            // Type-0 limit: 1 MB up to 80 MB, 1.5 percent between 80 and 320 MB (200 MB gives 3
            // MB), and 5 MB above. Other types are not limited here.
            if (((IWonderCacheTaskInter)task).getVideoType() == 0) {
                long positionStep = 1024 * 1024;

                // 根据视频文件大小调整预缓存大小
                long contentLength = task.getContentLength();
                if (contentLength > 320 * 1024 * 1024) {
                    positionStep = 5 * 1024 * 1024;
                } else if (contentLength > 80 * 1024 * 1024) {
                    positionStep = (contentLength * 15) / 1000;
                }

                if (downloadedSize >= positionStep) {
                    stopPreloadVideo(task);
                }
            }
        }

    }

    /**
     * The stop runs later on VideoAsyncExecutor, not inside the cache callback that asked for it.
     */
    public void stopPreloadVideo(final IWonderCacheTask task) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

            @Override
            public void run() {
                PreloadManager.getInstance().stopPreloadVideo(task, PreloadStat.this);
            }
        });
    }

    @Override
    public void onWonderCacheTaskCreated(IWonderCacheTask cacheTask) {

    }

    @Override
    public void onCacheCompletion(final IWonderCacheTask task, long loadedBytes, long totalBytes,
            boolean megered) {
        LogUtils.d(TAG, "preload onCacheCompletion");
        stopPreloadVideo(task);
    }

    @Override
    public void onCacheInfo(IWonderCacheTask task) {
        LogUtils.d(TAG, "preload onCacheInfo");
    }

    @Override
    public void onCacheError(final IWonderCacheTask task, int errCode, String errMsg) {
        LogUtils.d(TAG, "preload onCacheError errorCode = " + errCode);
        // Every error except -21051 ends the preload; with -21051 the stat stays registered.
        if (errCode != -21051) {
            LogUtils.d(TAG, "preloadVideo done");
            stopPreloadVideo(task);
        }
    }

    @Override
    public void onCacheStatusInfo(int infoCode, String msg, Bundle extraInfo) {

    }

    public void start(String url, Map<String, String> header) {
        mVideoTypeDetector = VideoTypeDetectorManager.getInstance().startDetectVideoType(url, this, header, null, null);
    }

    @Override
    public int getOwnType() {
        return 1;
    }

    /**
     * originalUrl is ignored; the detector's jump url is returned, or null once stopped.
     */
    @Override
    public String getJumpUrl(String originalUrl) {
        return getJumpUrl();
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean supportParallelDownload() {
        return false;
    }

    @Override
    public boolean canMemoryCache() {
        return false;
    }
}
