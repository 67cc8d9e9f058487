/*
 * Samples a live-streaming H5VideoPlayer on the main looper to produce per-interval statistics.
 * onPrepared starts sampling for live streams, with a first sample after 2000 ms and then one
 * every mSampleInerval ms until stopSampleData. Each sample turns the decoded-frame count (player
 * key 8) into frames per second, and turns the time between onNoVideoData and onVideoHaveData into
 * stalled milliseconds. getData exposes these under keys 22 and 21 and passes every other key
 * through to the player.
 */
package com.tencent.mtt.video.internal.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

public class WdpPerformaceSimpler
{

  private static final String TAG = "WdpPerformaceSimpler";

  protected static final int MSG_SMAPLE_DATA = 1;

  private H5VideoPlayer mVideoPlayer;

  private long startStatisticTimeForFps = -1L;

  private long noVideoStartTime = -1L;

  private long noVideoTotalTime = 0L;

  private long lastMinuteNoVideoTime = 0L;

  private int lastMinuteFps = -1;

  private int lastDecodedFrameCnt = 0;

  Handler mHandler = null;

  /**
   * Delay in milliseconds between samples after the first one.
   */
  int mSampleInerval = 60000;

  public WdpPerformaceSimpler(H5VideoPlayer videoPlayer)
  {
    mVideoPlayer = videoPlayer;
    // Bound to the main looper, so livingStatistic and the rescheduling run on the main thread.
    mHandler = new Handler(Looper.getMainLooper())
    {

      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
        default:
          break;
        case MSG_SMAPLE_DATA:
          // take a sample and schedule the next one
          livingStatistic();
          mHandler.sendEmptyMessageDelayed(MSG_SMAPLE_DATA, mSampleInerval);
          break;
        }
      }
    };
  }

  public void startSampleData()
  {
    // Sets the baseline time and frame count that the first sample measures against.
    recordLastMinuteFps();
    // Keeps a single pending sample chain even when this method is called more than once.
    if(!mHandler.hasMessages(MSG_SMAPLE_DATA))
    {
      mHandler.sendEmptyMessageDelayed(MSG_SMAPLE_DATA, 2000L);
    }
  }

  public int getData(int nKey)
  {
    int result = 0;
    switch (nKey) {
      case 21:
        result = (int) lastMinuteNoVideoTime;
        break;
      case 22:

        // lastMinuteFps stays -1 until an interval has measured frames; if a baseline exists, the
        // fps is computed now, over the time since the last sample.
        if (lastMinuteFps > 0 || startStatisticTimeForFps <= 0L) {
          result = lastMinuteFps;
        } else {
          recordLastMinuteFps();
          result = lastMinuteFps;
        }
        break;
      default:
        // Any other key is parsed from the player's string value, and 0 is returned when parsing
        // fails.
        result = StringUtils.parseInt(mVideoPlayer.getData(nKey), 0);
        break;
    }
    return result;
  }

  public void onPrepared()
  {
    if (mVideoPlayer.isLiveStreaming()) {
      startSampleData();
    }
  }

  public void onNoVideoData() {
    if (mVideoPlayer.isLiveStreaming()) {
      noVideoStartTime = System.currentTimeMillis();
    }
  }

  public void onVideoHaveData() {
    if (mVideoPlayer.isLiveStreaming()) {
      long curTime = System.currentTimeMillis();
      if ((noVideoStartTime > 0L) && (curTime > noVideoStartTime)) {
        // Adds the measured gap plus a fixed 1500 ms: a 2000 ms stall adds 3500.
        noVideoTotalTime += curTime - noVideoStartTime + 1500L;
        noVideoStartTime = -1L;
      }
    }
  }

  private void livingStatistic()
  {
    if (mVideoPlayer.isLiveStreaming())
    {
      // Closes the open stall up to now and restarts it at now, so a stall that spans a sample
      // boundary is split across intervals. Resetting the total afterwards makes each sample
      // report only its own interval.
      recordWaitingTime();
      recordLastMinuteFps();
      noVideoTotalTime = 0L;
    }
  }

  private void recordWaitingTime() {
    if (mVideoPlayer.isLiveStreaming()) {
      long curTime = System.currentTimeMillis();
      if (noVideoStartTime > 0L) {
        noVideoTotalTime += curTime - noVideoStartTime;
        noVideoStartTime = curTime;
      }
      lastMinuteNoVideoTime = noVideoTotalTime;
    }
  }

  private void recordLastMinuteFps() {
    int nCurDecodedFrameCnt = getCurrentDecodedFrameCnt();
    long curTime = System.currentTimeMillis();
    if (startStatisticTimeForFps > 0L) {
      int timecost = (int)(curTime - startStatisticTimeForFps);
      if (timecost > 0) {
        // Integer division truncates: 1500 frames over 60000 ms gives 1500*1000/60000 = 25 fps.
        lastMinuteFps = ((nCurDecodedFrameCnt - lastDecodedFrameCnt) * 1000 / timecost);
      }
    }
    lastDecodedFrameCnt = nCurDecodedFrameCnt;
    startStatisticTimeForFps = curTime;
  }

  private int getCurrentDecodedFrameCnt() {
    // If parsing fails it falls back to the previous count, so that interval measures zero new
    // frames.
    return StringUtils.parseInt(mVideoPlayer.getData(8), lastDecodedFrameCnt);
  }

  public void stopSampleData()
  {
    // Cancels the pending sample and clears the counters, so a later startSampleData begins a
    // fresh chain.
    mHandler.removeMessages(MSG_SMAPLE_DATA);
    noVideoStartTime = -1L;
    noVideoTotalTime = 0L;
    lastMinuteNoVideoTime = 0L;
    lastMinuteFps = -1;
    lastDecodedFrameCnt = 0;
  }
}
