package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class M3U8WonderCacheTask extends WonderCacheTaskBase
{
  private static final String DL_LOCAL_M3U8_SUFFIX = ".lm3u8";
  protected static final String TAG = "M3U8WonderCacheTask";
  /**
   * Replaced on each start() and cancelled by stopFileMgr; null before the first start.
   */
  private M3U8LocalFileMgr m3u8FileMgr;
  /**
   * Segment number from the last seek. A value of -1 routes fillBuffer to the playlist manager;
   * before any seek it is 0, so reads go to the segment manager.
   */
  private int seekBufferSegNum;
  /**
   * Null until setM3U8Segment runs after the playlist is parsed, so most callers check for null
   * first.
   */
  private M3U8CacheSegmentMgr segmentMgr;
  /**
   * Playlist download retries made since the last start(); onCacheGetM3u8FileError keeps retrying
   * while this is below 3.
   */
  private int tryTimes;
  protected URI mM3U8BaseURI = null;
  /**
   * Taken from the playlist's target duration; -1 until setM3U8Segment. It is written, truncated
   * to int, as the EXT-X-TARGETDURATION value.
   */
  private double mTotalDuration = -1.0D;
  
  public M3U8WonderCacheTask(IQQBrowserContext qBContext, String url, String fileName, String filePath)
  {
    super(qBContext, url, fileName, filePath);
    // Restores saved counters from config.dat in the cache path; if none can be read, writes a
    // fresh file.
    if (!readConfigFile()) {
      writeConfigFile();
    }
    LogUtils.d("M3U8WonderCacheTask", "new M3U8CacheCacheTask: url=" + url + ", fileName:" + fileName + ", filePath:" + filePath);
    this.mM3U8BaseURI = CommonUtils.getM3U8Uri(url);
    if (this.mM3U8BaseURI == null)
    {
      // A non-null placeholder keeps later code that logs or passes the base URI away from null,
      // while the failed state records that the URL could not be parsed.
      this.mM3U8BaseURI = URI.create("wrong%20url");
      setState(IWonderCacheTaskInter.TaskState.State_Failed);
    }
  }
  
  /**
   * Sums the lengths of direct children only. Returns 0 for a null or missing directory, and when
   * listFiles returns null.
   */
  private long getCacheDirSize(File cacheDir)
  {
    long size = 0L;
    if ((cacheDir == null) || (!cacheDir.exists())) {
      return size;
    }
    File[] listFiles = cacheDir.listFiles();
    if (listFiles != null)
    {
      for (File file : listFiles) {
        size += file.length();
      }
    }
    return size;
  }
  
  /**
   * Up to 3 segment downloads run in parallel when the master supports it, otherwise 1.
   */
  private int getMaxDownloader()
  {
    if ((this.master != null) && (this.master.supportParallelDownload())) {
      return 3;
    }
    return 1;
  }
  
  private void stopFileMgr()
  {
    if (this.m3u8FileMgr != null) {
      this.m3u8FileMgr.cancel();
    }
  }
  
  /**
   * Copies a small starter set of files from one cache directory to another so playback around
   * position can begin from the destination. The copied config.dat reports zero segments, bytes
   * and time. Nothing happens if the source config.dat cannot be read.
   */
  public static void transferCache(File srcCacheDirFile, File destCacheDirFile, long position)
  {
    File configFile = new File(srcCacheDirFile, "config.dat");
    WonderCacheTaskConfig config = new WonderCacheTaskConfig();
    if (config.readConfigFile(configFile))
    {
      config.mNumOfSegments = 0;
      config.mDownloadedSize = 0L;
      config.mDownloadedSegments = 0;
      config.mCostTime = 0L;
      LogUtils.d("M3U8WonderCacheTask", "transferCache m3u8 position: " + position);
      // Example: position 5 gives the playlist, 0.ts, 4.ts and 5.ts; position 1 gives the
      // playlist, 0.ts and 1.ts; position 0 gives only the playlist and 0.ts. The playlist name
      // drops the first character of the source directory name.
      String[] fileNames = new String[4];
      fileNames[0] = (srcCacheDirFile.getName().substring(1) + ".m3u8");
      fileNames[1] = "0.ts";
      fileNames[2] = "";
      fileNames[3] = "";
      if (position - 1L > 0L) {
        fileNames[2] = (Long.toString(position - 1L) + ".ts");
      }
      if (position > 0L) {
        fileNames[3] = (Long.toString(position) + ".ts");
      }
      for (String fileName : fileNames)
      {
        if (!TextUtils.isEmpty(fileName))
        {
          File srcFile = new File(srcCacheDirFile, fileName);
          File destFile = new File(destCacheDirFile, fileName);
          // Only non-empty files under 4194304 bytes are copied; missing or larger files are
          // skipped, and copy failures are only logged.
          if ((srcFile.exists()) && (srcFile.length() > 0L) && (srcFile.length() < 4194304L)) {
            if (transferOneSeg(srcFile, destFile, 0L, srcFile.length())) {
              LogUtils.d("M3U8WonderCacheTask", "transferCache m3u8 success srcFile: " + srcFile.getAbsolutePath() + ", destFile:" + destFile.getAbsolutePath());
            } else {
              LogUtils.d("M3U8WonderCacheTask", "transferCache m3u8 failed srcFile: " + srcFile.getAbsolutePath() + ", destFile:" + destFile.getAbsolutePath());
            }
          }
        }
      }
      // The config is written even when some copies failed.
      File destConfigFile = new File(destCacheDirFile, "config.dat");
      config.writeConfigFile(destConfigFile);
    }
  }
  
  /**
   * Writes the header at offset 0, over any existing bytes. The other writers append at the file
   * end, so this must be called first.
   */
  public static void writeBeginM3u8(RandomAccessFile localM3U8File)
    throws IOException
  {
    String str = "#EXTM3U\n";
    localM3U8File.seek(0L);
    localM3U8File.write(str.getBytes("UTF-8"));
  }
  
  public static void writeEndM3U8(RandomAccessFile localM3U8File)
    throws IOException
  {
    byte[] endListFlag = "#EXT-X-ENDLIST\n".getBytes("UTF-8");
    long offset = localM3U8File.length();
    localM3U8File.seek(offset);
    localM3U8File.write(endListFlag);
  }
  
  public static void writeExtInfoAndPathM3U8(RandomAccessFile localM3U8File, M3U8CacheSegment segment)
    throws IOException
  {
    String localTsFile = new File(segment.mFileFolderPath, segment.mFileName).getAbsolutePath();
    String str;
    if ((segment.mDurationStr == null) || (TextUtils.isEmpty(segment.mDurationStr))) {
      str = "#EXTINF:" + segment.mDuration + ",\n" + "file://" + localTsFile + "\n";
    } else {
      str = "#EXTINF:" + segment.mDurationStr + ",\n" + "file://" + localTsFile + "\n";
    }
    localM3U8File.seek(localM3U8File.length());
    localM3U8File.write(str.getBytes("UTF-8"));
  }
  
  /**
   * The key URI is the local key file. The IV attribute is added only when the segment's
   * encryption info has a non-empty IV.
   */
  public static void writeKeyTag(RandomAccessFile localM3U8File, M3U8CacheSegment segment)
    throws IOException
  {
    LogUtils.d("M3U8WonderCacheTask", "writeKeyTag keyName = " + segment.mFileName);
    String str = new File(segment.mFileFolderPath, segment.mFileName).getAbsolutePath();
    str = "#EXT-X-KEY:METHOD=AES-128,URI=\"" + "file://" + str + "\",";
    if ((segment.mEncrypInfo != null) && (!TextUtils.isEmpty(segment.mEncrypInfo.getIV()))) {
      str = str + "IV=" + segment.mEncrypInfo.getIV() + "\n";
    } else {
      str = str + "\n";
    }
    localM3U8File.seek(localM3U8File.length());
    localM3U8File.write(str.getBytes("UTF-8"));
  }
  
  public static void writeTargetDurationM3U8(RandomAccessFile localM3U8File, int target)
    throws IOException
  {
    String str = "#EXT-X-TARGETDURATION:" + target + "\n";
    localM3U8File.seek(localM3U8File.length());
    localM3U8File.write(str.getBytes("UTF-8"));
  }
  
  /**
   * A saved cookie replaces the current one only when it is non-empty. Returns false when
   * config.dat is missing or unreadable, leaving all fields unchanged.
   */
  protected boolean readConfigFile()
  {
    File configFile = new File(this.mCachePath, "config.dat");
    WonderCacheTaskConfig config = new WonderCacheTaskConfig();
    if (config.readConfigFile(configFile))
    {
      this.mIsRefererExists = config.mIsRefererExists;
      this.mReferer = config.mReferer;
      if (!TextUtils.isEmpty(config.mCookie)) {
        this.mCookie = config.mCookie;
      }
      this.contentLength = config.mContentLength;
      this.mNumOfSegments = config.mNumOfSegments;
      this.mDownloadedSegments = config.mDownloadedSegments;
      this.mCostTime = config.mCostTime;
      return true;
    }
    return false;
  }
  
  /**
   * Does nothing until a file name is set; otherwise persists config, then the local playlist,
   * then sets the downloader model to 1.
   */
  public void saveConfig()
  {
    if (!TextUtils.isEmpty(this.mFileName))
    {
      writeConfigFile();
      writeLocalM3U8();
      this.mInDownloaderModel = 1;
    }
  }
  
  /**
   * Rebuilds the local playlist from scratch: header, target duration, then entries for segment
   * keys 0 through maxKey, then ENDLIST. Before that, contentLength is set to the downloaded byte
   * count. On IOException the partial 0.lm3u8 is deleted, so no half-written file gets renamed.
   */
  public synchronized void writeLocalM3U8()
  {
    this.contentLength = getDownloadedSize();
    File localM3u8File = getLocalM3U8File(this.mCachePath);
    if (localM3u8File.exists()) {
      localM3u8File.delete();
    }
    RandomAccessFile localRandomAccessFile = null;
    try
    {
      LogUtils.d("M3U8WonderCacheTask", "writeLocalM3U8() have downloaded all TSs now create localm3u8");
      localRandomAccessFile = createLocalM3U8File();
      writeBeginM3u8(localRandomAccessFile);
      writeTargetDurationM3U8(localRandomAccessFile, (int)this.mTotalDuration);
      SparseArray<M3U8CacheSegment> segmentList = this.segmentMgr.segmentList;
      // SparseArray keeps keys sorted ascending, so the last index holds the largest key; key
      // segments sit at negative keys and do not raise maxKey. This needs a non-empty list.
      int maxKey = segmentList.keyAt(segmentList.size() - 1);
      for (int i = 0; i <= maxKey; i++)
      {
        M3U8CacheSegment tempSegment = segmentList.get(i);
        // Segments whose status is not 3 are left out of the playlist and only logged.
        if (tempSegment.mStatus != 3)
        {
          LogUtils.d("M3U8WonderCacheTask", "tester wrong in write M3u8LocalFile !!!!");
          continue;
        }
        LogUtils.d("M3U8WonderCacheTask", "tester get Discontinuity i=" + i);
        // The discontinuity tag goes before the segment's key tag and EXTINF line.
        if (tempSegment.mDiscontinuity)
        {
          String discontinuityTag = "#EXT-X-DISCONTINUITY\n";
          localRandomAccessFile.seek(localRandomAccessFile.length());
          localRandomAccessFile.write(discontinuityTag.getBytes("UTF-8"));
          LogUtils.d("M3U8WonderCacheTask", "tester write a dis");
        }
        if (tempSegment.mEncrypInfo != null)
        {
          // key segments are stored under the negative key -i - 10
          M3U8CacheSegment keySegment = segmentList.get(-i - 10);
          if (keySegment != null) {
            writeKeyTag(localRandomAccessFile, keySegment);
          }
        }
        writeExtInfoAndPathM3U8(localRandomAccessFile, tempSegment);
      }
      writeEndM3U8(localRandomAccessFile);
      File m3u8File = new File(this.mVideoCacheDir, this.mFileName);
      // Renaming happens only after ENDLIST is written, so the playlist under mFileName in the
      // video cache directory is a complete one.
      localM3u8File.renameTo(m3u8File);
      LogUtils.d("M3U8WonderCacheTask", "renameLocalM3U8 m3u8File = " + m3u8File.getPath());
    }
    catch (IOException localIOException)
    {
      LogUtils.e("M3U8WonderCacheTask", localIOException);
      if (localM3u8File.exists()) {
        localM3u8File.delete();
      }
    }
    finally
    {
      FileUtils.closeQuietly(localRandomAccessFile);
    }
  }
  
  public File getLocalM3U8File(String fileFolder)
  {
    return new File(fileFolder, "0.lm3u8");
  }
  
  /**
   * Creates the cache directory and file if needed before opening them read-write; the caller
   * closes the returned file.
   */
  private RandomAccessFile createLocalM3U8File()
    throws IOException
  {
    File fileFolderPath = new File(this.mCachePath);
    fileFolderPath.mkdirs();
    File m3u8LocalFile = getLocalM3U8File(this.mCachePath);
    if ((m3u8LocalFile != null) && (!m3u8LocalFile.exists())) {
      m3u8LocalFile.createNewFile();
    }
    return new RandomAccessFile(m3u8LocalFile, "rw");
  }
  
  /**
   * Returns true once, when the buffered segment duration reaches maxBuffer, and sets
   * mStoppedByCheckBuffer so later calls return false while that flag stays set. It never stops
   * while a download owner is attached, when either buffer limit is unset, or when the file cache
   * is off.
   */
  public synchronized boolean checkStopBuffer()
  {
    if (hasDownloadTaskOwner()) {
      return false;
    }
    if (this.mStoppedByCheckBuffer) {
      return false;
    }
    // The timestamp is updated only past this gate, so calls within a second of the last real
    // check return false at once.
    if (System.currentTimeMillis() - this.lastCheckBufferSizeTime < 1000L) {
      return false;
    }
    this.lastCheckBufferSizeTime = System.currentTimeMillis();
    if ((this.minBuffer <= 0L) || (this.maxBuffer <= 0L) || (!isUseFileCache())) {
      return false;
    }
    if (this.segmentMgr == null) {
      return false;
    }
    int dur = this.segmentMgr.getBufferedSegDur();
    if (dur >= this.maxBuffer)
    {
      LogUtils.d("M3U8WonderCacheTask", "checkBufferSize:" + dur + "> " + this.maxBuffer + "s, mStoppedByCheckBuffer = true");
      this.mStoppedByCheckBuffer = true;
      return true;
    }
    return false;
  }
  
  @Override
  protected void adjustDownloader()
  {
    if ((this.master == null) || (this.segmentMgr == null)) {
      return;
    }
    int maxDownloader = getMaxDownloader();
    this.segmentMgr.setMaxDownloadThread(maxDownloader);
  }
  
  @Override
  public synchronized boolean checkResumeBuffer()
  {
    if (this.segmentMgr == null) {
      return false;
    }
    if (hasDownloadTaskOwner())
    {
      LogUtils.d("M3U8WonderCacheTask", "checkBufferSize: hasDownloadTaskOwner == true");
      this.segmentMgr.adjustDownloader();
      return true;
    }
    if (this.mStoppedByCheckBuffer)
    {
      int dur = this.segmentMgr.getBufferedSegDur();
      if (dur < this.minBuffer)
      {
        LogUtils.d("M3U8WonderCacheTask", "checkBufferSize:" + dur + "<" + this.minBuffer + ", adjustDownloader");
        this.segmentMgr.adjustDownloader();
        return true;
      }
    }
    return false;
  }
  
  @Override
  public long getDownloadedSize()
  {
    long size = 0L;
    if (this.segmentMgr != null) {
      size = this.segmentMgr.mDownloadedSize;
    }
    return size;
  }
  
  @Override
  public long getReadPos()
  {
    // The read position is a segment number, not a byte offset; it is -1 before segments are
    // known.
    if (this.segmentMgr != null) {
      return this.segmentMgr.getReadSegNum();
    }
    return -1L;
  }
  
  @Override
  public long getRemainingSize()
  {
    return -1L;
  }
  
  @Override
  public final int getVideoType()
  {
    return 1;
  }
  
  @Override
  public boolean isComplete()
  {
    return false;
  }
  
  @Override
  public boolean isDownloading()
  {
    return (this.segmentMgr != null) && (this.segmentMgr.downloadingSegs.size() > 0);
  }
  
  @Override
  protected synchronized void onCacheError(int errorCode, String msg)
  {
    List<IWonderCacheTaskOwner> tempOwners = new LinkedList<>(this.owners);
    for (IWonderCacheTaskOwner owner : tempOwners) {
      owner.onCacheError(this, errorCode, msg);
    }
  }
  
  protected synchronized void onCacheGetM3u8FileError(int errorCode, String msg)
  {
    LogUtils.d("M3U8WonderCacheTask", "onCacheError errorCode=" + errorCode + ",msg=" + msg);
    LogUtils.d("M3U8WonderCacheTask", "onCacheError tryTimes=" + this.tryTimes);
    // Retries the playlist download up to 3 times per start(). Code -21051, the one start() raises
    // when the file cache is off, is never retried. Once retries run out, the task fails and every
    // owner is told.
    if ((this.m3u8FileMgr != null) && (this.tryTimes < 3) && (errorCode != -21051))
    {
      this.tryTimes += 1;
      this.m3u8FileMgr.startDownloadM3U8File();
      return;
    }
    setState(IWonderCacheTaskInter.TaskState.State_Failed);
    List<IWonderCacheTaskOwner> tempOwners = new LinkedList<>(this.owners);
    for (IWonderCacheTaskOwner owner : tempOwners) {
      owner.onCacheError(this, errorCode, msg);
    }
  }
  
  public void onSegmentDownloadError()
  {
    LogUtils.d("M3U8WonderCacheTask", "onSegmentDownloadError");
    if (this.m3u8FileMgr != null) {
      this.m3u8FileMgr.clearCache();
    }
  }
  
  @Override
  public synchronized void pause(boolean networkChanged)
  {
    super.pause(networkChanged);
    stopFileMgr();
    if (this.segmentMgr != null) {
      this.segmentMgr.stopDownloader();
    }
    writeConfigFile();
  }
  
  @Override
  public synchronized int fillBuffer(byte[] buffer, int offset, int bufferLen)
  {
    int ret;
    if (this.seekBufferSegNum == -1) {
      ret = this.m3u8FileMgr.fillbuffer(buffer, offset, bufferLen);
    } else if (this.segmentMgr == null) {
      ret = 0;
    } else {
      ret = this.segmentMgr.fillBuffer(buffer, offset, bufferLen);
    }
    if (ret == 0) {
      ret = getRetCodeWhenNoData();
    }
    return ret;
  }
  
  @Override
  public synchronized long seek(int segNum, long segPos, int whence)
  {
    LogUtils.d("M3U8WonderCacheTask", "seek:" + segNum + ", segPos=" + segPos);
    this.seekBufferSegNum = segNum;
    if ((this.seekBufferSegNum == -1) && (this.m3u8FileMgr != null)) {
      this.m3u8FileMgr.resetCache();
    }
    if ((this.seekBufferSegNum >= 0) && (this.segmentMgr != null)) {
      this.segmentMgr.setPriorityDonwloadSegment(segNum);
    }
    return 0L;
  }
  
  @Override
  public synchronized void stop()
  {
    setState(IWonderCacheTaskInter.TaskState.State_Stop);
    stopFileMgr();
    if (this.segmentMgr != null) {
      this.segmentMgr.stopDownloader();
    }
    writeConfigFile();
  }
  
  @Override
  public String getCurrentIV()
  {
    if (this.segmentMgr != null) {
      return this.segmentMgr.getCurrentIV();
    }
    return "";
  }
  
  @Override
  public void setFinalCacheFile(String filename)
  {
    super.setFinalCacheFile(filename);
    if (getState() == IWonderCacheTaskInter.TaskState.State_Completed) {
      saveConfig();
    }
  }
  
  @Override
  public synchronized int getBufferedPercent()
  {
    if (this.segmentMgr != null) {
      return this.segmentMgr.getBufferedPercent();
    }
    return 0;
  }
  
  @Override
  public synchronized int getProgress()
  {
    if (this.segmentMgr != null) {
      return this.segmentMgr.getDownloadPercent();
    }
    return 0;
  }
  
  @Override
  public synchronized boolean start()
  {
    boolean ret = super.start();
    if (!isUseFileCache())
    {
      long size = getCacheDirSize(this.cacheDir);
      onCacheProgress(0, size, 0);
      onCacheError(-21051, "");
    }
    if (!ret)
    {
      LogUtils.d("M3U8WonderCacheTask", "M3U8CacheCacheTask, start:" + this.mM3U8BaseURI + ", ret:" + ret);
      return false;
    }
    stopFileMgr();
    this.m3u8FileMgr = new M3U8LocalFileMgr(this, this.mM3U8BaseURI, this.mCachePath);
    this.tryTimes = 0;
    this.m3u8FileMgr.startDownloadM3U8File();
    return true;
  }
  
  @Override
  public synchronized void resetState(boolean isWifi)
  {
    if ((getState() == IWonderCacheTaskInter.TaskState.State_Downloading) && (this.segmentMgr != null)) {
      this.segmentMgr.resetState(isWifi);
    }
  }
  
  @Override
  public void resume(boolean ignoreNetworkChanged)
  {
    LogUtils.d("M3U8WonderCacheTask", "resume:" + ignoreNetworkChanged);
    if (getState() != IWonderCacheTaskInter.TaskState.State_Downloading) {
      synchronized (this)
      {
        super.resume(ignoreNetworkChanged);
        this.mStartTime = System.currentTimeMillis();
        if ((hasDownloadTaskOwner()) && (this.segmentMgr != null)) {
          this.segmentMgr.adjustDownloader();
        }
      }
    }
  }
  
  protected synchronized void setM3U8Segment(PlayList m3u8PlayList, ArrayList<M3U8CacheSegment> segments)
  {
    LogUtils.d("M3U8WonderCacheTask", "setM3U8Segment");
    this.mTotalDuration = m3u8PlayList.targetDuration;
    this.segmentMgr = new M3U8CacheSegmentMgr(this, segments);
    int maxDownloader = getMaxDownloader();
    this.segmentMgr.setMaxDownloadThread(maxDownloader);
    updateDownloadingPercent();
    this.segmentMgr.startDownloader();
  }
  
  @Override
  public void setVideoRate(int bitRate, int minDur, int maxDur)
  {
    LogUtils.d("M3U8WonderCacheTask", "setVideoRate:" + bitRate + "bps");
    if (minDur <= 10) {
      minDur = 30;
    }
    if (maxDur <= 20) {
      maxDur = 600;
    }
    int max = maxDur;
    if (maxDur < minDur * 2) {
      max = minDur * 2;
    }
    this.minBuffer = minDur;
    this.maxBuffer = max;
    LogUtils.d("M3U8WonderCacheTask", "setVideoRate:" + bitRate + ", buffer range:" + this.minBuffer + "s - " + this.maxBuffer + "s");
  }
  
  protected void updateDownloadingPercent()
  {
    long downloadSize = this.segmentMgr.mDownloadedSize;
    int downloadPercent = this.segmentMgr.getDownloadPercent();
    int bufferedPercent = this.segmentMgr.getBufferedPercent();
    LogUtils.d("M3U8WonderCacheTask", "update m3u8 segment download percent:" + downloadPercent + "," + downloadSize + "," + bufferedPercent);
    onCacheProgress(downloadPercent, downloadSize, bufferedPercent);
  }
}
