package com.tencent.mtt.log.useraction.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.logrecord.LogFileWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches this process's CPU use while started: every 5 s it compares the process's CPU time
 * (/proc/self/stat) with the time passed, and when that reaches half of one core it tells its
 * result handlers (type 3, the share used).
 */
public class CpuMonitor implements LogInterfaces.ITeslyPlugin {
    private static final long INTERVAL = 5000;
    private static final float BUSY = 0.5f;
    private static final CpuMonitor sInstance = new CpuMonitor();

    private final List<LogInterfaces.ITeslyResultHandler> mHandlers = new ArrayList<LogInterfaces.ITeslyResultHandler>();
    private Handler mHandler;
    private boolean mRunning;
    private long mLastCpu = -1;
    private long mLastTime;

    public static CpuMonitor getInstance() {
        return sInstance;
    }

    @Override
    public synchronized void addResultHandler(LogInterfaces.ITeslyResultHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    @Override
    public void onAction(Object... params) {
    }

    @Override
    public synchronized void start(Context context) {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mLastCpu = -1;
        if (mHandler == null) {
            mHandler = new Handler(LogFileWriter.getHandlerThread().getLooper());
        }
        mHandler.post(mSample);
    }

    public synchronized void stop() {
        mRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mSample);
        }
    }

    private final Runnable mSample = new Runnable() {
        @Override
        public void run() {
            long cpu = readCpuMillis();
            long now = SystemClock.elapsedRealtime();
            List<LogInterfaces.ITeslyResultHandler> handlers = null;
            float share = 0;
            synchronized (CpuMonitor.this) {
                if (!mRunning) {
                    return;
                }
                if (mLastCpu >= 0 && cpu >= 0 && now > mLastTime) {
                    share = (cpu - mLastCpu) / (float) (now - mLastTime);
                    if (share >= BUSY) {
                        handlers = new ArrayList<LogInterfaces.ITeslyResultHandler>(mHandlers);
                    }
                }
                mLastCpu = cpu;
                mLastTime = now;
                mHandler.postDelayed(this, INTERVAL);
            }
            if (handlers != null) {
                for (LogInterfaces.ITeslyResultHandler handler : handlers) {
                    handler.onTeslyResult(3, share);
                }
            }
        }
    };

    /** utime + stime of this process in ms, or -1. */
    private static long readCpuMillis() {
        try {
            FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/stat");
            byte[] buffer = new byte[1024];
            int n;
            try {
                n = in.read(buffer);
            } finally {
                in.close();
            }
            String stat = new String(buffer, 0, Math.max(n, 0));
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            return ticks * 10;
        } catch (IOException e) {
            return -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
