/*
 * Defines the shared part of a video cache task: it keeps the source URL, a per-URL cache folder,
 * a list of listening owners with one highest-priority master, and a task state. The constructor
 * picks the cache folders and decides whether file caching is used, based on free space. Owners
 * join through addOwner or setAsMaster and leave through stop(owner), which stops the task once
 * none remain. Info, error, completion and progress events go to a copy of the owner list taken
 * under the lock, so those callbacks run without holding it. Subclasses supply the downloaded size
 * and isDownloading, which the speed, progress and config methods rely on.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * In this class the owners list and master are changed only while holding the object's lock, and
 * the downloader type is recomputed after each owner change.
 */
public abstract class WonderCacheTaskBase implements IWonderCacheTaskInter, IDownloaderTypeHolder {
    protected static final String DL_FILE_SUFFgIX = ".qbdltmp";
    protected static final String CONFIG_FILE_NAME = "config.dat";  //配置文件
    protected final String url;
    protected String jumpUrl;
    /**
     * A value of -1 means the length is not known yet. When owners remain after a stop and the
     * task is complete, this value is sent as both byte counts.
     */
    protected long contentLength = -1;
    protected String mFileName; //最终视频文件名
    protected String mVideoCacheDir;  //最终视频文件存放文件夹
    protected String mCachePath; //缓存文件和配置文件存放文件夹
    protected File cacheDir; //文件夹
    protected int mNumOfSegments;   //视频的总段数
    protected int mDownloadedSegments;  //已经下载了的段数
    protected long lastCheckBufferSizeTime;
    protected boolean mSupportResume;
    /**
     * addOwner keeps this free of duplicates and nulls. Its order decides ties in selectMaster.
     */
    protected List<IWonderCacheTaskOwner> owners = new LinkedList<IWonderCacheTaskOwner>();
    /**
     * Replaced in setAsMaster only by an owner of equal or higher priority, and chosen again in
     * stop when the master leaves.
     */
    protected IWonderCacheTaskOwner master; //master的优先级最高
    protected int mInDownloaderModel = 0; //当前视频的下载器模式
    protected long mStartTime;
    protected long mCostTime = 0;
    private long mConnectTime;  //连接时间戳，用于计算下载平均速度
    private long mCompletionTime;   //视频下载完成时间戳，用于计算下载平均速度

    /**
     * When false, start succeeds only if the master can cache in memory, and each owner added
     * through addOwner is sent error -21051.
     */
    protected boolean mUserFileCache = true;
    private IWonderCacheTaskInter.TaskState mState;
    /**
     * Speed-sampling state used by updateCurrentSpeed; a speed of -1 means there is no valid
     * sample.
     */
    private long mLastCalSpeedTime = 0;
    private int mCurrentSpeed = -1;
    private int mAverageSpeed = -1;
    private long mLastDownloadedSize = 0;

    protected long mLastestConnectTime = -1;
    protected Map<String, String> mRequestHeader = new HashMap<String, String>();
    protected IQQBrowserContext mQBContext = null;
    protected IWonderCacheTaskMgr mWonderCacheMgr = null;
    protected static final String TAG = "WonderCacheTaskBase";
    protected int httpStatus;
    protected long minBuffer = -1;
    protected long maxBuffer = -1;
    protected VideoTypeDetector mVideoTypeDetector;
    protected boolean mStoppedByCheckBuffer = false;
    protected String mReferer = "";
    protected String mCookie = "";
    /**
     * When true, setHeader keeps the stored mReferer and mCookie instead of the incoming header
     * values.
     */
    protected boolean mIsRefererExists = false;
    private int mErrorCode = 0;
    private String mErrorMsg;
    private Bundle mExtraData;

    /**
     * Tasks start in State_Pause with resume support. This form sets no cache paths, and
     * mUserFileCache keeps its default of true.
     */
    public WonderCacheTaskBase(IQQBrowserContext qBContext, String url) {
        mQBContext = qBContext;
        this.url = url;
        mSupportResume = true;
        mState = IWonderCacheTaskInter.TaskState.State_Pause;
    }

    public WonderCacheTaskBase(IQQBrowserContext qBContext, String url,
                               String fileName, String filePath) {
        this(qBContext, url);

        this.mFileName = fileName;
        this.mVideoCacheDir = filePath;
        // Each URL gets its own dot-prefixed folder; for example, filePath "/sdcard/video" gives
        // "/sdcard/video/." followed by the MD5 of the URL.
        this.mCachePath = mVideoCacheDir + "/." + Md5Utils.getMD5(url);
        cacheDir = new File(mCachePath);
        // Baseline for updateCostTime; start resets it again.
        mStartTime = System.currentTimeMillis();

        // The result of mkdirs is not checked here. The later cacheDir.mkdirs also creates any
        // missing parents.
        if (!TextUtils.isEmpty(mVideoCacheDir)) {
            File mVideoCacheDirFile = new File(mVideoCacheDir);
            if (!mVideoCacheDirFile.exists()) {
                LogUtils.d(TAG, "root cachedir not exists:" + mVideoCacheDir);
                mVideoCacheDirFile.mkdirs();
            }
        }

        // File caching needs more than 100 MB free. If the cache folder cannot be created, the
        // task starts in State_Failed and file caching is turned off.
        mUserFileCache = canUseSdcardFreeSpace();
        // Because of short-circuiting, mkdirs runs only when file caching is allowed and the
        // folder is missing. With too little space, file caching is off but the state stays
        // State_Pause.
        if (mUserFileCache && !cacheDir.exists() && !cacheDir.mkdirs()) {
            LogUtils.d(TAG, "create cachedir failed:" + cacheDir);
            mState = IWonderCacheTaskInter.TaskState.State_Failed;
            mUserFileCache = false;
        } else {
            LogUtils.d(TAG, "mUserFileCache:" + mUserFileCache + ", cachedir:" + mCachePath);
        }
    }

    //true : 表示可以继续下载, false: 本次不能继续下载,需要在合适的时机手动调用start
    protected synchronized boolean checkResumeBuffer() {
        return true;
    }

    @Override
    public synchronized void addOwner(IWonderCacheTaskOwner callback) {
        if (!owners.contains(callback) && callback != null) {
            owners.add(callback);
        }

        // getDownloaderType depends on whether any owner has priority 0, so adding an owner can
        // change it.
        if (mHttpDownloader != null) {
            mHttpDownloader.updateDownloadType();
        }

        int percent = getProgress();
        long downloadedSize = getDownloadedSize();
        int bufferPercent = getBufferedPercent();
        callback.onCacheProgress(this, percent, downloadedSize, bufferPercent);
        if (callback.getPriority() == 0) {
            checkResumeBuffer();
        }

        // 不使用 sdcard cache
        if (!isUseFileCache()) {
            callback.onCacheError(this, -21051, "");
        }
    }

    @Override
    public void setVideoRate(int curQuality, int cacheQuality1, int cacheQuality2) {
    }

    public void setFinalCacheDir(String cachedir) {
        mVideoCacheDir = cachedir;
    }

    public void setFinalCacheFile(String filename) {
        mFileName = filename;
    }

    @Override
    public boolean start() {
        boolean ret = true;
        setState(IWonderCacheTaskInter.TaskState.State_Downloading);
        mStartTime = System.currentTimeMillis();
        if (!isUseFileCache()) {
            if (master == null) {
                setState(IWonderCacheTaskInter.TaskState.State_Failed);
                ret = false;
            } else {
                if (!master.canMemoryCache()) {
                    setState(IWonderCacheTaskInter.TaskState.State_Failed);
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Adds the time spent so far to mCostTime before taking the snapshot, so the saved config.dat
     * in mCachePath includes it. Returns false when file caching is off.
     */
    protected boolean writeConfigFile() {
        if (!isUseFileCache()) {
            return false;
        }

        //更新costtime
        updateCostTime();

        WonderCacheTaskConfig config = getConfig();
        LogUtils.d(TAG, "writeConfigFile costTime =" + mCostTime / 1000 + "s");
        File configFile = new File(mCachePath, CONFIG_FILE_NAME);
        return config.writeConfigFile(configFile);
    }

    /**
     * getDownloadedSize comes from the subclass, so the snapshot reflects its current count.
     */
    protected WonderCacheTaskConfig getConfig() {
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();
        config.mUrl = url;
        config.mContentLength = contentLength;
        config.mNumOfSegments = mNumOfSegments;
        config.mInDownloaderModel = mInDownloaderModel;
        config.mDownloadedSize = getDownloadedSize();
        config.mDownloadedSegments = mDownloadedSegments;
        config.mCostTime = mCostTime;
        config.mReferer = mReferer;
        config.mCookie = mCookie;
        return config;
    }

    @Override
    public synchronized void setAsMaster(IWonderCacheTaskOwner callback) {
        if (callback != null && master != callback
                && (master == null || master.getPriority() <= callback.getPriority())) {
            master = callback;
            if (!owners.contains(callback)) {
                addOwner(callback);
            }
            adjustDownloader();
        }
    }

    protected void adjustDownloader() {
        //nothing
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public final int getHttpStatus() {
        return httpStatus;
    }

    public final void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    @Override
    public long getReadPos() {
        return -1;
    }

    @Override
    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public final boolean isSupportResume() {
        return mSupportResume;
    }

    @Override
    public int updateCurrentSpeed() {
        long now = System.currentTimeMillis();
        long dur = now - mLastCalSpeedTime;
        if (dur >= 500) {
            long downloadedSize = getDownloadedSize();
            if (mLastCalSpeedTime == 0 || !isDownloading()) {
                mCurrentSpeed = -1;
            } else {
                long size = downloadedSize - mLastDownloadedSize;
                mCurrentSpeed = (int) (size * 1000 / dur);
                if (mCurrentSpeed <= 0 && size > 0) {
                    mCurrentSpeed = (int) size;
                }
            }
            // The baseline moves forward even when the speed is -1, so the next sample measures
            // from this point.
            mLastCalSpeedTime = now;
            mLastDownloadedSize = downloadedSize;
        }
        return mCurrentSpeed;
    }

    public int getProgress() {
        return 0;
    }

    @Override
    public long getCostTime() {
        return mCostTime;
    }

    /**
     * Adds the wall-clock time since mStartTime unless the state is State_Pause.
     * State_Pause_NETWORKCHANGED still counts. For example, mStartTime 10000 and now 13000 add
     * 3000 and move the baseline to 13000.
     */
    public void updateCostTime() {
        if (mState != IWonderCacheTaskInter.TaskState.State_Pause) {
            mCostTime += System.currentTimeMillis() - mStartTime;
            mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 取最近一次连接的时间
     */
    @Override
    public long getLastestConnectTime() {
        return mLastestConnectTime;
    }

    @Override
    public String getCurrentIV() {
        return "";
    }

    @Override
    public IWonderCacheTaskInter.TaskState getState() {
        return mState;
    }

    /**
     * Once the state is State_Pause_NETWORKCHANGED, every setState call is ignored, including
     * completion and failure. Only resume(true) leaves that state.
     */
    protected synchronized void setState(IWonderCacheTaskInter.TaskState state) {
        LogUtils.d(TAG, "setState:" + state + ", oldState:" + mState);
        if (mState != IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED) {
            mState = state;
        }
    }

    @Override
    public synchronized void pause(boolean stoppedByNetworkChanged) {
        LogUtils.d(TAG, "pause:" + stoppedByNetworkChanged + ", oldState:" + mState);
        if (mState == IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED) {
            return;
        }
        if (stoppedByNetworkChanged) {
            mState = IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED;
        } else {
            mState = IWonderCacheTaskInter.TaskState.State_Pause;
        }
    }

    @Override
    public synchronized void resume(boolean isForce) {
        if (mState == IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED) {
            if (isForce) {
                mState = IWonderCacheTaskInter.TaskState.State_Downloading;
            }
        } else {
            mState = IWonderCacheTaskInter.TaskState.State_Downloading;
        }
    }

    @Override
    public final boolean isUseFileCache() {
        return mUserFileCache;
    }

    /**
     * Returns true only when switching from true to false. For example, true to false returns
     * true, false to true returns false, and an unchanged value returns false.
     */
    public final boolean setUserFileCache(boolean userFileCahce) {
        boolean error = false;
        if (mUserFileCache == userFileCahce) {
            error = false;
        } else {
            if (!userFileCahce) {
                error = true;
            }
            mUserFileCache = userFileCahce;
        }
        return error;
    }

    @Override
    public final long seekForPic(int segNum, long relativeSize, int whence) {
        throw new UnsupportedOperationException("unimplement now");
    }

    @Override
    public final int fillBufferForPic(byte[] p_buf, int fillLen) {
        throw new UnsupportedOperationException("unimplement now");
    }

    @Override
    public final boolean stop(IWonderCacheTaskOwner callback) {
        LogUtils.d(TAG, "stop:" + callback);
        synchronized (this) {
            if (!owners.contains(callback)) {
                return false;
            }
            owners.remove(callback);

            if (mHttpDownloader != null) {
                mHttpDownloader.updateDownloadType();
            }

            if (master == callback && !owners.isEmpty()) {
                master = selectMaster();
                adjustDownloader();
            }

            if (owners.isEmpty()) {
                LogUtils.d(TAG, "stop, no owner, stop The " + this);
                master = null;
                stop();
                return true;
            } else {
                if (isComplete()) {
                    // With owners left and the task complete, the remaining owners receive
                    // completion again, with contentLength for both byte counts and isRawFile
                    // false.
                    onCacheCompletion(contentLength, contentLength, false);
                }
                return false;
            }
        }
    }

    /**
     * The first owner with the highest priority wins; for example, priorities [2, 5, 5] select the
     * first 5. Returns null on an empty list, but stop calls it only when owners remain.
     */
    private IWonderCacheTaskOwner selectMaster() {
        IWonderCacheTaskOwner mst = null;
        for (IWonderCacheTaskOwner o : owners) {
            if (mst == null) {
                mst = o;
            } else if (mst.getPriority() < o.getPriority()) {
                mst = o;
            }
        }
        return mst;
    }

    /**
     * After notifying, records mConnectTime as the start of the average-speed window and takes a
     * speed sample.
     */
    public final void onCacheInfo() {
        List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
        }

        for (IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheInfo(this);
        }

        mConnectTime = SystemClock.elapsedRealtime();
        updateCurrentSpeed();
    }

    protected void onCacheError(int errcode, String errmsg) {
        List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
        }

        for (IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheError(this, errcode, errmsg);
        }
    }

    /**
     * State_Completed is set under the lock before owners are told. mCompletionTime is stamped
     * after the callbacks and ends the average-speed window.
     */
    protected void onCacheCompletion(long loadedBytes, long rawBytes, boolean isRawFile) {
        List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
            setState(IWonderCacheTaskInter.TaskState.State_Completed);
        }

        for (IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheCompletion(this, loadedBytes, rawBytes, isRawFile);
        }

        mCompletionTime = SystemClock.elapsedRealtime();
    }

    public void onCacheProgress(int percent, long downloadedSize, int bufferedPercent) {
        List<IWonderCacheTaskOwner> tempowners;
        synchronized (this) {
            tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
        }

        for (IWonderCacheTaskOwner owner : tempowners) {
            owner.onCacheProgress(this, percent, downloadedSize, bufferedPercent);
        }
    }

    /**
     * The threshold is 100*1024*1024 = 104857600 bytes, and the free space must be strictly
     * greater. It checks mVideoCacheDir, which the one-argument constructor leaves null.
     */
    public boolean canUseSdcardFreeSpace() {
        return mQBContext.getDownloadSdcardFreeSpace(mVideoCacheDir) > 100 * 1024 * 1024;
    }

    public abstract boolean isDownloading();

    /**
     * True when any owner has priority 0. This method takes no lock itself; getDownloaderType
     * calls it while holding the lock.
     */
    protected boolean hasDownloadTaskOwner() {
        boolean hasDLOwner = false;
        for (int i = 0; i < owners.size(); i++) {
            IWonderCacheTaskOwner owner = owners.get(i);
            if (owner.getPriority() == 0) {
                hasDLOwner = true;
                break;
            }
        }
        return hasDLOwner;
    }

    /**
     * Copies dataLen bytes starting at startPos of inFile into outFile from offset 0. For example,
     * startPos 1000 and dataLen 500 copy bytes 1000 to 1499. Returns true only if every byte
     * moved; any exception is printed and gives false.
     */
    protected static boolean transferOneSeg(File inFile, File outFile, long startPos, long dataLen) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean result = false;

        try {
            fis = new FileInputStream(inFile);
            inChannel = fis.getChannel();
            fos = new FileOutputStream(outFile);
            outChannel = fos.getChannel();
            // A single transferTo call may move fewer than dataLen bytes, so it is repeated until
            // all bytes are moved. The output file is truncated before writing.
            long transferred = 0;
            while (transferred < dataLen) {
                long n = inChannel.transferTo(startPos + transferred, dataLen - transferred, outChannel);
                // transferTo returns 0 past the end of the input, for example when inFile is
                // shorter than startPos+dataLen, so the copy stops and reports false.
                if (n <= 0) {
                    break;
                }
                transferred += n;
            }
            result = transferred == dataLen;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * A null or empty map is ignored. Otherwise every entry is merged. If mIsRefererExists is
     * true, the incoming Referer is dropped and the stored one restored when non-empty. The
     * incoming Cookie stays unless a non-empty stored cookie overwrites it. If mIsRefererExists is
     * false, the incoming Referer and Cookie are recorded, possibly as null.
     */
    public void setHeader(Map<String, String> mRequestHeader) {
        if (mRequestHeader != null && !mRequestHeader.isEmpty()) {
            this.mRequestHeader.putAll(mRequestHeader);
            if (mIsRefererExists) {
                //保留"Referer","Cookie"原先的值
                this.mRequestHeader.remove("Referer");
                if (!TextUtils.isEmpty(mReferer)) {
                    this.mRequestHeader.put("Referer", mReferer);
                }
                if (!TextUtils.isEmpty(mCookie)) {
                    this.mRequestHeader.put("Cookie", mCookie);
                }
            } else {
                mReferer = mRequestHeader.get("Referer");
                mCookie = mRequestHeader.get("Cookie");
            }
        }
    }

    public void setVideoTypeDetector(VideoTypeDetector videoTypeDetector) {
        mVideoTypeDetector = videoTypeDetector;
    }

    /**
     * Unlike the other event methods, this notifies owners while still holding the lock.
     */
    public synchronized void onCacheTaskReady() {
        List<IWonderCacheTaskOwner> ownerList = new LinkedList<IWonderCacheTaskOwner>(owners);
        for (IWonderCacheTaskOwner owner : ownerList) {
            owner.onWonderCacheTaskCreated(this);
        }
    }

    /**
     * Checked in order: -5 for a network-change pause, -2 for failure, and 0 otherwise.
     */
    protected int getRetCodeWhenNoData() {
        if (getState() == IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED) {
            return -5;
        }

        if (getState() == IWonderCacheTaskInter.TaskState.State_Failed) {
            return -2;
        }

        return 0;
    }

    public void setJumpUrl(String redirectUrl) {
        this.jumpUrl = redirectUrl;
    }

    /**
     * The values are stored, so a later notifyCacheErrorStatus call resends the same status.
     */
    public void notifyCacheStatusInfo(int errorCode, String errorMsg, Bundle extraData) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
        this.mExtraData = extraData;
        notifyCacheErrorStatus();
    }

    public void notifyCacheErrorStatus() {
        synchronized (this) {
            for (IWonderCacheTaskOwner owner : new LinkedList<IWonderCacheTaskOwner>(owners)) {
                // Only owners that also implement IWonderCacheTaskOwnerInter receive status info;
                // others are skipped.
                if (owner instanceof IWonderCacheTaskOwnerInter)
                    ((IWonderCacheTaskOwnerInter) owner).onCacheStatusInfo(mErrorCode, mErrorMsg, mExtraData);
            }
        }
    }

    public void notifyDataReceived(int length) {
        synchronized (this) {
            // Walks the live owner list under the lock without copying it.
            for (IWonderCacheTaskOwner owner : owners) {
                if (owner instanceof IWonderCacheTaskOwnerInter)
                    ((IWonderCacheTaskOwnerInter) owner).onDataReceived(length);
            }
        }
    }

    @Override
    public int getAverageSpeed() {
        long now = SystemClock.elapsedRealtime();
        long downloadTotalTime;
        if (mCompletionTime > 0) {
            downloadTotalTime = mCompletionTime - mConnectTime;
        } else {
            downloadTotalTime = now - mConnectTime;
        }

        int speed = 0;
        if (downloadTotalTime > 0) {
            long downloadedSize = getDownloadedSize();
            speed = (int) (downloadedSize * 1000 / downloadTotalTime);
        }
        return speed;
    }

    public String getCacheFile() {
        return null;
    }

    @Override
    public byte getDownloaderType() {
        synchronized (this) {
            // Returns 116 when any owner has priority 0, and 115 otherwise.
            int type = 115;
            if (hasDownloadTaskOwner()) {
                type = 116;
            }

            return (byte) type;
        }
    }

    /**
     * When set, it is told to update its download type each time an owner is added or stopped.
     */
    private IHttpDownloader mHttpDownloader;

    @Override
    public void setHttpDownloader(IHttpDownloader tmpDownloader) {
        mHttpDownloader = tmpDownloader;
    }

}
