/*
 * Keeps a registry of video cache tasks keyed by the MD5 of their URL. It picks the kind of task
 * to build from a requested type, a detector's result or the cache folder already on disk: an MP4
 * task, an M3U8 task or an in-memory task. Callers go through createCacheTask, which reuses an
 * existing task for the same URL and binds the new owners to it; otherwise it creates, registers,
 * starts and readies a task, or starts type detection when the type is unknown and nothing is
 * cached. Cache folders are named "." plus the URL's MD5 under the media dir, which is how type
 * lookup, cache transfer and the cleaner's deletion check find them. The class is also the context
 * handed to each task, supplying the media dir, free space, downloaders and the host's in-use
 * check.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.wc.detect.IVideoTypeDetectTaskOwner;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetector;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetectorManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves both as the task manager exposed to players and as the context each created task uses;
 * createCacheTaskInternal points both back-references of a new task at this instance.
 */
public class WonderCacheManager implements IWonderCacheTaskMgr, IQQBrowserContext {
    private final static String TAG = "WonderCacheManager";
    /**
     * The MD5 key is the same string used as the cache folder name after the dot, so
     * checkWonderCacheTask can map a folder path back to a live task. Compound operations lock on
     * this map itself.
     */
    private Map<String, IWonderCacheTaskInter> async_CacheTaskList = new ConcurrentHashMap<String, IWonderCacheTaskInter>();    // 这里以url的MD5为key。
    /**
     * Overwritten on every getMediaDirPath call; clear only cleans when that call has run and
     * produced a non-empty path.
     */
    private String mVideoCacheDir = null;

    public WonderCacheManager() {
    }

    /** Makes sure the engine's shared cache manager exists before a player reads through it. */
    public static void init() {
        VideoManager.getInstance().getWonderCacheManager();
    }

    /**
     * Does nothing while disconnected; otherwise every registered task is reset with the current
     * Wi-Fi flag.
     */
    public void networkChanged() {
        LogUtils.d(TAG, "networkChanged");
        if (VideoNetworkStatus.getInstance().isNetworkConnected()) {
            boolean isWifi = VideoNetworkStatus.getInstance().isWifiMode();
            Map<String, IWonderCacheTaskInter> cashTask = null;
            synchronized (async_CacheTaskList) {
                // The copy is taken under the lock so resetState runs without holding it, and
                // tasks added or removed meanwhile do not disturb the loop.
                cashTask = new ConcurrentHashMap<String, IWonderCacheTaskInter>(async_CacheTaskList);
            }
            Set<String> keys = cashTask.keySet();
            Iterator<String> itKey = keys.iterator();
            while (itKey.hasNext()) {
                String cacheTaskUrl = itKey.next();
                try {
                    IWonderCacheTaskInter task = cashTask.get(cacheTaskUrl);
                    task.resetState(isWifi);
                } catch (Throwable e) {
                    LogUtils.e(TAG, e);
                }
            }
        }
    }

    private WonderCacheTaskBase createCacheTaskInternal(String url, String fileName, String cacheFilePath, int videoType, VideoTypeDetector detector) {
        WonderCacheTaskBase base = null;
        // Type -3 gives a 1 MB memory task, 0 an MP4 task, 1 an M3U8 task, -1 defers to the cache
        // folder on disk, and any other value a memory task; for example type 5 with no detector
        // bytes yields a memory task sized 4 * 1024 * 1024 = 4194304.
        if (videoType == -3) {
            base = createMemoryCacheTask(url, detector, 1 * 1024 * 1024);
        } else if (videoType == 0) {
            base = new Mp4WonderCacheTask(this, url, fileName, cacheFilePath);
        } else if (videoType == 1) {
            base = new M3U8WonderCacheTask(this, url, fileName, cacheFilePath);
            // Each M3U8 task gets this seek immediately after construction, before createCacheTask
            // starts it.
            base.seek(-1, 0L, 0);
        } else if (videoType == -1) {
            // With type -1, a folder holding .ts or .m3u8 files means M3U8, .seg files mean MP4,
            // and no cache means a 1 MB memory task.
            int videoCacheType = getVideoType(url);
            LogUtils.d(TAG, "videoCacheType:" + videoCacheType + ", url:" + url);
            if (videoCacheType == -1) {
                base = createMemoryCacheTask(url, detector, 1 * 1024 * 1024);
            } else if (videoCacheType == 0) {
                base = new Mp4WonderCacheTask(this, url, fileName, cacheFilePath);
            } else {
                base = new M3U8WonderCacheTask(this, url, fileName, cacheFilePath);
                base.seek(-1, 0L, 0);
            }
        } else {
            base = createMemoryCacheTask(url, detector, 4 * 1024 * 1024);
        }
        LogUtils.d(TAG, "Craete task:" + base +", for:" + url);
        base.mWonderCacheMgr = this;
        base.mQBContext = this;
        return base;
    }

    /**
     * When the detector already buffered bytes, the memory task is built from exactly those bytes,
     * sized to their length, and inherits a non-empty jump URL; otherwise it starts empty with
     * defaultSize.
     */
    private WonderCacheTaskBase createMemoryCacheTask(String url, VideoTypeDetector detector, int defaultSize) {
        WonderCacheTaskBase taskBase = null;
        byte[] tmpBuffer = getBufferFromDetetor(detector);
        if (tmpBuffer != null && tmpBuffer.length > 0) {
            taskBase = new MemoryWonderCacheTask(this, url, tmpBuffer, tmpBuffer.length);
            if (detector != null && !TextUtils.isEmpty(detector.getJumpUrl())) {
                taskBase.setJumpUrl(detector.getJumpUrl());
            }
        } else {
            taskBase = new MemoryWonderCacheTask(this, url, defaultSize);
        }
        return taskBase;
    }

    /**
     * Returns null when the detector or its buffer is null; an empty buffer gives a zero-length
     * array, which createMemoryCacheTask treats the same as null.
     */
    private byte[] getBufferFromDetetor(VideoTypeDetector detector) {
        ByteArrayOutputStream tmpBufferStream = null;
        if (detector != null && detector.getBuffer() != null) {
            tmpBufferStream = detector.getBuffer();
        }
        byte[] tmpBuffer = null;
        if (tmpBufferStream != null)
            tmpBuffer = tmpBufferStream.toByteArray();
        return tmpBuffer;
    }

    /**
     * Returns -1 for a missing, non-directory or empty folder. Files are scanned in listFiles
     * order and the first match wins: a .ts or .m3u8 file gives 1, a .seg file gives 0;
     * subdirectories and other files are skipped.
     */
    private int getVideoCacheType(File cacheDir) {
        int videoCacheType = -1;
        if (!cacheDir.exists() || !cacheDir.isDirectory())
            return videoCacheType;

        File[] filesInCache = cacheDir.listFiles();
        if (filesInCache == null || filesInCache.length == 0) {
            return videoCacheType;
        }
        for (File file : filesInCache) {
            if (file.isFile() && (file.getName().endsWith(".ts") || file.getName().endsWith(".m3u8"))) {
                videoCacheType = 1;
                break;
            } else if (file.isFile() && file.getName().endsWith(".seg")) {
                videoCacheType = 0;
                break;
            }
        }
        return videoCacheType;
    }

    /*
     * 在cachetask map中查找是否已经存在该URL的task，如果不存在，返回null.
     */
    public IWonderCacheTaskInter findWonderCacheTask(String url) {
        // Plain lookup; no owners are bound and no notifications fire.
        return findWonderCacheTaskWithAttachOwnder(url, null);
    }

    /**
     * Wraps a single owner in a list so the list-based lookup binds it; a null owner makes this a
     * plain lookup.
     */
    public IWonderCacheTaskInter findWonderCacheTaskWithAttachOwnder(String url, IWonderCacheTaskOwner owner) {
        ArrayList<IWonderCacheTaskOwner> detectOwners = null;
        if (owner != null) {
            detectOwners = new ArrayList<IWonderCacheTaskOwner>();
            detectOwners.add(owner);
        }
        return findWonderCacheTask(url, detectOwners);
    }

    /**
     * Returns null for a null URL or an unregistered one. When owners are supplied and a task
     * exists, they are bound and the task's ready and error-status notifications are fired again
     * after binding, all under the map lock.
     */
    public IWonderCacheTaskInter findWonderCacheTask(String url, ArrayList<IWonderCacheTaskOwner> detectOwners) {
        IWonderCacheTaskInter resultTask = null;
        if (url == null) return null;
        synchronized (async_CacheTaskList) {
            resultTask = async_CacheTaskList.get(Md5Utils.getMD5(url));
            if (detectOwners != null && detectOwners.size() > 0 && resultTask != null) {
                bindOwnerToTask(resultTask, detectOwners);
                ((WonderCacheTaskBase) resultTask).onCacheTaskReady();
                ((WonderCacheTaskBase) resultTask).notifyCacheErrorStatus();
            }
        }
        return resultTask;
    }

    /**
     * Replaces any task already stored under the same URL's MD5.
     */
    public void putCacheTask(String url, IWonderCacheTaskInter task) {
        LogUtils.d(TAG, "putCacheTask:" + url);
        synchronized (async_CacheTaskList) {
            async_CacheTaskList.put(Md5Utils.getMD5(url), task);
        }
    }

    /**
     * Copies an existing cache for the URL from srcMediaDir to destMediaDir, both using the "/." +
     * MD5 folder name. Nothing happens when the destination already holds a recognizable cache or
     * the source holds none; the format-specific static transferCache does the copy using
     * position.
     */
    public void transferCache(String url, String srcMediaDir, String destMediaDir, long position) {
        LogUtils.d(TAG, "transferCache" + url);
        File destCacheDirFile = new File(destMediaDir + "/." + Md5Utils.getMD5(url));
        int destVideoType = getVideoCacheType(destCacheDirFile);
        if (destVideoType != -1)
            return;
        File srcCacheDirFile = new File(srcMediaDir + "/." + Md5Utils.getMD5(url));
        int videoCacheType = getVideoCacheType(srcCacheDirFile);
        if (videoCacheType == -1)
            return;
        // If the destination folder cannot be created, the transfer is skipped with only a log
        // line.
        if (!destCacheDirFile.exists() && !destCacheDirFile.mkdirs()) {
            LogUtils.d(TAG, "create cachedir failed:" + destCacheDirFile.getAbsolutePath());
        } else {
            if (videoCacheType == 0) {
                LogUtils.d(TAG, "mp4 video cache is existed");
                Mp4WonderCacheTask.transferCache(srcCacheDirFile, destCacheDirFile, position);
            } else if (videoCacheType == 1) {
                LogUtils.d(TAG, "m3u8 video cache is existed");
                M3U8WonderCacheTask.transferCache(srcCacheDirFile, destCacheDirFile, position);
            }
        }
    }

    public void shutdown() {
        LogUtils.d(TAG, "shutdown");
    }

    /**
     * Classifies a URL by its cache folder under the current media dir: -1 none, 0 MP4 segments, 1
     * M3U8.
     */
    public int getVideoType(String url) {
        File mediaDirFile = new File(getMediaDirPath() + "/." + Md5Utils.getMD5(url));
        return getVideoCacheType(mediaDirFile);
    }

    /**
     * Returns false for a null task. The task itself decides whether it stops for this owner; only
     * when it reports stopped and has a URL is it dropped from the registry, so a later create for
     * that URL builds a new task.
     */
    @Override
    public boolean stopCacheTask(IWonderCacheTask task, IWonderCacheTaskOwner taskOwner) {
        boolean isStoped = false;
        if (task == null)
            return false;
        synchronized (async_CacheTaskList) {
            isStoped = ((IWonderCacheTaskInter) task).stop(taskOwner);
            String taskUrl = ((IWonderCacheTaskInter) task).getUrl();
            if (isStoped && taskUrl != null) {
                async_CacheTaskList.remove(Md5Utils.getMD5(taskUrl));
            }
        }
        return isStoped;
    }

    public IWonderCacheTaskInter createCacheTask(VideoTypeDetector detector) {
        // Builds from a finished detection, using the detector's own path (or the media dir when
        // empty) and every owner the detector manager holds for it; the detector is passed on so a
        // memory task can reuse its buffered bytes.
        String filePath = TextUtils.isEmpty(detector.getFilePath()) ? VideoManager.getInstance().getWonderCacheManager().getMediaDirPath() : detector.getFilePath();
        Map<String, String> reqHeaders = detector.getHeader();
        ArrayList<IWonderCacheTaskOwner> detectOwners = VideoTypeDetectorManager.getInstance().getTaskOwners(detector);
        return createCacheTask(detector.getVideoType(), detector.getUrl(), detector.getFileName(), filePath, reqHeaders, detectOwners, null, detector);
    }

    public IWonderCacheTaskInter createCacheTask(int type, String url, String fileName, String filePath, Map<String, String> reqHeader, ArrayList<IWonderCacheTaskOwner> detectOwners, Bundle data, VideoTypeDetector videoTypeDetector) {
        // Lookup and creation share one lock, so two callers with the same URL cannot both create
        // a task.
        synchronized (async_CacheTaskList) {
            WonderCacheTaskBase resultTask = (WonderCacheTaskBase) findWonderCacheTask(url, detectOwners);
            if (data != null) {
                // Tells the caller through the bundle whether this call created the task.
                data.putBoolean("isNewTask", resultTask == null ? true : false);
            }
            if (resultTask == null) {
                // 创建新的.
                WonderCacheTaskBase task = createCacheTaskInternal(url, fileName, filePath, type, videoTypeDetector);
                // The task is in the registry and has its owners, headers and detector before
                // start is called, and onCacheTaskReady comes last.
                putCacheTask(url, task);
                bindOwnerToTask(task, detectOwners);
                task.setHeader(reqHeader);
                task.setVideoTypeDetector(videoTypeDetector);
                task.start();
                task.onCacheTaskReady();
                resultTask = task;
            }
            return resultTask;
        }
    }

    /**
     * Adds every owner to the task and makes the highest-priority one master; on ties the earliest
     * in the list wins, e.g. priorities [2, 5, 5] pick the first 5. An empty list sets a null
     * master; the list must not be null.
     */
    private void bindOwnerToTask(IWonderCacheTaskInter mainTask, ArrayList<IWonderCacheTaskOwner> detectOwners) {
        // 优先级最高的owner当作master.
        IWonderCacheTaskOwner masterOwner = null;
        for (IWonderCacheTaskOwner owner : detectOwners) {
            if (masterOwner == null) {
                masterOwner = owner;
            } else {
                if (owner.getPriority() > masterOwner.getPriority()) {
                    masterOwner = owner;
                }
            }
            mainTask.addOwner(owner);
        }
        mainTask.setAsMaster(masterOwner);
    }

    /**
     * Entry point for players; an empty filePath falls back to the media dir. A known type goes
     * straight to the shared create path. For type -1 an existing task is reused, except that a
     * priority-0 owner gets error -21056 and null while that task's type is still -1; with no
     * task, reqCreateCacheTask decides from disk or starts detection.
     */
    public IWonderCacheTask createCacheTask(int videoType, String videoUrl, String fileName, String filePath, Map<String, String> reqHeader, IWonderCacheTaskOwner owner, Bundle data) {
        WonderCacheTaskBase resultTask = null;
        String filePath2 = filePath;
        if (TextUtils.isEmpty(filePath2)) {
            filePath2 = VideoManager.getInstance().getWonderCacheManager().getMediaDirPath();
        }
        ArrayList<IWonderCacheTaskOwner> detectOwners = new ArrayList<IWonderCacheTaskOwner>();
        detectOwners.add(owner);
        if (videoType == -1) {
            resultTask = (WonderCacheTaskBase) this.findWonderCacheTask(videoUrl, detectOwners);
            if (data != null) {
                data.putBoolean("isNewTask", resultTask == null ? true : false);
            }
            if (resultTask != null && resultTask.getVideoType() == -1 && owner.getPriority() == 0) {// 优先级为0的owner不接管类型未知的已有任务
                owner.onCacheError(null, -21056, null);
                return null;
            } else if (resultTask == null) {
                return reqCreateCacheTask(videoUrl, fileName, filePath2, reqHeader, owner, data);
            } else {
                return resultTask;
            }
        } else {
            return this.createCacheTask(videoType, videoUrl, fileName, filePath2, reqHeader, detectOwners, data, null);
        }
    }

    /**
     * If a cache folder already shows the format, a task of that type is created at once.
     * Otherwise this call returns null and starts type detection with an owner wrapper of own type
     * 3 that hands back this owner.
     */
    public IWonderCacheTask reqCreateCacheTask(String videoUrl, String fileName, String filePath, Map<String, String> reqHeader, IWonderCacheTaskOwner owner, Bundle data) {
        IWonderCacheTaskInter resultTask;
        int videoCacheType = getVideoType(videoUrl);
        LogUtils.d(TAG, "videoCacheType:" + videoCacheType + ", url:" + videoUrl);
        if (videoCacheType != -1) {
            // 如果该类型已经被下载过, 认为可以缓存, 放进去继续下载
            ArrayList<IWonderCacheTaskOwner> detectOwners = new ArrayList<IWonderCacheTaskOwner>();
            if (owner != null) {
                detectOwners.add(owner);
            }
            resultTask = this.createCacheTask(videoCacheType, videoUrl, fileName, filePath, reqHeader, detectOwners, data, null);
        } else { //第一次没有缓存下载过, 先要探测
            resultTask = null;
            IVideoTypeDetectTaskOwner vttOwner = new IVideoTypeDetectTaskOwner() {

                @Override
                public IWonderCacheTaskOwner getTaskOwner() {
                    return owner;
                }

                @Override
                public void onCacheStatusInfo(int errorCode, String errorInfo, Bundle status) {

                }

                @Override
                public void onDetectTypeError(int errorCode, String detailInfo) {
                    // Detection failures reach the player as cache errors with a null task.
                    owner.onCacheError(null, errorCode, detailInfo);
                }

                @Override
                public int getOwnType() {
                    return 3;
                }
            };
            VideoTypeDetectorManager.getInstance().startDetectVideoType(videoUrl, vttOwner, reqHeader, fileName, filePath);
        }
        return resultTask;
    }

    /**
     * Takes the text after the last "." in the path as the MD5 key, e.g. "/cache/.abc123" gives
     * "abc123". A path with no dot or ending in a dot counts as unused.
     */
    private boolean checkWonderCacheTask(String dirPath) {
        // 寻址缓存任务表, 看这个目录下的缓存文件是否被某个缓存任务使用.
        boolean isInTask = false;
        int dirhashPos = dirPath.lastIndexOf(".");
        if (dirhashPos < 0 || dirhashPos >= dirPath.length() - 1)
            return isInTask;
        String md5Code = dirPath.substring(dirhashPos + 1);
        synchronized (async_CacheTaskList) {
            IWonderCacheTaskInter task = async_CacheTaskList.get(md5Code);
            if (task != null) {
                isInTask = true;
            }
        }
        return isInTask;
    }

    /**
     * Cleans the whole current media dir with the flag true, whereas clear passes false.
     */
    public void userDeleteCacheFile() {
        LogUtils.d(TAG, "userDeleteCacheFile");
        WonderCahceCleaner cahceCleaner = new WonderCahceCleaner();
        cahceCleaner.startClean(getMediaDirPath(), true);
    }

    // 是否需要删除, 影响因素有. 1. checkWonderCacheTask的结果, 2 isCacheUsing的结果, 3 是否处于下载器模式.
    public boolean isNeedDelete(File cacheFolderFile) {
        // 首先在任务列表中查找,是否存这个文件夹, 存在就不能删除.
        boolean ret = false;
        // Only hidden, dot-named directories are candidates. A folder is kept when its MD5 maps to
        // a live task, when config.dat names a URL the host still uses, or when config.dat marks
        // downloader mode with 1. A folder without a readable config.dat is deletable.
        if (cacheFolderFile == null || !cacheFolderFile.isDirectory()
                || (!cacheFolderFile.getName().startsWith("."))) {
            return false;
        }
        if (checkWonderCacheTask(cacheFolderFile.getPath())) {
            ret = false;
            LogUtils.d(TAG, "isNeedDelete checkWonderCacheTask = true");
        } else {
            ret = true;
            if (cacheFolderFile.isDirectory()) {
                String configFilePath = cacheFolderFile.getPath()
                        + "/config.dat";
                File mConfigFileForCheck = new File(configFilePath);
                if (mConfigFileForCheck != null && mConfigFileForCheck.exists()) {
                    WonderCacheTaskConfig cacheConfig = new WonderCacheTaskConfig();
                    if (cacheConfig.readConfigFile(new File(configFilePath))) {
                        ret = !isCacheUsing(cacheConfig.mUrl);
                        LogUtils.d(TAG, "isNeedDelete configFilePath = " + configFilePath
                                + "  isCacheUsing = " + !ret);
                        if (ret) {
                            int flagInDownloaderModel = cacheConfig.mInDownloaderModel;
                            LogUtils.d(TAG, "isNeedDelete flagInDownloaderModel = "
                                    + flagInDownloaderModel);
                            if (flagInDownloaderModel == 1) {
                                ret = false;
                            }
                        }
                    }
                }
            }

            LogUtils.d(TAG, "DIR:" + cacheFolderFile + ", isNeedDelete ret = " + ret);
        }
        return ret;
    }

    /**
     * Uses mVideoCacheDir as last set by getMediaDirPath rather than asking the host again.
     */
    public void clear() {
        LogUtils.d(TAG, "clear");
        WonderCahceCleaner cahceCleaner = new WonderCahceCleaner();
        if (!TextUtils.isEmpty(mVideoCacheDir)) {
            cahceCleaner.startClean(mVideoCacheDir, false);
        }
    }

    public void clearDir(File destDirFile) {
        LogUtils.d(TAG, "clear");
        WonderCahceCleaner cahceCleaner = new WonderCahceCleaner();
        // Cleans exactly the given folder, whatever the media dir is.
        cahceCleaner.cleanDir(destDirFile);
    }

    /**
     * 获取m3u8文件上报播放器所用到的片段缓存文件夹名
     */
    public String getM3u8SubDir(String m3u8FilePath) {
        String dirFolder = null;
        if (!TextUtils.isEmpty(m3u8FilePath) && m3u8FilePath.toLowerCase().endsWith(".m3u8")) {
            FileInputStream in = null;
            try {
                File f = new File(m3u8FilePath);
                // 判断文件是否存在
                if (f.exists() && f.isFile()) {
                    in = new FileInputStream(f);
                    // 根据字节流创建对应的字符流对象
                    BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String lineTxt = br.readLine();
                    if (lineTxt != null && lineTxt.startsWith("#EXTM3U")) {
                        boolean foundDir = false;
                        while (lineTxt != null) {
                            System.out.println(lineTxt);
                            if (lineTxt.startsWith("file:///")
                                    || lineTxt.startsWith("/")) {
                                foundDir = true;
                                if (lineTxt.startsWith("file:///")) {
                                    lineTxt = lineTxt.substring(7);
                                }
                                break;
                            }
                            lineTxt = br.readLine();
                        }
                        br.close();
                        in.close();
                        if (foundDir) {
                            int lastSlashIndex = lineTxt.lastIndexOf("/");
                            // A slash only at index 0, as in "/a.ts", yields no folder.
                            if (lastSlashIndex > 0) {
                                dirFolder = lineTxt.substring(0, lastSlashIndex);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
                LogUtils.d(TAG, "deleteCache() delete folder exception");
            } finally {
                FileUtils.closeQuietly(in);
            }
        }

        return dirFolder;
    }

    /**
     * 获取真实的缓存文件大小, m3u8文件从其缓存文件夹的配置中读取
     */
    public long getRealFileSize(String filePath) {
        // -1 means unknown. Non-m3u8 paths report their file length; for m3u8 the size is
        // mContentLength from config.dat in the segment folder found by getM3u8SubDir.
        LogUtils.d(TAG, "getRealFileSize() filePath=" + filePath);
        long fileSize = -1;
        if (TextUtils.isEmpty(filePath)) {
            return fileSize;
        }
        // 如果是一个视频文件, 能直接获取文件大小
        if (!filePath.toLowerCase().endsWith(".m3u8")) {
            File videoFile = new File(filePath);
            if (videoFile != null && videoFile.exists()) {
                // 视频文件的大小
                fileSize = videoFile.length();
                LogUtils.d(TAG, "fileSize=" + fileSize);
            }
        } else {
            String cacheFolder = this.getM3u8SubDir(filePath);
            if (!TextUtils.isEmpty(cacheFolder)) {
                // 如果是个m3u8缓存的文件
                String configPath = cacheFolder + "/config.dat";
                File configFile = new File(configPath);
                WonderCacheTaskConfig config = new WonderCacheTaskConfig();
                boolean readFlag = config.readConfigFile(configFile);
                if (readFlag) {
                    // 缓存文件中有记录
                    fileSize = config.mContentLength;
                }
            }
        }
        return fileSize;
    }

    /**
     * 如果有对应的缓存文件夹, 删除
     */
    public void deleteCache(String filePath) {
        // Only removes the segment folder referenced by an m3u8 playlist; the file at filePath is
        // left in place, and paths that yield no folder do nothing.
        LogUtils.d(TAG, "deleteCache() filePath=" + filePath);
        String sub = this.getM3u8SubDir(filePath);
        if (!TextUtils.isEmpty(sub)) {
            // 如果对应的缓存文件夹存在, 删除缓存文件夹
            File delFile = new File(sub);
            if (delFile.exists() && delFile.isDirectory()) {
                try {
                    LogUtils.d(TAG, "deleteCache() start to delete folder");
                    FileUtils.deleteQuietly(delFile);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            }
        }
    }

    @Override
    public String getMediaDirPath() {
        // Asks the host on every call and stores the answer in mVideoCacheDir. A missing folder is
        // created, yet the path is returned even when creation fails, and it may be null or empty
        // if the host gives none.
        mVideoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
        if (!TextUtils.isEmpty(mVideoCacheDir)) {
            File videoCacheDirFile = new File(mVideoCacheDir);
            if (!videoCacheDirFile.exists()) {
                if (!videoCacheDirFile.mkdirs()) {
                    LogUtils.d(TAG, "root cachedir cannt be created dir: " + mVideoCacheDir);
                }
            }
        }
        return mVideoCacheDir;
    }

    @Override
    public long getDownloadSdcardFreeSpace(String path) {
        // Returns 0 for an empty path or when the lookup throws.
        long resultSdCardSpace = 0;
        try {
            if (!TextUtils.isEmpty(path)) {
                resultSdCardSpace = FileUtils.getSdcardFreeSpace(path);
            }
        } catch (Exception e) {

        }
        return resultSdCardSpace;
    }

    @Override
    public IHttpDownloader createDownloader(String url, String refer, long offset, long asize) {
        return new VideoCacheHttpDownloader(url, refer, offset, asize);
    }

    @Override
    public boolean isCacheUsing(String mUrl) {
        // isNeedDelete relies on this host check to keep the folders of URLs still in use.
        return VideoManager.getInstance().getVideoHost().isCacheUsing(mUrl);
    }

    public long getDownloadSdcardFreeSpace() {
        // The media dir is resolved, and created if missing, before its free space is queried.
        return getDownloadSdcardFreeSpace(this.getMediaDirPath());
    }
}
