/*
 * Samples system-wide and own-process CPU usage on a background HandlerThread and keeps rolling
 * averages that callers read through getCpuUsage. Observers passed to reqStartMonitor and
 * reqStopMonitor act as a reference count: when the list first holds one observer the thread
 * starts, and when the last observer is removed the thread quits. Each sample posts the next one
 * after mCpuSampleInterval milliseconds, so the loop runs until exitMonitor clears the handler.
 * mLockObj guards the sample lists and averages, and mWorkLockObj guards the observer list, thread
 * and handler.
 */
package com.tencent.mtt.video.internal.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.utils.CpuUsageCalculator;
import com.tencent.mtt.settings.PublicSettingManager;

import java.util.ArrayList;
import java.util.Iterator;

public class CpuUsageMonitor
{
  private static final int MAX_SMAPLES_LENGTH = 10;
  private static final int MSG_START_MONITOR = 0;
  static final String CPU_SAMPLE_INTERVAL = "CPU_SAMPLE_INTERVAL";
  HandlerThread mHanderThread = null;
  private static CpuUsageMonitor sInstance = null;
  ArrayList<ICpuUsageObserver> mObservers = new ArrayList();
  private Handler mHander;
  /**
   * Guards the two sample lists and the averaged values, which the sampling thread writes and
   * getCpuUsage callers read.
   */
  private Object mLockObj = new Object();
  /**
   * Guards mObservers, mHanderThread and mHander, which the request methods and the sampling loop
   * both touch.
   */
  private Object mWorkLockObj = new Object();
  ArrayList<Integer> mCpuProcessUsageSmaples = new ArrayList();
  ArrayList<Integer> mCpuTotalUsageSmaples = new ArrayList();
  private int mCpuTotalUsage = 0;
  private int mCpuProcessUsage = 0;
  /**
   * Default of 30000 ms between samples, replaced in the constructor when the cloud setting
   * supplies a value.
   */
  protected int mCpuSampleInterval = 30000;

  public CpuUsageMonitor()
  {
    this.mCpuSampleInterval = PublicSettingManager.getInstance().getCloudSwitch("CPU_SAMPLE_INTERVAL", this.mCpuSampleInterval);
    LogUtils.d("CpuUsageMonitor", "mCpuSampleInterval : " + this.mCpuSampleInterval);
  }

  /**
   * The newest value goes to index 0. Once the list grows past 10, the tail (the oldest value) is
   * dropped, so the list holds at most the last ten samples.
   */
  public void recordCpuSmaples(ArrayList<Integer> sample, Integer cupUsage)
  {
    sample.add(0, cupUsage);
    if (sample.size() > 10)
      sample.remove(sample.size() - 1);
  }

  /**
   * Returns the truncated mean. For samples 10, 20 and 25, the total of 55 divided by 3 gives
   * 18.33, which is cast to 18. An empty list gives 0.
   */
  private int caculateCpuUsage(ArrayList<Integer> sample)
  {
    int usage = 0;
    if (sample.size() > 0)
    {
      int total = 0;
      Iterator<Integer> it = sample.iterator();
      while (it.hasNext())
      {
        Integer value = it.next();
        total += value.intValue();
      }
      usage = (int)(total * 1.0D / sample.size());
    }
    return usage;
  }

  /**
   * The array needs at least two slots. Index 0 gets the averaged total usage and index 1 the
   * averaged process usage, both read under one lock so they come from the same update.
   */
  public void getCpuUsage(int[] useage)
  {
    synchronized (this.mLockObj)
    {
      useage[0] = this.mCpuTotalUsage;
      useage[1] = this.mCpuProcessUsage;
    }
  }

  public static synchronized CpuUsageMonitor getInstance()
  {
    if (sInstance == null)
      sInstance = new CpuUsageMonitor();
    return sInstance;
  }

  public void reqStartMonitor(ICpuUsageObserver oberser)
  {
    synchronized (this.mWorkLockObj)
    {
      if ((oberser != null) && (!this.mObservers.contains(oberser)))
        this.mObservers.add(oberser);
      // Runs when the list holds exactly one observer after the add, which starts monitoring for
      // the first observer. exitMonitor first quits any thread still left over.
      if (this.mObservers.size() == 1)
      {
        exitMonitor();
        // Priority 10 is Android's background thread priority level.
        this.mHanderThread = new HandlerThread("CpuUsageMonitor", 10);
        this.mHanderThread.start();
        this.mHander = new Handler(this.mHanderThread.getLooper())
        {
          public void handleMessage(Message msg)
          {
            switch (msg.what)
            {
            case MSG_START_MONITOR:
              break;
            default:
              return;
            }

            // Reads twice on the same calculator, 500 ms apart, and stores the values from the
            // second read.
            CpuUsageCalculator cpuCalc = new CpuUsageCalculator();
            cpuCalc.getProcessCpuUsage(android.os.Process.myPid());
            LogUtils.d("CpuUsageMonitor", "total Cpu:" + cpuCalc.getTotalCupUsage() + ",qb cpu:" + cpuCalc.getProcessCpuUsage());
            try
            {
              Thread.sleep(500L);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
            cpuCalc.getProcessCpuUsage(android.os.Process.myPid());
            synchronized (CpuUsageMonitor.this.mLockObj)
            {
              CpuUsageMonitor.this.recordCpuSmaples(CpuUsageMonitor.this.mCpuProcessUsageSmaples, Integer.valueOf((int)cpuCalc.getProcessCpuUsage()));
              CpuUsageMonitor.this.recordCpuSmaples(CpuUsageMonitor.this.mCpuTotalUsageSmaples, Integer.valueOf((int)cpuCalc.getTotalCupUsage()));
              CpuUsageMonitor.this.mCpuTotalUsage = CpuUsageMonitor.this.caculateCpuUsage(CpuUsageMonitor.this.mCpuTotalUsageSmaples);
              CpuUsageMonitor.this.mCpuProcessUsage = CpuUsageMonitor.this.caculateCpuUsage(CpuUsageMonitor.this.mCpuProcessUsageSmaples);
              LogUtils.d("CpuUsageMonitor", "total Cpu:" + CpuUsageMonitor.this.mCpuTotalUsage + ",qb cpu:" + CpuUsageMonitor.this.mCpuProcessUsage);
            }
            // Re-arms the loop only while the handler is still set. exitMonitor clears it under
            // this lock, so a stop ends the chain after the current sample.
            synchronized (CpuUsageMonitor.this.mWorkLockObj)
            {
              if (CpuUsageMonitor.this.mHander != null)
                CpuUsageMonitor.this.mHander.sendEmptyMessageDelayed(MSG_START_MONITOR, CpuUsageMonitor.this.mCpuSampleInterval);
            }
          }
        };
        this.mHander.sendEmptyMessage(MSG_START_MONITOR);
      }
    }
  }

  public void reqStopMonitor(ICpuUsageObserver oberser)
  {
    synchronized (this.mWorkLockObj)
    {
      if ((oberser != null) && (this.mObservers.contains(oberser)))
        this.mObservers.remove(oberser);
      if (this.mObservers.size() == 0)
        exitMonitor();
    }
  }

  private void exitMonitor()
  {
    if (this.mHanderThread != null)
    {
      // Quitting the looper discards the pending delayed sample message. Both callers hold
      // mWorkLockObj.
      this.mHanderThread.getLooper().quit();
      this.mHanderThread = null;
      this.mHander = null;
    }
  }
}
