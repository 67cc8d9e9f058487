package com.tencent.mtt.qbgl.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A render timer: its own thread, on which the callback hears the start, one tick per loop
 * interval while looping and not paused, and the stop.
 */
public class QBTimer {
    /** Runs on the timer's thread. */
    public interface QBTimerCallback {
        void onTimerStart(QBTimer timer);

        void onTimerLooping(QBTimer timer);

        void onTimerMessage(QBTimer timer, int sec, Map<String, Object> params);

        void onTimerStop(QBTimer timer);
    }

    private static final int MSG_START = 1;
    private static final int MSG_LOOP = 2;
    private static final int MSG_STOP = 3;

    private final String name;
    private HandlerThread thread;
    private Handler handler;
    private QBTimerCallback callback;
    private volatile long intervalMs;
    private volatile boolean looping;
    private volatile boolean paused;

    public QBTimer(String name) {
        this.name = name;
    }

    public void setCallback(QBTimerCallback callback) {
        this.callback = callback;
    }

    /** Starts the thread; with wait, returns after onTimerStart ran. */
    public synchronized void startTimer(boolean wait) {
        if (thread != null) {
            return;
        }
        final CountDownLatch started = new CountDownLatch(1);
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                QBTimerCallback cb = callback;
                switch (msg.what) {
                    case MSG_START:
                        if (cb != null) {
                            cb.onTimerStart(QBTimer.this);
                        }
                        started.countDown();
                        break;
                    case MSG_LOOP:
                        if (looping) {
                            if (!paused && cb != null) {
                                cb.onTimerLooping(QBTimer.this);
                            }
                            sendEmptyMessageDelayed(MSG_LOOP, intervalMs);
                        }
                        break;
                    case MSG_STOP:
                        if (cb != null) {
                            cb.onTimerStop(QBTimer.this);
                        }
                        getLooper().quit();
                        break;
                    default:
                        break;
                }
            }
        };
        handler.sendEmptyMessage(MSG_START);
        if (wait) {
            try {
                started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Ticks every interval (in seconds). */
    public void startLooping(float intervalSeconds) {
        intervalMs = Math.max(1, (long) (intervalSeconds * 1000));
        looping = true;
        paused = false;
        if (handler != null) {
            handler.removeMessages(MSG_LOOP);
            handler.sendEmptyMessage(MSG_LOOP);
        }
    }

    public void pauseLooping(boolean pause) {
        paused = pause;
    }

    public void stopLooping() {
        looping = false;
        if (handler != null) {
            handler.removeMessages(MSG_LOOP);
        }
    }

    /** Stops the thread after onTimerStop; with wait, returns once the thread ended. */
    public synchronized void stopTimer(boolean wait) {
        if (thread == null) {
            return;
        }
        looping = false;
        handler.removeMessages(MSG_LOOP);
        handler.sendEmptyMessage(MSG_STOP);
        if (wait && Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }
}
