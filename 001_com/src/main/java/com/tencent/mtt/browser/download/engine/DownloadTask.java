package com.tencent.mtt.browser.download.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.downloadprovider.QBDownloadProvider;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.PackageUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One download: a URL fetched over HTTP into folder/fileName, resumed with a Range request when
 * the server allows it, and kept in the provider's table "download" under its task id.
 * Status: 0 created, 1 waiting, 2 downloading, 3 done, 4 progress, 5 failed, 6 paused, 7 deleted.
 */
public class DownloadTask extends Task {
    static final String TAG = "DownloadTask";

    /** Told when a pre-download learns the real file name and size. */
    public interface IRefreshFileNameAndSizeForPreDownloadTask {
        void refreshFileNameAndSizeForPreDownloadTask(DownloadTask downloadTask);
    }

    // mFlag bits (set by callers through DownloadInfo.flag)
    public static final int FLAG_NO_AUTO_INSTALL = 0x1;
    public static final int FLAG_QQ_MARKET = 0x10;
    public static final int FLAG_HIDDEN = 0x20;
    public static final int FLAG_M3U8 = 0x10000;
    public static final int FLAG_POST = 0x20000;
    public static final int FLAG_VIDEO = 0x40000;
    public static final int FLAG_XUNLEI = 0x100000;
    public static final int FLAG_BT = 0x200000;
    public static final int FLAG_FILE_SERVER = 0x800000;
    public static final int FLAG_APPOINTMENT = 0x40000000;
    public static final int FLAG_START_ON_WIFI = 0x80000000;

    // mExtFlag bits, kept in the column ext_flag
    static final long EXT_SHOW_TOAST = 0x1L;
    static final long EXT_AUTO_INSTALL = 0x2L;
    static final long EXT_NOTIFIED_INSTALL = 0x4L;
    static final long EXT_PAUSED_BY_USER = 0x8L;
    static final long EXT_FILE_SIZE_REAL = 0x10L;
    static final long EXT_CONTINUE_TASK = 0x20L;
    static final long EXT_QB_UPDATE = 0x40L;
    static final long EXT_FROM_WEB = 0x80L;
    static final long EXT_OPEN_DIRECTLY = 0x100L;
    static final long EXT_PRE_DOWNLOAD = 0x200L;
    static final long EXT_DELTA_FAILED = 0x400L;
    static final long EXT_NO_NOTIFICATION = 0x800L;

    protected Context mContext;
    public String mDownloadUrl;
    public String mFileName;
    public String mFileFolderPath;
    public long mFileSize = -1;
    public long mDownloadedSize;
    public int mPercent;
    public boolean mIsSupportResume;
    public volatile boolean mCanceled;
    public boolean mIsForground;
    public long mCostTime;
    public int mDownloadErrorCode;
    public String mErrorDes;
    public int mFlag;
    public long mExtFlag = EXT_SHOW_TOAST;
    public boolean mIsDeleted;

    protected byte mCategory;
    protected int mPriority;
    protected boolean mAutoStart = true;
    protected long mCreateTime;
    protected long mDoneTime;
    protected String mReferer = "";
    protected String mCookie;
    protected String mAnnotation;
    protected String mAnnotationExt;
    protected String mOriginalUrl;
    protected byte[] mPostData;
    protected String mIconUrl;
    protected String mPackageName;
    protected String mVersionName;
    protected String mETag;
    protected long mSaveFlowSize;
    protected ArrayList<String> mRetryUrls;
    protected boolean mHidden;
    protected long mSpeed;
    protected int mHttpResponseCode = -1;
    protected int mApkType;
    protected IRefreshFileNameAndSizeForPreDownloadTask mRefreshListener;

    public DownloadTask(Context context, String url) {
        this(context, url, null, null, -1, "");
    }

    public DownloadTask(Context context, String url, String fileName, long fileSize, String referer) {
        this(context, url, fileName, null, fileSize, referer);
    }

    public DownloadTask(Context context, String url, String fileName, String folderPath, long fileSize,
                        String referer) {
        this(context, -1, url, folderPath, fileName, fileSize, 0, false, referer, 0, true);
    }

    public DownloadTask(Context context, int taskId, String url, String folderPath, String fileName,
                        long fileSize, long writtenSize, boolean isSupportResume, String referer, int priority,
                        boolean autoStart) {
        this(context, taskId, (byte) 0, url, folderPath, fileName, fileSize, writtenSize, isSupportResume,
                referer, priority, autoStart, System.currentTimeMillis(), null);
    }

    public DownloadTask(Context context, int taskId, byte category, String url, String folderPath,
                        String fileName, long fileSize, long writtenSize, boolean isSupportResume, String referer,
                        int priority, boolean autoStart, long createTime, String cookie) {
        mContext = context;
        mTaskId = taskId;
        mCategory = category;
        mDownloadUrl = url;
        mTaskUrl = url;
        mFileFolderPath = TextUtils.isEmpty(folderPath) ? defaultFolderPath() : folderPath;
        mFileName = TextUtils.isEmpty(fileName) ? UrlUtils.guessFileName(url, null, null) : fileName;
        mFileSize = fileSize;
        mDownloadedSize = writtenSize;
        mIsSupportResume = isSupportResume;
        mReferer = referer == null ? "" : referer;
        mPriority = priority;
        mAutoStart = autoStart;
        mCreateTime = createTime;
        mCookie = cookie;
    }

    public static String defaultFolderPath() {
        File root = FileUtils.getQQBrowserDir();
        return root != null ? new File(root, "Download").getAbsolutePath() : null;
    }

    // ---- run ----

    @Override
    public void doRun() {
        if (mCanceled) {
            taskCanceled();
            return;
        }
        if (mDownloadedSize > 0 && mIsSupportResume) {
            downloadTaskInSectionDeterminedMode();
        } else {
            downloadTaskInProbeFileLenMode();
        }
    }

    /** Goes on from mDownloadedSize with a Range request. */
    public void downloadTaskInSectionDeterminedMode() {
        fetch(mDownloadedSize);
    }

    /** Starts from byte 0, learning the length from the answer. */
    public void downloadTaskInProbeFileLenMode() {
        mDownloadedSize = 0;
        fetch(0);
    }

    void fetch(long from) {
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        setStatus(STATUS_RUNNING);
        fireObserverEvent(STATUS_RUNNING);
        try {
            String url = mDownloadUrl;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            if (!TextUtils.isEmpty(mReferer)) {
                conn.setRequestProperty("Referer", mReferer);
            }
            if (!TextUtils.isEmpty(mCookie)) {
                conn.setRequestProperty("Cookie", mCookie);
            }
            if (from > 0) {
                conn.setRequestProperty("Range", "bytes=" + from + "-");
            }
            if (hasFlag(FLAG_POST) && mPostData != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream os = conn.getOutputStream();
                os.write(mPostData);
                os.close();
            }
            mHttpResponseCode = conn.getResponseCode();
            if (mHttpResponseCode != 200 && mHttpResponseCode != 206) {
                fail(mHttpResponseCode, "http " + mHttpResponseCode);
                return;
            }
            if (mHttpResponseCode == 200) {
                from = 0;
                mDownloadedSize = 0;
            }
            mIsSupportResume = mHttpResponseCode == 206 || "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
            mETag = conn.getHeaderField("ETag");
            long length = conn.getContentLength();
            if (length >= 0) {
                mFileSize = from + length;
            }
            updateFileSize();
            File folder = new File(mFileFolderPath);
            if (!folder.exists() && !folder.mkdirs()) {
                fail(12, "no folder " + mFileFolderPath);
                return;
            }
            File file = new File(folder, mFileName);
            out = new RandomAccessFile(file, "rw");
            if (from == 0) {
                out.setLength(0);
            }
            out.seek(from);
            in = conn.getInputStream();
            byte[] buf = new byte[16 * 1024];
            long lastFire = 0;
            long lastBytes = mDownloadedSize;
            long lastTime = System.currentTimeMillis();
            int n;
            while ((n = in.read(buf)) != -1) {
                if (mCanceled) {
                    mCostTime += System.currentTimeMillis() - start;
                    saveProgress();
                    taskCanceled();
                    return;
                }
                out.write(buf, 0, n);
                mDownloadedSize += n;
                long now = System.currentTimeMillis();
                if (now - lastFire >= 500) {
                    if (now > lastTime) {
                        mSpeed = (mDownloadedSize - lastBytes) * 1000 / (now - lastTime);
                        QBDownloadProvider.DownloadSpeedDataSource.accumulateSpeedData(mTaskId, mSpeed);
                    }
                    lastBytes = mDownloadedSize;
                    lastTime = now;
                    lastFire = now;
                    mPercent = calcPercent();
                    saveProgress();
                    fireObserverEvent(STATUS_PROGRESS);
                }
            }
            if (mFileSize <= 0) {
                mFileSize = mDownloadedSize;
            }
            mPercent = 100;
            mCostTime += System.currentTimeMillis() - start;
            mDoneTime = System.currentTimeMillis();
            setStatusWithoutDB(STATUS_COMPLETED);
            saveToDatabase();
            fireObserverEvent(STATUS_COMPLETED);
        } catch (IOException e) {
            LogUtils.d(TAG, "download failed: " + e);
            mCostTime += System.currentTimeMillis() - start;
            if (mCanceled) {
                saveProgress();
                taskCanceled();
            } else {
                fail(mHttpResponseCode > 0 ? mHttpResponseCode : 1, e.toString());
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    int calcPercent() {
        if (mFileSize <= 0) {
            return 0;
        }
        return (int) Math.min(100, mDownloadedSize * 100 / mFileSize);
    }

    void fail(int code, String desc) {
        mDownloadErrorCode = code;
        mErrorDes = desc;
        setStatusWithoutDB(STATUS_FAILED);
        saveToDatabase();
        fireObserverEvent(STATUS_FAILED);
    }

    void saveProgress() {
        ContentValues values = new ContentValues();
        values.put("downloadsize", mDownloadedSize);
        values.put("downloadedsize", mDownloadedSize);
        values.put("totalsize", mFileSize);
        values.put("costtime", mCostTime);
        updateColumns(values, false);
    }

    /** Stops the transfer; the thread reports the cancel when it sees the flag. */
    @Override
    public void cancel() {
        if (!mCanceled) {
            mCanceled = true;
            if (mStatus != STATUS_RUNNING && mStatus != STATUS_PROGRESS) {
                taskCanceled();
            }
        }
    }

    /** Marks the task paused (STATUS_CANCELED) and tells the observers. */
    public void taskCanceled() {
        mSpeed = 0;
        QBDownloadProvider.DownloadSpeedDataSource.clearSpeedData(mTaskId);
        if (mStatus != STATUS_COMPLETED && mStatus != STATUS_FAILED) {
            setStatus(STATUS_CANCELED);
            fireObserverEvent(STATUS_CANCELED);
        }
    }

    public void fireExtEvent() {
        fireObserverEvent(STATUS_EXT_EVENT);
    }

    /** Makes a cancelled or failed task runnable again. */
    public void resetForRestart() {
        mCanceled = false;
        mDownloadErrorCode = 0;
        mErrorDes = null;
        setExtFlag(EXT_PAUSED_BY_USER, false, false);
    }

    public void updateFileSize() {
        ContentValues values = new ContentValues();
        values.put("totalsize", mFileSize);
        values.put("supportresume", mIsSupportResume ? 1 : 0);
        updateColumns(values, false);
        if (isPreDownload() && mRefreshListener != null) {
            mRefreshListener.refreshFileNameAndSizeForPreDownloadTask(this);
        }
    }

    public void updateCostTime() {
        ContentValues values = new ContentValues();
        values.put("costtime", mCostTime);
        updateColumns(values, false);
    }

    public void setRefreshFileNameAndSizeForPreDownloadTask(IRefreshFileNameAndSizeForPreDownloadTask listener) {
        mRefreshListener = listener;
    }

    // ---- persistence ----

    void updateColumns(ContentValues values, boolean notify) {
        if (mTaskId > 0) {
            values.put("id", mTaskId);
            DownloadproviderHelper.updateTask(values, notify);
        }
    }

    public void saveToDatabase() {
        if (mTaskId > 0) {
            DownloadproviderHelper.updateTask(toContentValues(), true);
        }
    }

    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        if (mTaskId > 0) {
            v.put("id", mTaskId);
        }
        v.put("url", mDownloadUrl);
        v.put("filename", mFileName);
        v.put("filefolderpath", mFileFolderPath);
        v.put("totalsize", mFileSize);
        v.put("downloadsize", mDownloadedSize);
        v.put("downloadedsize", mDownloadedSize);
        v.put("status", mStatus);
        v.put("supportresume", mIsSupportResume ? 1 : 0);
        v.put("createdate", mCreateTime);
        v.put("donedate", mDoneTime);
        v.put("referer", mReferer);
        v.put("flag", mFlag);
        v.put("costtime", mCostTime);
        v.put("etag", mETag);
        v.put("annotation", mAnnotation);
        v.put("annotationext", mAnnotationExt);
        v.put("extend_1", mPackageName);
        v.put("extend_2", mIconUrl);
        v.put("extend_3", mOriginalUrl);
        v.put("extend_4", mPostData == null ? null : new String(mPostData));
        v.put("extend_5", mCookie);
        v.put("versionname", mVersionName);
        v.put("extend_7", mSaveFlowSize);
        v.put("extend_8", mDownloadErrorCode);
        v.put("extend_9", mErrorDes);
        v.put("second_extend_1", mCategory);
        v.put("second_extend_2", mPriority);
        v.put("second_extend_6", mRetryUrls == null ? null : TextUtils.join("\n", mRetryUrls));
        v.put("ext_flag", mExtFlag);
        return v;
    }

    /** Builds a task from a row of the table "download". */
    public static DownloadTask fromCursor(Context context, Cursor c) {
        DownloadTask t = new DownloadTask(context, getInt(c, "id"), (byte) getInt(c, "second_extend_1"),
                getString(c, "url"), getString(c, "filefolderpath"), getString(c, "filename"),
                getLong(c, "totalsize"), getLong(c, "downloadsize"), getInt(c, "supportresume") == 1,
                getString(c, "referer"), getInt(c, "second_extend_2"), true, getLong(c, "createdate"),
                getString(c, "extend_5"));
        t.mStatus = (byte) getInt(c, "status");
        t.mDoneTime = getLong(c, "donedate");
        t.mFlag = getInt(c, "flag");
        t.mCostTime = getLong(c, "costtime");
        t.mETag = getString(c, "etag");
        t.mAnnotation = getString(c, "annotation");
        t.mAnnotationExt = getString(c, "annotationext");
        t.mPackageName = getString(c, "extend_1");
        t.mIconUrl = getString(c, "extend_2");
        t.mOriginalUrl = getString(c, "extend_3");
        String post = getString(c, "extend_4");
        t.mPostData = TextUtils.isEmpty(post) || "0".equals(post) ? null : post.getBytes();
        t.mVersionName = getString(c, "versionname");
        t.mSaveFlowSize = getLong(c, "extend_7");
        t.mDownloadErrorCode = getInt(c, "extend_8");
        t.mErrorDes = getString(c, "extend_9");
        String retry = getString(c, "second_extend_6");
        if (!TextUtils.isEmpty(retry)) {
            t.mRetryUrls = new ArrayList<String>();
            for (String u : retry.split("\n")) {
                t.mRetryUrls.add(u);
            }
        }
        t.mExtFlag = getLong(c, "ext_flag");
        t.mHidden = t.hasFlag(FLAG_HIDDEN);
        t.mPercent = t.mStatus == STATUS_COMPLETED ? 100 : t.calcPercent();
        return t;
    }

    static int getInt(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    static long getLong(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    static String getString(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    // ---- status ----

    /** Sets the status and stores it. */
    @Override
    public void setStatus(byte status) {
        mStatus = status;
        ContentValues values = new ContentValues();
        values.put("status", status);
        updateColumns(values, true);
    }

    public void setStatusWithoutDB(byte status) {
        mStatus = status;
    }

    public boolean statusIsComplete() {
        return mStatus == STATUS_COMPLETED;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /** A task stored as running though no thread runs it was stopped by the app's end: paused. */
    public void fixDownloadStatus() {
        if (mStatus == STATUS_WAITING || mStatus == STATUS_RUNNING || mStatus == STATUS_PROGRESS) {
            setStatus(STATUS_CANCELED);
        }
    }

    // ---- names and paths ----

    public int getDownloadTaskId() {
        return mTaskId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String name, boolean save) {
        mFileName = name;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("filename", name);
            updateColumns(values, true);
        }
    }

    /** Renames the task; a finished file is renamed on disk too. */
    public void rename(String name) {
        if (mStatus == STATUS_COMPLETED) {
            File f = new File(getFileFolderPath(), getFileName());
            if (f.exists()) {
                f.renameTo(new File(getFileFolderPath(), name));
            }
        }
        setFileName(name, true);
    }

    public String getShowFileName() {
        return mFileName;
    }

    public String getFileFolderPath() {
        return mFileFolderPath;
    }

    public void setFileFolderPath(String path, boolean save) {
        mFileFolderPath = path;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("filefolderpath", path);
            updateColumns(values, true);
        }
    }

    public String getFullFilePath() {
        return mFileFolderPath + File.separator + mFileName;
    }

    public boolean isDownloadFileExist() {
        return !TextUtils.isEmpty(mFileName) && new File(mFileFolderPath, mFileName).exists();
    }

    public boolean isFile() {
        return new File(mFileFolderPath, mFileName).isFile();
    }

    public boolean isInDataDir() {
        return mFileFolderPath != null && mContext != null
                && mFileFolderPath.startsWith(mContext.getFilesDir().getParent());
    }

    // ---- sizes and progress ----

    public long getTotalSize() {
        return mFileSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public long getWrittenSize() {
        return mDownloadedSize;
    }

    public int getProgress() {
        return mPercent;
    }

    public long getSpeed() {
        return mSpeed;
    }

    public long getCostTime() {
        return mCostTime;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getDoneTime() {
        return mDoneTime;
    }

    public long getSaveFlowSize() {
        return mSaveFlowSize;
    }

    public void setSaveFlowSize(long size, boolean save) {
        mSaveFlowSize = size;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("extend_7", size);
            updateColumns(values, false);
        }
    }

    public boolean getIsSupportResume() {
        return mIsSupportResume;
    }

    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean supportParallelDownload() {
        return false;
    }

    public boolean canMemoryCache() {
        return true;
    }

    public void setForground(boolean forground) {
        mIsForground = forground;
    }

    public boolean isMergingFile() {
        return false;
    }

    // ---- errors ----

    public int getErrorCode() {
        return mDownloadErrorCode;
    }

    /** The error text; a file type the browser can't open is named as such. */
    public String getErrorDesc(ArrayList<String> supportFileTypes) {
        if (supportFileTypes != null && !TextUtils.isEmpty(mFileName)) {
            String ext = FileUtils.getFileExt(mFileName);
            if (!TextUtils.isEmpty(ext) && !supportFileTypes.contains(ext.toLowerCase())) {
                return mErrorDes;
            }
        }
        return mErrorDes;
    }

    // ---- request data ----

    public String getReferer() {
        return mReferer;
    }

    public String getCookie() {
        return mCookie;
    }

    public void setCookie(String cookie, boolean save) {
        mCookie = cookie;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("extend_5", cookie);
            updateColumns(values, false);
        }
    }

    public byte[] getPostData() {
        return mPostData;
    }

    public void setPostData(byte[] data, boolean save) {
        mPostData = data;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("extend_4", data == null ? null : new String(data));
            updateColumns(values, false);
        }
    }

    public void setIsPostTask(boolean post, boolean save) {
        setFlag(post ? (mFlag | FLAG_POST) : (mFlag & ~FLAG_POST), save);
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public void setOriginalUrl(String url, boolean save) {
        mOriginalUrl = url;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("extend_3", url);
            updateColumns(values, false);
        }
    }

    public ArrayList<String> getRetryUrls() {
        return mRetryUrls;
    }

    public void setRetryUrls(ArrayList<String> urls) {
        mRetryUrls = urls;
    }

    /** A redirect target the task learned; a plain HTTP task has none. */
    public String getJumpUrl(String oldUrl) {
        return null;
    }

    // ---- descriptions ----

    public String getAnnotation() {
        return mAnnotation;
    }

    public void setAnnotation(String annotation, boolean save) {
        mAnnotation = annotation;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("annotation", annotation);
            updateColumns(values, false);
        }
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String url) {
        mIconUrl = url;
        ContentValues values = new ContentValues();
        values.put("extend_2", url);
        updateColumns(values, false);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String name, boolean save) {
        mPackageName = name;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("extend_1", name);
            updateColumns(values, false);
        }
    }

    /** The version of a downloaded APK, read from the archive once it is there. */
    public String getVersionName() {
        if (TextUtils.isEmpty(mVersionName) && isApkFile() && mStatus == STATUS_COMPLETED && mContext != null) {
            PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(getFullFilePath(), 0);
            if (info != null) {
                mVersionName = info.versionName;
                if (TextUtils.isEmpty(mPackageName)) {
                    mPackageName = info.packageName;
                }
            }
        }
        return mVersionName;
    }

    /** True when the APK's package is installed. */
    public boolean hasInstalled() {
        String pkg = getPackageName();
        if (TextUtils.isEmpty(pkg) || mContext == null) {
            getVersionName();
            pkg = mPackageName;
        }
        if (TextUtils.isEmpty(pkg) || mContext == null) {
            return false;
        }
        return PackageUtils2.getPackageInfo(pkg, mContext) != null;
    }

    public int getDownloadApkType() {
        return mApkType;
    }

    /** The APK kind the market check reported for the file. */
    public void setDownloadApkType(int type) {
        mApkType = type;
    }

    // ---- kinds ----

    public boolean isApkFile() {
        return mFileName != null && mFileName.toLowerCase().endsWith(".apk");
    }

    public boolean isM3U8() {
        return hasFlag(FLAG_M3U8) || (mFileName != null && mFileName.toLowerCase().endsWith(".m3u8"));
    }

    public boolean isMp4() {
        return mFileName != null && mFileName.toLowerCase().endsWith(".mp4");
    }

    public boolean isBTTask() {
        return hasFlag(FLAG_BT);
    }

    public boolean isXunleiTask() {
        return hasFlag(FLAG_XUNLEI);
    }

    public boolean isQQMarketTask() {
        return hasFlag(FLAG_QQ_MARKET);
    }

    public boolean isFsTast() {
        return hasFlag(FLAG_FILE_SERVER);
    }

    public boolean isAppointmentTask() {
        return hasFlag(FLAG_APPOINTMENT);
    }

    public boolean isStartOnWifiTask() {
        return hasFlag(FLAG_START_ON_WIFI);
    }

    public boolean isHidden() {
        return mHidden || hasFlag(FLAG_HIDDEN);
    }

    public void setHidden(boolean hidden, boolean save) {
        mHidden = hidden;
        setFlag(hidden ? (mFlag | FLAG_HIDDEN) : (mFlag & ~FLAG_HIDDEN), save);
    }

    // ---- flags ----

    public int getFlag() {
        return mFlag;
    }

    public boolean hasFlag(int flag) {
        return (mFlag & flag) == flag;
    }

    public void setFlag(int flag, boolean save) {
        mFlag = flag;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("flag", flag);
            updateColumns(values, false);
        }
    }

    boolean hasExtFlag(long bit) {
        return (mExtFlag & bit) != 0;
    }

    void setExtFlag(long bit, boolean on, boolean save) {
        mExtFlag = on ? (mExtFlag | bit) : (mExtFlag & ~bit);
        if (save) {
            ContentValues values = new ContentValues();
            values.put("ext_flag", mExtFlag);
            updateColumns(values, false);
        }
    }

    public boolean getExtFlagShowToast() {
        return hasExtFlag(EXT_SHOW_TOAST);
    }

    public void setExtFlagShowToast(boolean on) {
        setExtFlag(EXT_SHOW_TOAST, on, false);
    }

    public boolean getExtFlagAutoInstall() {
        return hasExtFlag(EXT_AUTO_INSTALL);
    }

    public void setExtFlagAutoInstall(boolean on) {
        setExtFlag(EXT_AUTO_INSTALL, on, false);
    }

    public boolean getExtFlagNotifiedInstall() {
        return hasExtFlag(EXT_NOTIFIED_INSTALL);
    }

    public void setExtFlagNotifiedInstall(boolean on, boolean save) {
        setExtFlag(EXT_NOTIFIED_INSTALL, on, save);
    }

    public boolean isPausedByUser() {
        return hasExtFlag(EXT_PAUSED_BY_USER);
    }

    public void setPausedByUser(boolean on, boolean save) {
        setExtFlag(EXT_PAUSED_BY_USER, on, save);
    }

    public void setExtFlagFileSizeReal(boolean on) {
        setExtFlag(EXT_FILE_SIZE_REAL, on, false);
    }

    public void setExtFlagContinueTask(boolean on) {
        setExtFlag(EXT_CONTINUE_TASK, on, false);
    }

    public void setExtFlagQBUpdateTask(boolean on, boolean save) {
        setExtFlag(EXT_QB_UPDATE, on, save);
    }

    public boolean getIsFromWeb() {
        return hasExtFlag(EXT_FROM_WEB);
    }

    public void setFromWeb(boolean on, boolean save) {
        setExtFlag(EXT_FROM_WEB, on, save);
    }

    public boolean getIsOpen() {
        return hasExtFlag(EXT_OPEN_DIRECTLY);
    }

    public void setOpenDirectyly(boolean on, boolean save) {
        setExtFlag(EXT_OPEN_DIRECTLY, on, save);
    }

    public boolean isPreDownload() {
        return hasExtFlag(EXT_PRE_DOWNLOAD);
    }

    public void setPreDownload(boolean on, boolean save) {
        setExtFlag(EXT_PRE_DOWNLOAD, on, save);
    }

    public boolean hasDeltaUpdateFailed() {
        return hasExtFlag(EXT_DELTA_FAILED);
    }

    public void setDeltaUpdateFailed(boolean on) {
        setExtFlag(EXT_DELTA_FAILED, on, true);
    }

    public boolean getNeedNotification() {
        return !hasExtFlag(EXT_NO_NOTIFICATION);
    }

    public void setNeedNotification(boolean on) {
        setExtFlag(EXT_NO_NOTIFICATION, !on, false);
    }
}
