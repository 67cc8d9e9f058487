/*
 * Process-wide singleton that keeps one PreloadStat per URL being preloaded. preloadVideo starts a
 * job only for a non-null url when the map is not over its limit, at least 20 MB is free, no cache
 * task exists for the url, no stat is registered and the video type is neither 0 nor 1. It then
 * registers a new PreloadStat and starts it. Stopping removes the stat, releases its detector and
 * asks the cache manager to stop the task.
 */
package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreloadManager {
    private static PreloadManager sInstance = null;
    /**
     * Besides being concurrent, every access also synchronizes on the map itself, so the
     * lookup-then-insert in preloadVideo is atomic.
     */
    private Map<String,PreloadStat> preloadVideoStat = new ConcurrentHashMap<String,PreloadStat>();
    private String TAG = "PreloadManager";

    public static synchronized PreloadManager getInstance(){
        if(sInstance == null){
            sInstance = new PreloadManager();
        }
        return sInstance;
    }

    public PreloadStat preloadVideo(String url, Map<String, String> mHeaders) {
        LogUtils.d(TAG,"preloadVideo url = "+url);
        if (url == null) {
            return null;
        }

        // Checked outside the lock and only rejects above 20, so a map holding 20 entries still
        // admits a 21st.
        if (getPreloadSize() > 20) {
            return null;
        }

        long freeSize = VideoManager.getInstance().getWonderCacheManager()
                .getDownloadSdcardFreeSpace();
        // 20971520 bytes is 20 × 1024 × 1024, 20 MB.
        if (freeSize < 20971520L) {
            LogUtils.d(TAG,"preloadVideo no free space!");
            return null;
        }

        IWonderCacheTaskInter cacheTask = VideoManager.getInstance().getWonderCacheManager()
                .findWonderCacheTask(url);
        if (cacheTask != null) {
            LogUtils.d(TAG,"preloadVideo cacheTask exist");
            return null;
        } else {
            // The lock spans lookup to insert so two callers with the same url cannot both create
            // a stat; it is registered before start() so callbacks from the detector already find
            // it.
            synchronized (preloadVideoStat) {
                PreloadStat stat = getPreloadStat(url);
                if (stat != null) {
                    LogUtils.d(TAG,"preloadVideo2 cacheTask exist");
                    return null;
                }

                int videoType = VideoManager.getInstance().getWonderCacheManager().getVideoType(url);
                // Types 0 and 1 are treated as an existing cache directory, as the log states, and
                // no preload starts.
                if (videoType == 0 || videoType == 1) {
                    LogUtils.d(TAG,
                            "PreloadVideo cache dir existed, don't start preload task");
                    return null;
                }

                stat = new PreloadStat();
                stat.setUrl(url);
                addPreloadUrl(url, stat);
                stat.start(url, mHeaders);
                return stat;
            }
        }

    }

    /**
     * Stops the stat's detector and then removes it, both under the map lock.
     */
    private void cleanPreloadStat(String url) {
        synchronized (preloadVideoStat) {
            PreloadStat stat = getPreloadStat(url);
            if (stat != null) {
                stat.stop();
                removePreloadUrl(url);
            }
        }
    }

    private PreloadStat removePreloadUrl(String url) {
        synchronized (preloadVideoStat) {
            return preloadVideoStat.remove(url);
        }
    }

    private void addPreloadUrl(String url, PreloadStat videoInfo) {
        synchronized (preloadVideoStat) {
            preloadVideoStat.put(url, videoInfo);
        }
    }

    public PreloadStat getPreloadStat(String url) {
        synchronized (preloadVideoStat) {
            return preloadVideoStat.get(url);
        }
    }

    private int getPreloadSize() {
        synchronized (preloadVideoStat) {
            return preloadVideoStat.size();
        }
    }

    /**
     * Without a registered stat nothing is stopped, even when a cache task for the url exists.
     */
    public void stopPreloadVideo(String url) {
        if (url != null) {
            PreloadStat stat = getPreloadStat(url);
            IWonderCacheTaskInter cacheTask = VideoManager.getInstance().getWonderCacheManager()
                    .findWonderCacheTask(url);
            stopPreloadVideo(cacheTask, stat);
        }
    }

    /**
     * Returns true only when a stat existed; a null task is passed on to stopCacheTask as it is.
     */
    boolean stopPreloadVideo(IWonderCacheTask task, PreloadStat stat) {
        if (stat != null) {
            LogUtils.d(TAG,"preloadVideo stopPreloadVideo url:" + stat.getUrl());
            cleanPreloadStat(stat.getUrl());
            VideoManager.getInstance().getWonderCacheManager().stopCacheTask(task, stat);
            return true;
        } else {
            return false;
        }
    }
}
