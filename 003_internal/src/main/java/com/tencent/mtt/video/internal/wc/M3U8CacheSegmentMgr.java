/*
 * Keeps a set of cache segments keyed by section id, chooses which ones to download and in what
 * order, and serves their cached bytes to a reader. The key entry for media segment i sits at id
 * -i-10, so segment 4's key is at -14. Downloads start through startDownloader or
 * adjustDownloader, which both pick targets with selectSegment. Each finished segment calls back
 * into onSegementDownloadCompleted, which chains the next download. The public fillBuffer reads
 * the current segment, switching first to its key entry when checkNeedKey says so and moving on
 * through switch2NextSegment. All of this shares fillBufferSegment, fillKeySegment,
 * lastFillBufferSegment, priorityDonwloadSegment and downloadingSegs.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class M3U8CacheSegmentMgr
{
  static final String TAG = "M3U8WonderCacheTask";
  /**
   * Segments whose start() was called here and that are not yet removed by completion, a stop or a
   * reset of the list; its size is compared against maxDownloadThreadCount.
   */
  protected ArrayList<M3U8CacheSegment> downloadingSegs;
  protected ArrayList<IHttpDownloader> downloaders;
  /**
   * Segment the public fillBuffer is reading from; it moves forward in switch2NextSegment and is
   * replaced by setPriorityDonwloadSegment.
   */
  private M3U8CacheSegment fillBufferSegment;
  /**
   * Key entry (negative id) that must be read before fillBufferSegment; checkNeedKey sets it and
   * switch2NextSegment clears it once it is fully read.
   */
  private M3U8CacheSegment fillKeySegment;
  public M3U8WonderCacheTask cacheTask;
  protected int mDownloadedSegments;
  protected long mDownloadedSize;
  /**
   * Value of fillBufferSegment when bytes were last returned; checkDiscontinuity and checkNeedKey
   * compare against it to spot a change of segment.
   */
  private M3U8CacheSegment lastFillBufferSegment;
  private int maxDownloadThreadCount = 1;
  protected SparseArray<M3U8CacheSegment> segmentList;
  /**
   * Set by startDownloader and cleared by stopDownloader; a thread-count change only re-adjusts
   * downloads while this is true.
   */
  private boolean started;
  private long lastProgressNotiTime = 0;
  
  /**
   * Id at which selectSegment begins its forward scan, and the segment the public fillBuffer opens
   * when none is current.
   */
  private int priorityDonwloadSegment = 0;
  
  /**
   * Each segment gets a back reference to this manager; SparseArray keeps keys sorted, so
   * keyAt(size() - 1) elsewhere is always the largest media id.
   */
  public M3U8CacheSegmentMgr(M3U8WonderCacheTask task, ArrayList<M3U8CacheSegment> list)
  {
    this.segmentList = new SparseArray<>();
    this.downloaders = new ArrayList<>();
    this.downloadingSegs = new ArrayList<>();
    this.cacheTask = task;
    Iterator<M3U8CacheSegment> iterator = list.iterator();
    while (iterator.hasNext())
    {
      M3U8CacheSegment segment = iterator.next();
      segment.mSegMgr = this;
      segmentList.append(segment.mSectionId, segment);
    }
  }
  
  public void setMaxDownloadThread(int cnt)
  {
    LogUtils.d("M3U8WonderCacheTask", "setMaxDownloadThread:" + cnt);
    if (maxDownloadThreadCount != cnt)
    {
      maxDownloadThreadCount = cnt;
      if (started) {
        adjustDownloader();
      }
    }
  }
  
  public void setPriorityDonwloadSegment(int seg)
  {
    // Reading keyAt(size() - 1) here requires a non-empty segment list.
    LogUtils.d("M3U8WonderCacheTask", "setPriorityDonwloadSegment:" + seg + "/" + segmentList.keyAt(segmentList.size() - 1));
    // The segment being left has its cache closed and, unless its status is 1 or 3, is set back to
    // 0 so it can be selected again.
    if ((fillBufferSegment != null) && (fillBufferSegment.mStatus != 1))
    {
      fillBufferSegment.closeCache();
      if (fillBufferSegment.mStatus != 3) {
        fillBufferSegment.mStatus = 0;
      }
    }
    priorityDonwloadSegment = seg;
    
    // May be null when no segment has this id.
    fillBufferSegment = segmentList.get(priorityDonwloadSegment);
  }
  
  /**
   * Re-plans downloads after a change of read position or thread count. It does nothing while
   * paused. Without the file cache, it stops everything and starts only the key entry or the read
   * segment. With the file cache and several threads, it only tops up the free slots. With one
   * thread, it stops whatever is not the priority segment and then refills.
   */
  public void adjustDownloader()
  {
    LogUtils.d("M3U8WonderCacheTask", "adjustDownloader");
    if ((cacheTask.getState() == IWonderCacheTaskInter.TaskState.State_Pause) || (cacheTask.getState() == IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED))
    {
      LogUtils.d("M3U8WonderCacheTask", "adjustDownloader, cacheTask paused:" + cacheTask.getState());
      return;
    }
    if (!cacheTask.isUseFileCache())
    {
      Iterator<M3U8CacheSegment> iter = downloadingSegs.iterator();
      while (iter.hasNext())
      {
        M3U8CacheSegment segm = iter.next();
        LogUtils.d("M3U8WonderCacheTask", "adjustDownloader stop downloader of segment:" + segm.mSectionId);
        segm.stop();
        iter.remove();
      }
      // Key entry wins over the media segment, matching the read order that fillBuffer uses.
      startDownloadSegment(fillKeySegment != null ? fillKeySegment : fillBufferSegment);
    }
    else
    {
      if (maxDownloadThreadCount != 1)
      {
        while (downloadingSegs.size() < maxDownloadThreadCount)
        {
          M3U8CacheSegment segm = selectSegment();
          if (segm == null) {
            break;
          }
          if (!startDownloadSegment(segm)) {
            break;
          }
        }
        return;
      }
      Iterator<M3U8CacheSegment> iter = downloadingSegs.iterator();
      while (iter.hasNext())
      {
        M3U8CacheSegment segm = iter.next();
        // Downloads are kept when the priority segment already has status 3, since there is
        // nothing to make room for.
        if ((segm.mSectionId != priorityDonwloadSegment) && (segmentList.get(priorityDonwloadSegment).mStatus != 3))
        {
          LogUtils.d("M3U8WonderCacheTask", "adjustDownloader stop downloader of segment:" + segm.mSectionId);
          segm.stop();
          iter.remove();
        }
      }
      startDownloader();
    }
  }
  
  /**
   * Sums the durations of the consecutive status-3 segments after the one being read, truncating
   * each to int. For example, with segment 4 current and segments 5 and 6 at status 3 lasting 10.5
   * and 9.8, the result is 10 + 9 = 19. It expects every id up to the last key to exist.
   */
  public int getBufferedSegDur()
  {
    if (fillBufferSegment == null) {
      return 0;
    }
    int startId = fillBufferSegment.mSectionId;
    int endId = segmentList.keyAt(segmentList.size() - 1);
    int ret = 0;
    for (int i = startId + 1; i <= endId; i++)
    {
      M3U8CacheSegment seg = segmentList.get(i);
      if (seg.mStatus != 3) {
        break;
      }
      ret += (int)seg.mDuration;
    }
    return ret;
  }

  /**
   * Returns false when paused or when there is no URI. Callers' fill loops stop on false, so one
   * unusable segment halts that round of scheduling.
   */
  private boolean startDownloadSegment(M3U8CacheSegment segment)
  {
    if ((cacheTask.getState() == IWonderCacheTaskInter.TaskState.State_Pause) || (cacheTask.getState() == IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED))
    {
      LogUtils.d("M3U8WonderCacheTask", "startDownloadSegment,cacheTask paused:" + cacheTask.getState());
      return false;
    }
    if ((segment == null) || (segment.mURI == null)) {
      return false;
    }
    cacheTask.mStoppedByCheckBuffer = false;
    if (fillBufferSegment != null) {
      LogUtils.d("M3U8WonderCacheTask", "startDownloadSegment fillBufferSegment:" + fillBufferSegment.mSectionId);
    }
    downloadingSegs.add(segment);
    segment.start();
    return true;
  }
  
  public int getDownloadPercent()
  {
    // Counts ids 0..max, so with a largest key of 9 and 3 downloaded segments the result is 3 *
    // 100 / 10 = 30.
    int segNum = segmentList.keyAt(segmentList.size() - 1) + 1;
    
    int percent = mDownloadedSegments * 100 / segNum;
    

    return percent;
  }
  
  /**
   * Non-zero only when no segment is being read or the current one has status 3. It walks from the
   * priority id while segments have status 3. With priority 2, a largest key of 9 and segments 2–4
   * at status 3, the last id is 4, giving 5 * 100 / 10 = 50. If segment 2 itself is not at status
   * 3, the start id still counts, giving 30.
   */
  public int getBufferedPercent()
  {
    int precent = 0;

    if ((fillBufferSegment == null) || (fillBufferSegment.mStatus == 3))
    {
      int segNum = segmentList.keyAt(segmentList.size() - 1);
      int last_cached_id = priorityDonwloadSegment;
      for (int i = priorityDonwloadSegment; i <= segNum; i++)
      {
        M3U8CacheSegment tempSegment = segmentList.get(i);
        if (tempSegment.mStatus == 3)
        {
          last_cached_id = tempSegment.mSectionId;
        }
        else
        {
          break;
                    
        }
      }
      if (last_cached_id >= 0) {
        precent = (last_cached_id + 1) * 100 / (segNum + 1);
      }
      if (precent > 100) {
       precent = 100;
      }
    }
    return precent;
  }
  
  /**
   * Fills free slots up to maxDownloadThreadCount with segments chosen by selectSegment. If
   * nothing ends up downloading and a download owner exists, the whole cache is reported complete.
   */
  public void startDownloader()
  {
    LogUtils.d("M3U8WonderCacheTask", "startDownloader");
    if ((cacheTask.getState() == IWonderCacheTaskInter.TaskState.State_Pause) || (cacheTask.getState() == IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED))
    {
      LogUtils.d("M3U8WonderCacheTask", "startDownloader, cacheTask paused:" + cacheTask.getState());
      return;
    }
    started = true;
    while (downloadingSegs.size() < maxDownloadThreadCount)
    {
      M3U8CacheSegment segm = selectSegment();
      if (segm == null) {
        break;
      }
      if (!startDownloadSegment(segm)) {
        break;
      }
    }
    if ((downloadingSegs.isEmpty()) && (cacheTask.hasDownloadTaskOwner())) {
      onCacheCompleted();
    }
  }
  
  /**
   * Segments at status 2 have their cache closed and go back to status 0 so selectSegment will
   * pick them again; downloads restart only on wifi and only when none are running.
   */
  public void resetState(boolean isWifi)
  {
    LogUtils.d("M3U8WonderCacheTask", "resetState:" + isWifi);

    int cnt = segmentList.size();
    for (int i = 0; i < cnt; i++)
    {
      M3U8CacheSegment segment = segmentList.valueAt(i);
      if (segment.mStatus == 2)
      {
        segment.closeCache();
        segment.mStatus = 0;
      }
    }
    if ((isWifi) && (downloadingSegs.isEmpty())) {
     startDownloader();
    }
  }
  

  /**
   * Starts at most one more download, as a follow-up to a finished segment; with nothing left and
   * nothing running, it reports completion.
   */
  private void startDownloaderNextSegment()
  {
    LogUtils.d("M3U8WonderCacheTask", "startDownloaderNextSegment");
    M3U8CacheSegment segm = selectSegment();
    if (segm != null)
    {
      startDownloadSegment(segm);
      LogUtils.d("M3U8WonderCacheTask", "Begin to download next segement:" + segm.mSectionId + ", downloader count:" + downloadingSegs.size());
    }
    else if ((downloadingSegs.isEmpty()) && (cacheTask.hasDownloadTaskOwner()))
    {
      onCacheCompleted();
    }
  }
  
  /**
   * Choice order: a key entry at status 0, then the read segment at status 0, then the first entry
   * from the priority id up to the largest key whose status is neither 1 nor 3, checking each id's
   * key entry before the segment itself. Ids below the priority are scanned the same way only when
   * a download owner exists; otherwise the result is null.
   */
  private M3U8CacheSegment selectSegment()
  {
    int priorityDownloadSegment;
    int maxKey;
    
    if ((fillKeySegment != null) && (fillKeySegment.mStatus == 0)) {
      return fillKeySegment;
    }
    if ((fillBufferSegment != null) && (fillBufferSegment.mStatus == 0)) {
      return fillBufferSegment;
    }
    priorityDownloadSegment = priorityDonwloadSegment;
    maxKey = segmentList.keyAt(segmentList.size() - 1);
    LogUtils.d("M3U8WonderCacheTask", "selectSegment priorityDownloadSegment = " + priorityDonwloadSegment + ", maxKey = " + maxKey);
    for (int i = priorityDownloadSegment; i <= maxKey; i++)
    {
      M3U8CacheSegment temp = segmentList.get(i);
      // Key entries live at negative ids, so id 3 is paired with -13.
      M3U8CacheSegment temp_key = segmentList.get(-i - 10);
      if ((temp_key != null) && (temp_key.mStatus != 1) && (temp_key.mStatus != 3)) {
        return temp_key;
      }
      if ((temp.mStatus != 1) && (temp.mStatus != 3)) {
        return temp;
      }
    }
    LogUtils.d("M3U8WonderCacheTask", "selectSegment hasDownloadTaskOwner = " + cacheTask.hasDownloadTaskOwner());
    if (cacheTask.hasDownloadTaskOwner()) {
      for (int i = 0; (i < priorityDonwloadSegment) && (i <= maxKey); i++)
      {
        M3U8CacheSegment temp = segmentList.get(i);
        M3U8CacheSegment temp_key = segmentList.get(-i - 10);
        if ((temp_key != null) && (temp_key.mStatus != 1) && (temp_key.mStatus != 3)) {
          return temp_key;
        }
        if ((temp.mStatus != 1) && (temp.mStatus != 3)) {
          return temp;
        }
      }
    }
    return null;
  }
  
  /**
   * Stops every running segment and empties the list; the segments' status values are left to the
   * segments themselves.
   */
  public void stopDownloader()
  {
    LogUtils.d("M3U8WonderCacheTask", "Stop all downloaders");
    started = false;
    Iterator<M3U8CacheSegment> iter = downloadingSegs.iterator();
    while (iter.hasNext())
    {
      M3U8CacheSegment segm = iter.next();
      segm.stop();
      LogUtils.d("M3U8WonderCacheTask", "Stop segmentDownloader:" + segm.mSectionId);
    }
    downloadingSegs.clear();
  }
  

  private void onCacheCompleted()
  {
    LogUtils.d("M3U8WonderCacheTask", "onDownloaderCompleted: all segement is cached：" + cacheTask.mM3U8BaseURI + ", semgentNum =" + segmentList.size() + ", downloadedSegment = " + mDownloadedSegments);
    // Configuration is saved before completion is reported; the downloaded size is passed as both
    // the current and the total value.
    cacheTask.saveConfig();
    cacheTask.onCacheCompletion(mDownloadedSize, mDownloadedSize, true);
  }
  
  /**
   * The count and size only grow while the file cache is used, and bytes are added only when the
   * segment reports isFileCache. The count is capped at segmentList.size().
   */
  public void onSegementDownloadCompleted(M3U8CacheSegment segment, boolean isFileCache)
  {
    if (cacheTask.isUseFileCache())
    {
      mDownloadedSegments++;
      if (mDownloadedSegments > segmentList.size()) {
        mDownloadedSegments = segmentList.size();
      }
      if (isFileCache) {
        mDownloadedSize += segment.contentLength;
      }
    }
    downloadingSegs.remove(segment);
    
    // The segment being read (or its key) keeps its cache open because fillBuffer is still using
    // it.
    if ((segment != fillBufferSegment) && (segment != fillKeySegment)) {
      segment.closeCache();
    }
    cacheTask.updateDownloadingPercent();
    if (cacheTask.isUseFileCache())
    {
      // When checkStopBuffer returns true, no next download is chained; fillBuffer later calls
      // checkResumeBuffer while mStoppedByCheckBuffer is set.
      if (cacheTask.checkStopBuffer()) {
        return;
      }
      startDownloaderNextSegment();
    }
      
  }
  
  public int getReadSegNum()
  {
    return fillBufferSegment != null ? fillBufferSegment.mSectionId : -1;
  }
  
  public String getCurrentIV()
  {
    // Returns an empty string when there is no key entry or it carries no encryption info.
    return (fillKeySegment != null) && (fillKeySegment.mEncrypInfo != null) ? fillKeySegment.mEncrypInfo.getIV() : "";
  }
  
  /**
   * Reads from fillSegment, which is either a media segment or a key entry. Results are: a
   * positive byte count; 0 to wait; -6 or -7 when a key must be read first, depending on whether
   * the key has an IV; -2 for a segment with status 2 and no data; -3 after moving on; -1 at the
   * end of the list.
   */
  private int fillBuffer(M3U8CacheSegment fillSegment, byte[] buffer, int offset, int limit)
    throws IOException
  {
    int result;
    // Key entries have negative ids and skip this check, so the read that follows a -6 or -7 goes
    // to the key itself.
    if ((fillSegment.mSectionId >= 0) && (checkNeedKey()))
    {

      if (!TextUtils.isEmpty(fillKeySegment.mEncrypInfo.getIV())) {
        result = -6;
      } else {
        result = -7;
      }
    }
    else
    {
      if (fillSegment.cache == null)
      {
        // With no cache yet and status 1, the caller waits; in other states a cache is created,
        // using the SD card only if the task allows it.
        if (fillSegment.mStatus == 1) {
          return 0;
        }
        boolean canUseSdcard = cacheTask.canUseSdcardFreeSpace();
        fillSegment.createCache(canUseSdcard);
      }
      int readsize = fillSegment.read(buffer, offset, limit);
      if (readsize > 0)
      {
        result = readsize;
        // This records fillBufferSegment rather than fillSegment, so reading key bytes also marks
        // the media segment as seen and stops checkNeedKey from firing again.
        lastFillBufferSegment = fillBufferSegment;
      }
      else if (readsize == 0)
      {
        if (fillSegment.mStatus == 2)
        {
          LogUtils.d("M3U8WonderCacheTask", "fillBufferSegment error segId = " + fillSegment.mSectionId);
          result = -2;
        }
        else
        {
          result = 0;
          // Nothing downloading this segment yet, so downloads are re-planned around it.
          if (fillSegment.mStatus == 0)
          {
            LogUtils.d("M3U8WonderCacheTask", "fillSegment.status=" + fillSegment.mStatus);
            adjustDownloader();
          }
        }
      }
      else if (switch2NextSegment(fillSegment))
      {
        if (cacheTask.mStoppedByCheckBuffer) {
          cacheTask.checkResumeBuffer();
        } else if ((fillBufferSegment.mStatus != 1) && (fillBufferSegment.mStatus != 3)) {
          adjustDownloader();
        }
        result = -3;
      }
      else
      {
        LogUtils.d("M3U8WonderCacheTask", "fillBuffer read end");
        result = -1;
      }
    }
    return result;
  }
  
  /**
   * Entry point for the reader. With no current segment, it opens the priority segment, which must
   * exist. A status-2 segment gives -2. A status-0 segment starts a download and gives 0. In any
   * other case the call recurses once, now with a current segment. An IOException is turned into
   * -2.
   */
  public int fillBuffer(byte[] buffer, int offset, int limit)
  {
    int result;
    if (fillBufferSegment != null) {
      try
      {
        int fillSegId = this.fillBufferSegment.mSectionId;
        
        LogUtils.d("M3U8WonderCacheTask", "fillBufferSegment fillSegId = " + fillSegId + ", lastSegId = " + (this.lastFillBufferSegment != null ? Integer.valueOf(this.lastFillBufferSegment.mSectionId) : "null"));
        if (checkDiscontinuity())
        {
          // Clearing the last segment makes the next call pass checkDiscontinuity, so -4 is
          // returned only once per jump.
          this.lastFillBufferSegment = null;
          result = -4;
          return result;
        }
        result = fillBuffer(this.fillKeySegment != null ? this.fillKeySegment : this.fillBufferSegment, buffer, offset, limit);
      }
      catch (IOException e)
      {
        LogUtils.e("M3U8WonderCacheTask", e);
        result = -2;
      }
    } else {
      if ((this.fillBufferSegment = this.segmentList.get(this.priorityDonwloadSegment)).mStatus == 2)
      {
        result = -2;
      }
      else if (this.fillBufferSegment.mStatus == 0)
      {
        adjustDownloader();
        result = 0;
      }
      else
      {
        return fillBuffer(buffer, offset, limit);
      }
    }

    return result;
  }
  
  /**
   * True when the ids moved over since the last read include a segment flagged mDiscontinuity.
   * Going from 3 to 6 checks 4, 5 and 6; going back from 6 to 3 checks 6, 5 and 4. The first read
   * (last is null) never counts.
   */
  public boolean checkDiscontinuity()
  {
    boolean result = true;
    M3U8CacheSegment tmpSeg;
   
    if ((fillBufferSegment != null) && (lastFillBufferSegment != null) && (fillBufferSegment.mSectionId != lastFillBufferSegment.mSectionId))
    {
      if (fillBufferSegment.mSectionId > lastFillBufferSegment.mSectionId)
      {

        for (int i = lastFillBufferSegment.mSectionId + 1; i <= fillBufferSegment.mSectionId; i++)
        {                    
        
        tmpSeg = segmentList.get(i);
        if ((tmpSeg != null) && (tmpSeg.mDiscontinuity)) {
            return true;
          }
        }
     
      }
      else
      {
        for (int j = lastFillBufferSegment.mSectionId; j > fillBufferSegment.mSectionId; j--)
        {
        tmpSeg = segmentList.get(j);
        if ((tmpSeg != null) && (tmpSeg.mDiscontinuity)) {
            return true;
          }
        }
        
      }
      result = false;
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  /**
   * Picks the key entry to read before the current segment and returns true when one is needed. On
   * the first read, only the current segment's own encryption info counts. Going forward from 2 to
   * 5, the nearest encrypted id among 5, 4 and 3 is taken, so an encrypted 4 selects -14. Going
   * back, if any skipped id is encrypted, the nearest encrypted id at or below the current one is
   * used.
   */
  public boolean checkNeedKey()
  {
    boolean result = false;
    if (fillBufferSegment != lastFillBufferSegment) {
      if (lastFillBufferSegment == null)
      {
        if (fillBufferSegment.mEncrypInfo != null)
        {
          fillKeySegment = segmentList.get(-fillBufferSegment.mSectionId - 10);
          return true;
        }
      }
      else
      {
        M3U8CacheSegment tmpSeg;
        if (fillBufferSegment.mSectionId > lastFillBufferSegment.mSectionId)
        {
          for (int i = fillBufferSegment.mSectionId; i > lastFillBufferSegment.mSectionId; i--)
          {
            tmpSeg = segmentList.get(i);
            if ((tmpSeg != null) && (tmpSeg.mEncrypInfo != null))
            {
              fillKeySegment = segmentList.get(-i - 10);
              return true;
            }
          }
        }
        else if (fillBufferSegment.mSectionId < lastFillBufferSegment.mSectionId) {
          for (int j = lastFillBufferSegment.mSectionId; j > fillBufferSegment.mSectionId; j--)
          {
            tmpSeg = segmentList.get(j);
            if ((tmpSeg != null) && (tmpSeg.mEncrypInfo != null)) {
              for (int k = fillBufferSegment.mSectionId; k >= 0; k--)
              {
                tmpSeg = segmentList.get(k);
                if ((tmpSeg != null) && (tmpSeg.mEncrypInfo != null))
                {
                  fillKeySegment = segmentList.get(-k - 10);
                  return true;
                }
              }
              return result;
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * For a media segment, it advances to the next id or returns false when there is none. For a key
   * entry, it only clears fillKeySegment, so the following read goes to the media segment. In both
   * cases the finished cache is closed and, if it was a buffer cache, its status returns to 0 so
   * it can be fetched again.
   */
  private boolean switch2NextSegment(M3U8CacheSegment fillSegment)
  {
    boolean result=false;
    int curentSegment = fillBufferSegment.mSectionId;
    int nextsegmentID = fillBufferSegment.mSectionId + 1;
    M3U8CacheSegment nextSegment = segmentList.get(nextsegmentID);
    if ((fillSegment.mSectionId >= 0) && (nextSegment == null))
    {
      LogUtils.d("M3U8WonderCacheTask", "switch2NextSegment: current segment:" + curentSegment + "/" + segmentList.size() + ", no next segment");
    }
    else
    {
      fillSegment.closeCache();
      if (fillSegment.mUsingBufferCache) {
        fillSegment.mStatus = 0;
      }
      if (fillSegment.mSectionId >= 0)
      {
        fillBufferSegment = nextSegment;
        LogUtils.d("M3U8WonderCacheTask", "switch2NextSegment: current segment:"+curentSegment+", next segment status:"+fillBufferSegment.mStatus);
      }
      else
      {
        fillKeySegment = null;
        LogUtils.d("M3U8WonderCacheTask", "switch2NextSegment: current fillsegment:" + fillSegment.mSectionId);
      }
      result = true;
    }
    return result;
  }
  
  /**
   * The task is told about each failure, but the cache as a whole is reported failed only when
   * downloadingSegs is empty; the segment itself is not removed here.
   */
  public void onError(M3U8CacheSegment segment, int what, String exception)
  {
    cacheTask.onSegmentDownloadError();
    if (downloadingSegs.isEmpty()) {
      cacheTask.onCacheError(what, exception);
    }
  }
  
  public void sendProgressNoti()
  {
    // Sends at most once per second; a buffered value of 100 is reported as 99.
    if (System.currentTimeMillis() - lastProgressNotiTime > 1000L)
    {
      lastProgressNotiTime = System.currentTimeMillis();
      int downloadPercent = getDownloadPercent();
      
      int bufPercent = getBufferedPercent();
      if (bufPercent == 100) {
        bufPercent = 99;
      }
      cacheTask.onCacheProgress(downloadPercent, mDownloadedSize, bufPercent);
    }
  }
}
